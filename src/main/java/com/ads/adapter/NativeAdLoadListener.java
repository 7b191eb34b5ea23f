package com.ads.adapter;

import com.ads.sdk.proxy.api.AdCampaign;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts SDK load callbacks into proxy types. It relies on owner.adListener being set, since
 * setAdListener assigns the field before installing this listener.
 */
class NativeAdLoadListener implements MvNativeHandler.NativeAdListener {

	private final NativeAdAdapter owner;

	NativeAdLoadListener(NativeAdAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onAdLoaded(List<Campaign> campaigns, int template) {
		List<AdCampaign> list = null;
		if (campaigns != null) {
			list = new ArrayList<AdCampaign>();
			for (Campaign campaign : campaigns) {
				CampaignAdapter adapter = new CampaignAdapter(campaign);
				// Registered so that later click and tracking callbacks for the same campaign hand
				// out this same wrapper. Loading the campaign again replaces the earlier entry.
				owner.campaignMap.put(campaign, adapter);
				list.add(adapter);
			}
		}
		owner.adListener.onAdLoaded(list, template);
	}

	@Override
	public void onAdLoadError(String message) {
		owner.adListener.onAdLoadError(message);
	}

	@Override
	public void onAdClick(Campaign campaign) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.adListener.onAdClick(owner.campaignMap.get(campaign));
		} else {
			// A campaign not seen in onAdLoaded gets a fresh, unregistered wrapper, so it will not
			// match any earlier wrapper by identity.
			owner.adListener.onAdClick(new CampaignAdapter(campaign));
		}
	}

	@Override
	public void onAdFramesLoaded(List<Frame> list) {
		// A null list stays null. Otherwise each frame is passed on as a FrameAdapter inside a
		// List<Object>.
		if (list == null) {
			owner.adListener.onAdFramesLoaded(null);
		} else {
			List<Object> ret = new ArrayList<Object>();
			for (Frame frame : list) {
				ret.add(new FrameAdapter(frame));
			}
			owner.adListener.onAdFramesLoaded(ret);
		}
	}
}
