/*
 * Declares five void operations that take an activity name, a JSON array of bindings, a server
 * string, or nothing.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONArray;

public interface ab {

  void disableActivity(String activityName);

  void setEventBindings(JSONArray bindings);

  void startUpdates();

  void setVTrackServer(String server);

  void enableEditingVTrack();

}
