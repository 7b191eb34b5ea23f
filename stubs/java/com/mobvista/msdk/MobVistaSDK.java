package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): only the members the app calls. It
 * serves no ad: preloads fetch nothing.
 */
public class MobVistaSDK {

    public enum PLUGIN_LOAD_STATUS {
        INITIAL, INCOMPLETED, COMPLETED
    }

    private PLUGIN_LOAD_STATUS status = PLUGIN_LOAD_STATUS.INITIAL;

    public void init(Map<String, String> config, Context context) {
        status = PLUGIN_LOAD_STATUS.COMPLETED;
    }

    public void initAsync(Map<String, String> config, Context context) {
        init(config, context);
    }

    public PLUGIN_LOAD_STATUS getStatus() {
        return status;
    }

    public void preload(Map<String, Object> params) {
    }

    public void setThirdPartyFeatures(Map<String, Object> params) {
    }

    public void preloadFrame(Map<String, Object> params) {
    }

    public Map<String, String> getMVConfigurationMap(String appId, String apiKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", apiKey);
        return map;
    }

    public void release() {
        status = PLUGIN_LOAD_STATUS.INITIAL;
    }
}
