/*
 * Used for fat key clicks: defers registering views with the wrapped ad until the first click,
 * then re-issues that click on the tapped view.
 */
package com.norbelor.multiaccount.support.ad.loader;

import android.view.View;

import java.util.List;

class ClickForwarder implements View.OnClickListener{
    final HolaNativeAd ownerAd;
    final View view;
    final List views;
    ClickForwarder(HolaNativeAd ad,View v,List views){
        ownerAd = ad;
        this.view = v;
        this.views = views;
    }
    @Override
    public void onClick(View v) {
        // 点击时才注册到原生广告，再重新触发点击
        ownerAd.nativeAd.registerViewForInteraction(view, views);
        v.performClick();
    }
}
