package com.norbelor.multiaccount.support.ad.cache;

import com.norbelor.analytics.StatsFacade;
import com.norbelor.multiaccount.App;

import java.util.HashMap;

final class AdStatTask implements Runnable {
    final String eventName;
    final HashMap eventParams;

    AdStatTask(String eventName, HashMap params) {
        this.eventName = eventName;
        this.eventParams = params;
    }

    @Override
    public void run() {
        StatsFacade.log(App.getApp(), eventName, eventParams);
    }
}
