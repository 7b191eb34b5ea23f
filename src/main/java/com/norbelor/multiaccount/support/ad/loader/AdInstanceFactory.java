/*
 * Hook for creating extra ad types; a null result falls back to the built-in ones.
 */
package com.norbelor.multiaccount.support.ad.loader;

import com.norbelor.multiaccount.support.ad.a.nativead.NativeAd;

/**
 * 自定义 创建广告 的接口: 便于新增广告
 */
public interface AdInstanceFactory {
    NativeAd newInstance(String key, String adKey, String placement);
}
