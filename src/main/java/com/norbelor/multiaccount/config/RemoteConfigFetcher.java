/*
 * Downloads the remote package config and turns it into white and black sets and a transitively
 * closed dependency map. It saves all three to preferences with the update time, then posts a
 * ConfigApplyTask to the given handler so the shared fields change on the handler's thread. A
 * missing key or bad JSON throws, is swallowed, and nothing is saved; the updating flag is cleared
 * on every path.
 */
package com.norbelor.multiaccount.config;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norbelor.multiaccount.util.HttpClient;
import com.norbelor.multiaccount.util.NumberUtils;
import com.norbelor.multiaccount.util.PrefUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class RemoteConfigFetcher implements java.lang.Runnable {
    final Context context;
    final Handler handler;

    RemoteConfigFetcher(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            //cloudsetting
            String result = (new HttpClient(context)).get("https://config.example/skmaster/json/multiaccountconf-1106.json", null);
            // An empty response writes no timestamp, so the next getter call with the network up
            // tries again.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // getJSONArray and getJSONObject throw when a key is missing, which ends the run
                // before anything is saved.
                JSONArray whiteArray = json.getJSONArray("whiteList");
                Set whiteSet = new HashSet<>();

                JSONArray blackArray = json.getJSONArray("blackList");
                Set blackSet = new HashSet<>();

                JSONObject dependencyJSON = json.getJSONObject("dependency");
                Map dependencyMap = new HashMap<String, List<String>>();

                for (int i = 0; i < whiteArray.length(); i++) {
                    whiteSet.add(whiteArray.getString(i));
                }
                for (int i = 0; i < blackArray.length(); i++) {
                    blackSet.add(blackArray.getString(i));
                }
                Iterator parents = dependencyJSON.keys();
                while (parents.hasNext()) {
                    String singleAppPkgName = (String) parents.next();
                    List<String> deps = new ArrayList<String>();
                    JSONArray depsArray = dependencyJSON.getJSONArray(singleAppPkgName);
                    for (int i = 0; i < depsArray.length(); i++) {
                        deps.add(depsArray.getString(i));
                    }
                    dependencyMap.put(singleAppPkgName, deps);
                }

                // Closed in place before saving, so the stored and applied map already lists
                // indirect dependencies.
                PackageListManager.computeTransitiveDependencies(dependencyMap);

                // Saved with the separators that PackageListManager's loaders split on: semicolons
                // between packages here, and key:dep,dep entries joined by semicolons below.
                PrefUtils.setStringPref(context, "pref_cs", "pref_white_list", NumberUtils.join(whiteSet, ";"));
                PrefUtils.setStringPref(context, "pref_cs", "pref_black_list", NumberUtils.join(blackSet, ";"));
                boolean first = true;
                StringBuilder builder = new StringBuilder();
                for (Object entry : dependencyMap.entrySet()) {
                    Map.Entry depEntry = (Map.Entry) entry;
                    if (!first) {
                        builder.append(";");
                    }
                    builder.append((String) depEntry.getKey()).append(":").append(NumberUtils.join((Collection) depEntry.getValue(), ","));
                    first = false;
                }
                PrefUtils.setStringPref(context, "pref_cs", "pref_dependency_list", builder.toString());
                // refreshConfigIfStale waits a day from here before it fetches again.
                PrefUtils.setLongPref(context, "pref_cs", "pref_last_update_time", System.currentTimeMillis());
                // The in-memory fields are swapped only when the handler runs this task, after the
                // preferences are written.
                handler.post(new ConfigApplyTask(this, whiteSet, blackSet, dependencyMap));
                return;
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs on success, empty response and exception alike, so refreshConfigIfStale can
            // start a later fetch.
            PackageListManager.updating = false;
        }
    }
}
