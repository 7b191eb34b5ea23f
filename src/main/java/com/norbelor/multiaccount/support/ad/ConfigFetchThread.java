/*
 * Runs one background request for new ad settings. The query carries channel identifiers, the
 * version code, flags for whether two fixed packages and a further app are installed, and the user
 * id once the user is activated, plus the current hash when one exists. A 304 reply or an empty or
 * unparsable reply changes nothing. Otherwise the reply is wrapped under "ad", saved to the
 * "appsg" preferences and swapped into the owner.
 */
package com.norbelor.multiaccount.support.ad;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.multiaccount.util.HttpClient;
import com.norbelor.multiaccount.util.PackageHelper;
import com.norbelor.multiaccount.util.PackageUtils;
import com.norbelor.multiaccount.util.PrefUtils;
import com.norbelor.multiaccount.support.user.UserIdentity;
import com.norbelor.multiaccount.util.ChannelConfig;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ConfigFetchThread extends Thread {
    final AdConfigManager owner;
    final Context context;

    ConfigFetchThread(AdConfigManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String url = String.format("http://ads.example/adscfg?a=%s&v=%s&s=%s&gp=%s&gs=%s&fb=%s&uid=%s",
                    ChannelConfig.getPidFromAssets(context),
                    PackageHelper.getPackageVersionCode(context, context.getPackageName()),
                    ChannelConfig.getLcFromAssets(context),
                    PackageUtils.isPackageExists(context, "com.android.vending") ? 1 : 0,
                    PackageUtils.isPackageExists(context, "com.google.android.gms") ? 1 : 0,
                    PackageUtils.isFacebookInstalled(context) ? 1 : 0,
                    UserIdentity.isUserActivated(context) ? UserIdentity.getUserIdSync(context) : "");
            // Sending the hash lets the server answer 304 when the settings are unchanged.
            if (owner.adConfig != null && !TextUtils.isEmpty(owner.adConfig.getHash(context))) {
                url += "&hash=" + owner.adConfig.getHash(context);
            }
            int[] responseCode = new int[1];
            String result = new HttpClient(context).post(url, null, true, responseCode);
            if (responseCode[0] == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject();
                try {
                    // A reply that is not a JSON object leaves json empty, so the check below
                    // skips both saving and swapping.
                    json.put("ad", new JSONObject(result));
                } catch (Exception ignored) {
                }
                if (json.length() > 0) {
                	PrefUtils.setStringPref(context, "appsg", "pref_online_config", json.toString());
                    // This takes the same monitor that getAdConfig and reloadIfStale hold, so they
                    // never see a new onlineConfig paired with an old wrapper. Clearing adConfig
                    // forces a rebuild on the next call.
                    synchronized (owner) {
                        owner.onlineConfig = json;
                        owner.adConfig = null;
                    }
                }
            }
        } finally {
            // Runs after every outcome, including 304 and exceptions, so a later interval can
            // start another fetch.
            owner.fetching = false;
        }
    }
}
