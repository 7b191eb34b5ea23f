/*
 * Loads one native ad over HTTP, keeps its data, and handles clicks and impression tracking.
 * loadAd starts an AffAdLoadThread, which calls fetchAd on that thread. fetchAd builds the request
 * URL from app and device details, parses the JSON reply, keeps the first usable entry as
 * AffAdData, and posts the result to the listener through the main-looper handler. Once an ad is
 * loaded, registerViewForInteraction makes this object the click listener of the given views and
 * sends the impression URL, and onClick opens the click URL and sends the click-log URL. Both of
 * those sends run request on BackgroundTask, and destroy stops later fetch steps and clicks.
 */
package com.norbelor.multiaccount.support.ad.a.nativead;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.norbelor.multiaccount.support.ad.cache.AdLog;
import com.norbelor.multiaccount.support.ad.cache.AdUtils;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.util.BackgroundTask;
import com.norbelor.multiaccount.util.IoUtils;
import com.norbelor.multiaccount.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffNativeAd implements View.OnClickListener, NativeAd {
    protected NativeAd.AdEventListener adListener;
    protected Context context;
    protected String adType = null;
    protected String placement;
    protected AffAdData adData = null;
    /**
     * Counts impression sends that have been started; registerViewForInteraction starts no new
     * send once this reaches 3.
     */
    protected int impSendCount = 0;
    /**
     * True while an impression send is running, and it stays true after a send succeeds;
     * ImpUrlSender clears it only on failure, and that is what allows a retry.
     */
    protected boolean impSending = false;
    /**
     * Set by loadAd and cleared by AffAdLoadThread after fetchAd returns, so a second loadAd
     * during a fetch does nothing; it is volatile because both threads write it.
     */
    protected volatile boolean loading = false;
    /**
     * Once true, fetchAd skips the steps it has not yet reached and onClick ignores clicks;
     * nothing resets it.
     */
    protected boolean destroyed = false;
    protected List<View> clickViews = null;
    /**
     * Bound to the main looper so that the listener callbacks posted from the load thread run on
     * the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected boolean registered = false;
    /**
     * Stays 0 until notifyLoaded runs, and isExpired treats 0 as expired.
     */
    protected long loadTimeMillis;

    public AffNativeAd(Context context, String placement, String adType) {
        this.context = context.getApplicationContext();
        this.placement = placement;
        this.adType = adType;
    }

    @Override
    public void loadAd() {
        if (!loading) {
            loading = true;
            new AffAdLoadThread(this).start();
        }
    }

    public boolean isAdLoaded() {
        return adData != null;
    }

    @Override
    public String getCallToAction() {
        return adData == null ? null : adData.callToAction;
    }

    @Override
    public String getTitle() {
        return adData == null ? null : adData.title;
    }

    @Override
    public String getText() {
        return adData == null ? null : adData.text;
    }

    @Override
    public float getRate() {
        // Returns 0 when nothing is loaded, while AffAdData.getRate returns -1 for a missing or
        // unparsable rating.
        return adData == null ? 0 : adData.getRate();
    }

    @Override
    public String getIconUrl() {
        return adData == null ? null : adData.iconUrl;
    }

    @Override
    public String getCoverUrl() {
        return adData == null ? null : adData.imageUrl;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean handleDownloadByParent() {
        return true;
    }

    @Override
    public boolean isExpired() {
        // An ad that was never loaded counts as expired; otherwise its age is compared with the
        // limit for its type, e.g. with a 60000 ms limit an ad loaded 61 s ago is expired.
        return loadTimeMillis == 0 || (System.currentTimeMillis() - loadTimeMillis > AdSettings.getExpireTime(adType));
    }

    @Override
    public void setAdListener(final NativeAd.AdEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickable) {
        // Does nothing before an ad is loaded, so callers should register views only after
        // onAdLoaded.
        if (adData != null) {
            if (clickable != null) {
                for (View v : clickable) {
                    v.setOnClickListener(this);
                }
                // Kept so that unregisterViews can remove this listener from the same views; a
                // later call with a non-null list replaces it.
                clickViews = clickable;
            }

            if (!registered) {
                registered = true;
            }
            String impUrl = adData.getFormatImpUrl(context, true);
            if (TextUtils.isEmpty(impUrl)) {
                AdLog.debug("ad.AffNativeAd", "impUrl is null, no need to send");
            } else {
                // At most 3 sends are started. With fail, fail, fail, impSendCount reaches 3 and a
                // fourth registration only logs. A success leaves impSending true, so no further
                // send starts.
                if (impSending) {
                    AdLog.debug("ad.AffNativeAd", "imp sending on process or done, return...");
                } else if (impSendCount >= 3) {
                    AdLog.debug("ad.AffNativeAd", "imp sending reach max count, return...");
                } else {
                    impSending = true;
                    impSendCount++;
                    AdLog.debug("ad.AffNativeAd", "start imp url:" + impUrl);
                    BackgroundTask.execute(new ImpUrlSender(this, impUrl));
                }
            }
        }
    }

    @Override
    public void unregisterViews() {
        // Clears only the views remembered by the last registration that passed a non-null list.
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(null);
            }
            clickViews = null;
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        unregisterViews();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored before a load and after destroy.
        if (adData != null && !destroyed) {
            //跳转广告点击地址
            AdLog.debug("ad.AffNativeAd", "start click url:" + adData.getFormatClkUrl(context, true));
            // The formatted click URL opens in a browser before the listener is told and before
            // the click log is sent.
            AdUtils.launchBrowserIntent(context, adData.getFormatClkUrl(context, true));

            if (adListener != null) {
                // fire the event
                adListener.onAdClicked(this);
            }

            // The click log is sent once in the background; ClkLogUrlSender does not retry on
            // failure.
            String clkLogUrl = adData.getFormatClkLogUrl(context, true);
            if (TextUtils.isEmpty(clkLogUrl)) {
                AdLog.debug("ad.AffNativeAd", "clkLogUrl is null, no need to send");
            } else {
                //发送广告点击Url
                AdLog.debug("ad.AffNativeAd", "start clkLog url:" + clkLogUrl);
                BackgroundTask.execute(new ClkLogUrlSender(this, clkLogUrl));
            }
        }
    }

    /**
     * An entry counts as usable only with a non-null id and a non-empty clkUrl; a null return
     * makes fetchAd move on to the next entry.
     */
    protected AffAdData parseAdData(JSONObject result, String placement) throws Exception {
        AffAdData ad = new AffAdData(result, placement);
        if (ad != null && ad.offerId != null && !TextUtils.isEmpty(ad.clickUrl)) {
            return ad;
        }
        return null;
    }

    /**
     * Runs on AffAdLoadThread and calls at most one of notifyLoaded or notifyError. Nothing is
     * reported if the ad is destroyed before the request, before the reply is parsed, or before
     * the empty-result error.
     */
    void fetchAd() {
        if (!destroyed) {
            String url = buildRequestUrl();
            AdLog.debug("ad.AffNativeAd", "AffNativeAd url is:" + url);
            try {
                String result = request(url, true);
                AdLog.debug("ad.AffNativeAd", "result is:" + result);
                if (!destroyed) {
                    JSONObject jo = new JSONObject(result);
                    // optInt returns 0 for a missing key, so a reply with no code field counts as
                    // success.
                    int code = jo.optInt("code");
                    if (code != 0) {
                        notifyError("result code error:" + code);
                    } else {
                        JSONArray data = jo.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // Takes the first usable entry, e.g. with [{id:1}, {id:2, clkUrl:u}]
                            // the first is skipped for its empty clkUrl and the second is loaded.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                try {
                                    AffAdData ad = parseAdData(jsonObject, placement);
                                    if (ad != null) {
                                        adData = ad;
                                        notifyLoaded(getAdType());
                                        return;
                                    }
                                } catch (Exception ne) {
                                    notifyError(ne.getMessage());
                                    return;
                                }
                            }
                        }
                        if (!destroyed) {
                            notifyError("result is empty");
                        }
                    }
                }
            } catch (Throwable e) {
                AdLog.errorWithCause("ad.AffNativeAd", "error getResult", e);
                notifyError("result error:" + e.getMessage());
            }
        }
    }

    protected void notifyLoaded(String adType) {
        // The time is stamped before posting, so isExpired counts from the moment adData was set.
        loadTimeMillis = System.currentTimeMillis();
        // The listener is checked here on the load thread; with no listener, nothing is posted.
        if (adListener != null) {
            handler.post(new AdLoadedNotifier(this));
        }
    }

    protected void notifyError(String msg) {
        if (adListener != null) {
            handler.post(new AdErrorNotifier(this, msg));
        }
    }

    /**
     * Shared by the ad fetch and by the impression and click-log senders. Any status other than
     * 200 throws IOException, and with hasResult false the body is not read and null is returned.
     */
    String request(String urlStr, boolean hasResult) throws IOException {
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) NetworkUtils.createHttpUrlConnection(context, urlStr);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            // Connecting and reading each time out after 10 s, which bounds how long a fetch or a
            // tracking send blocks its thread in each phase.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.connect();
            int resCode = conn.getResponseCode();

            AdLog.debug("ad.AffNativeAd", "return headers:" + conn.getHeaderFields().toString());
            if (resCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("error statuscode:" + resCode);
            }

            if (!hasResult) {
                return null;
            }

            // read content
            InputStream in = null;
            // Reads the whole body as a string; the stream is closed even if reading fails.
            try {
                in = conn.getInputStream();
                return IoUtils.toString(in, 0);
            } finally {
                IoUtils.closeQuietly(in);
            }
        } finally {
            // The connection is disconnected whether the request returned or threw, and any error
            // from disconnecting is ignored.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable e) {
                }
            }
        }
    }

    protected String baseUrl() {
        return "http://api.example/ad?";
    }

    /**
     * Appends name=value pairs after baseUrl, with every value passed through encodeParam, e.g.
     * a=...&v=...&placement=... and so on up to screen=1080x1920 for a 1080 by 1920 screen.
     */
    protected String buildRequestUrl() {

        StringBuilder url = new StringBuilder();
        url.append(baseUrl());
        url.append("a=").append(encodeParam(AdSettings.getAccessConfig().getPid(context)));
        url.append("&").append("v=").append(encodeParam("" + AdUtils.getPackageVersionCode(context, context.getPackageName())));
        url.append("&").append("placement=").append(encodeParam(placement));

        String googleAdId = AdSettings.getAccessConfig().getGaid(context);
        // When debug is enabled and no gaid is available, a fixed all-zero id is sent so that the
        // parameter is not empty.
        if (AdSettings.isDebugEnable() && TextUtils.isEmpty(googleAdId)) {
            googleAdId = "00000000-0000-0000-0000-000000000000";
        }
        url.append("&").append("gaid=").append(encodeParam(googleAdId));
        url.append("&").append("imei=").append(encodeParam(AdUtils.getDeviceId(context)));
        url.append("&").append("androidid=").append(encodeParam(AdUtils.getAndroidId(context)));
        url.append("&").append("model=").append(encodeParam(Build.MODEL));
        url.append("&").append("brand=").append(encodeParam(Build.BRAND));
        url.append("&").append("osv=").append(encodeParam("" + AdUtils.getAndroidSdk(context)));

        url.append("&").append("carrier=").append(encodeParam(AdUtils.getCarrier(context)));
        url.append("&").append("network=").append(encodeParam(NetworkUtils.getNetWorkType(context)));
        url.append("&").append("locale=").append(encodeParam(AdUtils.getLocale(context)));
        url.append("&").append("screen=").append(encodeParam(AdUtils.getScreenShortAxisWidth(context) + "x" + AdUtils.getScreenLongAxisWidth(context)));

        return url.toString();
    }

    /**
     * Null becomes an empty string, so every parameter name is still sent, e.g. a null carrier
     * gives carrier= with no value.
     */
    private String encodeParam(String param) {
        return param == null ? "" : AdUtils.encode(param);
    }

    /**
     * Requires a loaded ad because adData is not checked; it returns the formatted click-log URL,
     * not the click URL.
     */
    public String getClickUrl() {
        return adData.getFormatClkLogUrl(context, true);
    }

    @Override
    public String getStatOfferId() {
        // Joins the type and the offer id when there is one, e.g. type aff and offer 42 give
        // aff-42; otherwise it returns just the type.
        return (adData == null || TextUtils.isEmpty(adData.getOfferId())) ? getAdType() : getAdType() + "-" + adData.getOfferId();
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public boolean handleShownStatByParent() {
        return true;
    }

    /**
     * One ad entry from the reply, read with optString so that missing keys become empty strings;
     * rating stays a string until getRate parses it.
     */
    public static class AffAdData {
        public String placement;
        public String offerId;
        public String clickUrl;
        public String clickLogUrl;
        public String impUrl;
        public String iconUrl;
        public String imageUrl;
        public String title;
        public String text;
        public String callToAction;
        public String rating;

        protected AffAdData(JSONObject obj, String placement) {
            this.placement = placement;
            offerId = obj.optString("id");
            clickUrl = obj.optString("clkUrl");
            clickLogUrl = obj.optString("clkLogUrl");
            impUrl = obj.optString("impUrl");
            iconUrl = obj.optString("icon");
            imageUrl = obj.optString("img");
            title = obj.optString("title", "");
            text = obj.optString("text", "");
            callToAction = obj.optString("cta", "");
            rating = obj.optString("rating", "");
        }

        /**
         * With addParam true the URL goes through AdUtils.getFormatUrl along with this entry's
         * placement; with false it is returned as received. The two methods below follow the same
         * pattern.
         */
        public String getFormatClkUrl(Context context, boolean addParam) {
            return addParam ? AdUtils.getFormatUrl(context, clickUrl, placement) : clickUrl;
        }

        public String getFormatImpUrl(Context context, boolean addParam) {
            return addParam ? AdUtils.getFormatUrl(context, impUrl, placement) : impUrl;
        }

        public String getFormatClkLogUrl(Context context, boolean addParam) {
            return addParam ? AdUtils.getFormatUrl(context, clickLogUrl, placement) : clickLogUrl;
        }

        /**
         * -1 means no rating: an empty or unparsable value such as n/a keeps -1, while 4.5 gives
         * 4.5.
         */
        public float getRate() {
            float rate = -1.0f;
            if (!TextUtils.isEmpty(rating)) {
                try {
                    rate = Float.parseFloat(rating);
                } catch (Exception ne) {
                    // ignore
                }
            }
            return rate;
        }

        public String getOfferId() {
            return offerId;
        }
    }
}
