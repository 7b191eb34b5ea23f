package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): only the members the app calls. It
 * loads no ad: each load answers through onAdLoadError on the main thread, as the SDK does without
 * fill.
 */
public class MvNativeHandler {

    private final Map<String, Object> properties;
    private final List<Template> templates = new ArrayList<Template>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public static String getTemplateString(List<Template> templates) {
        StringBuilder sb = new StringBuilder("[");
        if (templates != null) {
            for (Template t : templates) {
                sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(t.id)
                        .append(",\"ad_num\":").append(t.adNum).append("}");
            }
        }
        return sb.append("]").toString();
    }

    public boolean load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoadError("no fill for unit " + properties.get("unit_id"));
                }
            }
        });
        return true;
    }

    public boolean loadFrame() {
        return load();
    }

    public void release() {
        adListener = null;
    }

    public void addTemplate(Template template) {
        templates.add(template);
    }

    public String buildTemplateString() {
        return getTemplateString(templates);
    }

    public void registerView(View view, Campaign campaign) {
    }

    public void registerView(View view, List<View> views, Campaign campaign) {
    }

    public void unregisterView(View view, Campaign campaign) {
    }

    public void unregisterView(View view, List<View> views, Campaign campaign) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void setTrackingListener(NativeTrackingListener trackingListener) {
    }

    public void handleResult(Campaign campaign, String sessionId) {
    }

    public void setMustBrowser(boolean mustBrowser) {
    }

    public static class Template {
        final int id;
        final int adNum;

        public Template(int id, int adNum) {
            this.id = id;
            this.adNum = adNum;
        }
    }

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);
    }

    public interface NativeTrackingListener {
        void onStartRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadProgress(int progress);

        void onDownloadFinish(Campaign campaign);

        void onDismissLoading(Campaign campaign);

        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);
    }
}
