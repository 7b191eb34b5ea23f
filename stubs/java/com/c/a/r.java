package com.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the Facebook ad SDK under its shipped names (no registry serves it): a native ad. It
 * loads none: each load answers through the listener's onError on the main thread, as the SDK does
 * without fill.
 */
public class r implements a_2 {
    private static final int NO_FILL = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private i adListener;

    public r(Context context, String placementId) {
    }

    public void setAdListener(i listener) {
        adListener = listener;
    }

    public void setImpressionListener(l listener) {
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(r.this, new h(NO_FILL, "No fill"));
                }
            }
        });
    }

    public void registerViewForInteraction(View view, List<View> clickViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    /** Nothing is loaded, so there is no image. */
    public a getAdIcon() {
        return null;
    }

    public a getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public c getAdStarRating() {
        return null;
    }

    public static class a {
        public String getUrl() {
            return null;
        }
    }

    public static class c {
        public double getValue() {
            return 0;
        }

        public double getScale() {
            return 0;
        }
    }
}
