package com.ads.adapter;

import android.content.Context;
import android.view.View;

import com.ads.sdk.proxy.api.AdCampaign;
import com.ads.sdk.proxy.api.NativeAdHandler;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges NativeAdHandler to MvNativeHandler. init must run first, because nativeHandler stays
 * null until then and most methods dereference it.
 */
public class NativeAdAdapter implements NativeAdHandler {

	private MvNativeHandler nativeHandler;

	// Wrappers created on load, reused so callbacks hand out the same objects.
	LinkedHashMap<Campaign, AdCampaign> campaignMap = new LinkedHashMap<Campaign, AdCampaign>();

	/**
	 * Package-private so the forwarding listeners read the current value on every callback.
	 * Replacing it affects only later callbacks.
	 */
	NativeAdHandler.AdListener adListener;

	NativeAdHandler.TrackingListener trackingListener;

	@Override
	public void init(Map<String, Object> properties, Context context) {
		nativeHandler = new MvNativeHandler(properties, context);
	}

	@Override
	public boolean load() {
		return nativeHandler.load();
	}

	@Override
	public void release() {
		nativeHandler.release();
	}

	@Override
	public void addTemplate(NativeAdHandler.AdTemplate template) {
		// Only the id and ad count are carried over into the SDK template.
		nativeHandler.addTemplate(new MvNativeHandler.Template(template.getId(), template.getAdNum()));
	}

	@Override
	public String buildTemplateString() {
		return nativeHandler.buildTemplateString();
	}

	@Override
	public void registerView(View view, AdCampaign campaign) {
		// Only wrappers from this package can be unwrapped. Any other AdCampaign implementation,
		// or null, is ignored without error.
		if (campaign != null && campaign instanceof CampaignAdapter) {
			nativeHandler.registerView(view,
					((CampaignAdapter) campaign).getCampaign());
		}
	}

	@Override
	public NativeAdHandler.AdListener getAdListener() {
		return adListener;
	}

	@Override
	public void setAdListener(NativeAdHandler.AdListener adListener) {
		this.adListener = adListener;
		// The field is assigned before the forwarder is installed, so callbacks that arrive after
		// installation see the new listener. Each call replaces the SDK's listener with a fresh
		// forwarder.
		nativeHandler.setAdListener(new NativeAdLoadListener(this));
	}

	@Override
	public NativeAdHandler.TrackingListener getTrackingListener() {
		return trackingListener;
	}

	@Override
	public void setTrackingListener(NativeAdHandler.TrackingListener trackingListener) {
		this.trackingListener = trackingListener;
		// Same ordering as setAdListener: the field must be set before the SDK can call the
		// forwarder.
		nativeHandler.setTrackingListener(new NativeTrackingForwarder(this));
	}

	@Override
	public boolean loadFrame() {
		return nativeHandler.loadFrame();
	}

	@Override
	public Map<String, Object> getNativeProperties(String unitId) {
		// This is a static SDK call, so it works even before init.
		return MvNativeHandler.getNativeProperties(unitId);
	}

	@Override
	public String getTemplateString(List<NativeAdHandler.AdTemplate> list) {
		String ret = null;
		// A null list reaches the SDK as null rather than as an empty list.
		if (list == null) {
			ret = MvNativeHandler.getTemplateString(null);
		} else {
			List<MvNativeHandler.Template> templates = new ArrayList<MvNativeHandler.Template>();
			for (NativeAdHandler.AdTemplate template : list) {
				templates.add(new MvNativeHandler.Template(template.getId(), template.getAdNum()));
			}
			ret = MvNativeHandler.getTemplateString(templates);
		}
		return ret;
	}

	@Override
	public void registerView(View container, List<View> clickableViews,
			AdCampaign campaign) {
		if (campaign != null && campaign instanceof CampaignAdapter) {
			nativeHandler.registerView(container, clickableViews,
					((CampaignAdapter) campaign).getCampaign());
		}
	}

	@Override
	public void unregisterView(View container, AdCampaign campaign) {
		if (campaign != null && campaign instanceof CampaignAdapter) {
			nativeHandler.unregisterView(container,
					((CampaignAdapter) campaign).getCampaign());
		}
	}

	@Override
	public void unregisterView(View container, List<View> clickableViews,
			AdCampaign campaign) {
		if (campaign != null && campaign instanceof CampaignAdapter) {
			nativeHandler.unregisterView(container, clickableViews,
					((CampaignAdapter) campaign).getCampaign());
		}
	}

	@Override
	public void handleResult(AdCampaign campaign, String sessionId) {
		if (campaign != null && campaign instanceof CampaignAdapter) {
			nativeHandler.handleResult(((CampaignAdapter) campaign).getCampaign(),
					sessionId);
		}
	}

	@Override
	public void setMustBrowser(boolean mustBrowser) {
		nativeHandler.setMustBrowser(mustBrowser);
	}

}
