package com.ads.sdk.proxy.api;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * The proxied SDK as a whole; com.ads.adapter.SdkAdapter implements it.
 */
public interface AdSdk {

	void init(boolean debug, Map<String, String> preloadMap, Application application);

	void initAsync(boolean debug, Map<String, String> preloadMap, Application application);

	void init(boolean debug, Map<String, String> preloadMap, Context context);

	void initAsync(boolean debug, Map<String, String> preloadMap, Context context);

	/**
	 * 0 initial, 1 incomplete, 2 complete, -1 unknown.
	 */
	int getStatus();

	void preload(Map<String, Object> params);

	void setThirdPartyFeatures(Map<String, Object> params);

	Map<String, String> getMVConfigurationMap(String appId, String apiKey);

	void release();

	void preloadFrame(Map<String, Object> params);
}
