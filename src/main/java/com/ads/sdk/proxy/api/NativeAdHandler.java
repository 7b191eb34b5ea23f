package com.ads.sdk.proxy.api;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Loads the native ads of one unit of the proxied SDK; com.ads.adapter.NativeAdAdapter implements it.
 * init must run before the listeners are set and load is called.
 */
public interface NativeAdHandler {

	void init(Map<String, Object> properties, Context context);

	boolean load();

	void release();

	void addTemplate(AdTemplate template);

	String buildTemplateString();

	void registerView(View view, AdCampaign campaign);

	void registerView(View container, List<View> clickableViews, AdCampaign campaign);

	void unregisterView(View container, AdCampaign campaign);

	void unregisterView(View container, List<View> clickableViews, AdCampaign campaign);

	AdListener getAdListener();

	void setAdListener(AdListener adListener);

	TrackingListener getTrackingListener();

	void setTrackingListener(TrackingListener trackingListener);

	boolean loadFrame();

	/**
	 * The request properties of a unit, a map the caller may add to.
	 */
	Map<String, Object> getNativeProperties(String unitId);

	String getTemplateString(List<AdTemplate> templates);

	void handleResult(AdCampaign campaign, String sessionId);

	void setMustBrowser(boolean mustBrowser);

	/**
	 * A layout the ads are asked for, and how many ads of it.
	 */
	class AdTemplate {
		private final int id;
		private final int adNum;

		public AdTemplate(int id, int adNum) {
			this.id = id;
			this.adNum = adNum;
		}

		public int getId() {
			return id;
		}

		public int getAdNum() {
			return adNum;
		}
	}

	interface AdListener {
		void onAdLoaded(List<AdCampaign> campaigns, int template);

		void onAdLoadError(String message);

		void onAdClick(AdCampaign campaign);

		void onAdFramesLoaded(List<Object> frames);
	}

	interface TrackingListener {
		void onStartRedirection(AdCampaign campaign, String url);

		void onRedirectionFailed(AdCampaign campaign, String url);

		void onFinishRedirection(AdCampaign campaign, String url);

		void onDownloadStart(AdCampaign campaign);

		void onDownloadProgress(int progress);

		void onDownloadFinish(AdCampaign campaign);

		void onDismissLoading(AdCampaign campaign);

		boolean onInterceptDefaultLoadingDialog();

		void onShowLoading(AdCampaign campaign);
	}
}
