package com.ads.sdk.proxy.api;

/**
 * One ad of the proxied SDK, as the app sees it; com.ads.adapter.CampaignAdapter wraps the SDK's own.
 */
public interface AdCampaign {

	double getRating();

	void setRating(double rating);

	Object getNativead();

	void setNativead(Object nativead);

	String getAdCall();

	void setAdCall(String adCall);

	String getId();

	void setId(String id);

	String getPackageName();

	void setPackageName(String packageName);

	String getAppName();

	void setAppName(String appName);

	String getAppDesc();

	void setAppDesc(String appDesc);

	String getIconUrl();

	void setIconUrl(String iconUrl);

	String getImageUrl();

	void setImageUrl(String imageUrl);

	int getType();

	void setType(int type);

	long getTimestamp();

	void setTimestamp(long timestamp);

	String getSize();

	void setSize(String size);

	String getSubType();

	void setSubType(String subType);
}
