package com.norbelor.multiaccount.support.ad.loader;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 广告加载对象接入的配置器接口: sdk使用方可根据自己实际的信息实现该接口
 */
public interface AdAccessConfig {

    /**
     * Application对象
     */
    Application getApplication();

    /**
     * 获取用户唯一标识ID
     */
    String getUid(Context c);

    /**
     * 产品的id
     */
    String getPid(Context c);

    String getGaid(Context c);

    String getGGSdkAssetName(Context c);

    boolean inGdtDownloadServiceProcess(Context c);

    /**
     * 某一块广告依次尝试加载的广告来源
     * @param adKey 广告位或者叫广告块标识
     */
    List<String> getAdPendingList(String adKey);

    /**
     * Per-context switch for the gg source; enableAdIM below does the same for IM.
     */
    boolean enableAdGG(Context c);

    /**
     * 是否支持IM广告
     */
    boolean enableAdIM(Context c);

    String getIMSdkAssetName(Context c);

    String getIMAdPropertyId();

    /**
     * 是否使用 fat key 点击
     */
    boolean useFatKeyClick(HolaNativeAd nativeAd);

    /**
     * 获取广告位的统计Id
     * @param adKey 广告位或者叫广告块标识
     */
    String getStatViewId(String adKey);

    /**
     * 获取广告位的placement Id
     * @param adStrategyId 针对某一块、某一个广告源的标识
     * @param adKey 广告位或者叫广告块标识
     */
    String getPlacement(String adStrategyId, String adKey);

    /**
     * Takes the same ad block key as getAdPendingList and getStatViewId.
     */
    List<String> getDuFbPlacementIds(String adKey);

    /**
     * DU 广告位映射，为空时不初始化 DU
     */
    Map<Integer, String> getDuPlacementMapping();

    /**
     * Also keyed by the ad block key.
     */
    int[] getSoAdDataCandidateType(String adKey);

    String getGDTAppId();

    /**
     * 广告来源自定义的过期时间，不大于0时使用默认值
     *
     * @param adKey 广告来源标识
     * @return 毫秒数
     */
    long getCustomExpireTime(String adKey);

    /**
     * 支持竖版
     */
    boolean supportVerticalGGImage(String adStrategyId);

}
