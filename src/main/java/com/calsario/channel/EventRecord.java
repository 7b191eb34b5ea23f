/*
 * Holds one EventTable row, filled field by field from the ID, eventType, date, key, value, time,
 * net and eventNet columns by ChannelDatabase's load methods.
 */
package com.calsario.channel;

class EventRecord {

    private int id;

    private int eventType;

    private long date;

    private String key;

    private String value;

    /**
     * The offset added to date to form the due point in loadEventsByTime. retryFailedEvents adds
     * six hours to it.
     */
    private long time;

    /**
     * Has a setter but no getter, so it is filled from the net column but can't be read back
     * through this class.
     */
    private int net;

    private int eventNet;

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public int getEventNet() {
        return eventNet;
    }

    public void setEventNet(int eventNet) {
        this.eventNet = eventNet;
    }

}
