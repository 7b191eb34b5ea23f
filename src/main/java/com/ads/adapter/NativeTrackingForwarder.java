package com.ads.adapter;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

/**
 * Relays SDK tracking callbacks, swapping each Campaign for the wrapper made at load time when one
 * exists. This way listeners receive the same AdCampaign object they got from onAdLoaded. Requires
 * owner.trackingListener, which setTrackingListener assigns before installing this forwarder.
 */
class NativeTrackingForwarder implements MvNativeHandler.NativeTrackingListener {

	private final NativeAdAdapter owner;

	NativeTrackingForwarder(NativeAdAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onStartRedirection(Campaign campaign, String url) {
		// The lookup uses Campaign's equals and hashCode. An unknown campaign gets a new wrapper
		// on every callback, so two callbacks for it deliver different objects.
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener.onStartRedirection(
					owner.campaignMap.get(campaign), url);
		} else {
			owner.trackingListener
					.onStartRedirection(new CampaignAdapter(campaign), url);
		}
	}

	@Override
	public void onRedirectionFailed(Campaign campaign, String url) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener.onRedirectionFailed(
					owner.campaignMap.get(campaign), url);
		} else {
			owner.trackingListener.onRedirectionFailed(new CampaignAdapter(
					campaign), url);
		}
	}

	@Override
	public void onFinishRedirection(Campaign campaign, String url) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener.onFinishRedirection(
					owner.campaignMap.get(campaign), url);
		} else {
			owner.trackingListener.onFinishRedirection(new CampaignAdapter(
					campaign), url);
		}
	}

	@Override
	public void onDownloadStart(Campaign campaign) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener
					.onDownloadStart(owner.campaignMap.get(campaign));
		} else {
			owner.trackingListener
					.onDownloadStart(new CampaignAdapter(campaign));
		}

	}

	@Override
	public void onDownloadProgress(int progress) {
		// Progress carries no campaign, so nothing here says which download it belongs to.
		owner.trackingListener.onDownloadProgress(progress);
	}

	@Override
	public void onDownloadFinish(Campaign campaign) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener
					.onDownloadFinish(owner.campaignMap.get(campaign));
		} else {
			owner.trackingListener
					.onDownloadFinish(new CampaignAdapter(campaign));
		}
	}

	@Override
	public void onDismissLoading(Campaign campaign) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener
					.onDismissLoading(owner.campaignMap.get(campaign));
		} else {
			owner.trackingListener
					.onDismissLoading(new CampaignAdapter(campaign));
		}
	}

	@Override
	public boolean onInterceptDefaultLoadingDialog() {
		// The listener's answer is returned to the SDK unchanged.
		return owner.trackingListener.onInterceptDefaultLoadingDialog();
	}

	@Override
	public void onShowLoading(Campaign campaign) {
		if (owner.campaignMap.containsKey(campaign)) {
			owner.trackingListener
					.onShowLoading(owner.campaignMap.get(campaign));
		} else {
			owner.trackingListener.onShowLoading(new CampaignAdapter(campaign));
		}
	}
}
