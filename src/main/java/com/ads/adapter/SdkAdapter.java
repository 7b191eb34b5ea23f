package com.ads.adapter;

import android.app.Application;
import android.content.Context;

import com.ads.sdk.proxy.api.AdSdk;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Map;

/**
 * Forwards AdSdk calls to the SDK instance obtained from MobVistaSDKFactory when the adapter is
 * built.
 */
public class SdkAdapter implements AdSdk {
	private MobVistaSDK sdk = null;

	public SdkAdapter() {
		// Building the adapter only fetches the instance. Initialization is left to the init
		// methods.
		sdk = MobVistaSDKFactory.getMobVistaSDK();
	}

	@Override
	public void init(boolean debug, Map<String, String> preloadMap,
			Application application) {
		// DEBUG is a static flag, so it affects every user of the SDK in the process. It is set
		// before init so that init already runs with it.
		MobVistaConstans.DEBUG = debug;
		sdk.init(preloadMap, application);
	}

	@Override
	public void initAsync(boolean debug, Map<String, String> preloadMap,
			Application application) {
		MobVistaConstans.DEBUG = debug;
		sdk.initAsync(preloadMap, application);
	}

	@Override
	public void init(boolean debug, Map<String, String> preloadMap,
			Context context) {
		MobVistaConstans.DEBUG = debug;
		sdk.init(preloadMap, context);
	}

	@Override
	public void initAsync(boolean debug, Map<String, String> preloadMap,
			Context context) {
		MobVistaConstans.DEBUG = debug;
		sdk.initAsync(preloadMap, context);
	}

	// Maps the plugin load status to 0/1/2, or -1 when unknown.
	@Override
	public int getStatus() {
		MobVistaSDK.PLUGIN_LOAD_STATUS mobStatus = sdk.getStatus();

		if (mobStatus == null) {
			return -1;
		}

		// Any status not listed here, including values added later, also yields -1 instead of an
		// error.
		if (mobStatus == MobVistaSDK.PLUGIN_LOAD_STATUS.INITIAL) {
			return 0;
		} else if (mobStatus == MobVistaSDK.PLUGIN_LOAD_STATUS.INCOMPLETED) {
			return 1;
		} else if (mobStatus == MobVistaSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
			return 2;
		} else
			return -1;
	}

	@Override
	public void preload(Map<String, Object> params) {
		sdk.preload(params);
	}

	@Override
	public void setThirdPartyFeatures(Map<String, Object> params) {
		sdk.setThirdPartyFeatures(params);
	}

	@Override
	public Map<String, String> getMVConfigurationMap(String appId,
			String mvApikey) {
		return sdk.getMVConfigurationMap(appId, mvApikey);
	}

	@Override
	public void release() {
		sdk.release();
	}

	@Override
	public void preloadFrame(Map<String, Object> params) {
		sdk.preloadFrame(params);
	}

}
