package com.mobvista.msdk.out;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): the fields of one ad.
 */
public class Campaign {
    private double rating;
    private Object nativead;
    private String adCall;
    private String id;
    private String packageName;
    private String appName;
    private String appDesc;
    private String iconUrl;
    private String imageUrl;
    private int type;
    private long timestamp;
    private String size;
    private String subType;

    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public Object getNativead() { return nativead; }
    public void setNativead(Object nativead) { this.nativead = nativead; }
    public String getAdCall() { return adCall; }
    public void setAdCall(String adCall) { this.adCall = adCall; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getAppDesc() { return appDesc; }
    public void setAppDesc(String appDesc) { this.appDesc = appDesc; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
}
