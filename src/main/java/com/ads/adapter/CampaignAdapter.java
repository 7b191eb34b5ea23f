package com.ads.adapter;

import com.ads.sdk.proxy.api.AdCampaign;
import com.mobvista.msdk.out.Campaign;

/**
 * Wraps an SDK Campaign behind the AdCampaign interface. Every getter and setter delegates, so the
 * adapter keeps no state of its own and writes go straight into the wrapped campaign.
 */
public class CampaignAdapter implements AdCampaign {

	/**
	 * This is never checked for null, so a null campaign makes every accessor throw
	 * NullPointerException.
	 */
	private Campaign campaign;

	public CampaignAdapter(Campaign campaign) {
		this.campaign = campaign;
	}

	@Override
	public double getRating() {
		return campaign.getRating();
	}

	@Override
	public void setRating(double rating) {
		campaign.setRating(rating);
	}

	@Override
	public Object getNativead() {
		return campaign.getNativead();
	}

	@Override
	public void setNativead(Object nativead) {
		campaign.setNativead(nativead);
	}

	@Override
	public String getAdCall() {
		return campaign.getAdCall();
	}

	@Override
	public void setAdCall(String adCall) {
		campaign.setAdCall(adCall);
	}

	@Override
	public String getId() {
		return campaign.getId();
	}

	@Override
	public void setId(String id) {
		campaign.setId(id);
	}

	@Override
	public String getPackageName() {
		return campaign.getPackageName();
	}

	@Override
	public void setPackageName(String packageName) {
		campaign.setPackageName(packageName);
	}

	@Override
	public String getAppName() {
		return campaign.getAppName();
	}

	@Override
	public void setAppName(String appName) {
		campaign.setAppName(appName);
	}

	@Override
	public String getAppDesc() {
		return campaign.getAppDesc();
	}

	@Override
	public void setAppDesc(String appDesc) {
		campaign.setAppDesc(appDesc);
	}

	@Override
	public String getIconUrl() {
		return campaign.getIconUrl();
	}

	@Override
	public void setIconUrl(String iconUrl) {
		campaign.setIconUrl(iconUrl);
	}

	@Override
	public String getImageUrl() {
		return campaign.getImageUrl();
	}

	@Override
	public void setImageUrl(String imageUrl) {
		campaign.setImageUrl(imageUrl);
	}

	@Override
	public int getType() {
		return campaign.getType();
	}

	@Override
	public void setType(int type) {
		campaign.setType(type);
	}

	@Override
	public long getTimestamp() {
		return campaign.getTimestamp();
	}

	@Override
	public void setTimestamp(long timestamp) {
		campaign.setTimestamp(timestamp);
	}

	@Override
	public String getSize() {
		return campaign.getSize();
	}

	@Override
	public void setSize(String size) {
		campaign.setSize(size);
	}

	@Override
	public String getSubType() {
		return campaign.getSubType();
	}

	@Override
	public void setSubType(String subType) {
		campaign.setSubType(subType);
	}

	/**
	 * Handlers use this to hand the original object back to the SDK. NativeAdAdapter's campaignMap
	 * is keyed by that same object.
	 */
	public Campaign getCampaign() {
		return campaign;
	}

}
