package com.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the DU ad SDK under its shipped names (no registry serves it): a native ad. It loads
 * none: each load answers through the listener's onError on the main thread, as the SDK does
 * without fill.
 */
public class e_2 {
    private static final int NO_FILL = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;

    public e_2(Context context, int pid, int cacheSize) {
    }

    public void setFbids(List<String> fbIds) {
    }

    public void setMobulaAdListener(c_2 listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(e_2.this, new a_2(NO_FILL, "no fill"));
                }
            }
        });
    }

    public void fill() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getShortDesc() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public int getAdChannelType() {
        return 0;
    }

    public float getRatings() {
        return 0;
    }

    public void registerViewForInteraction(View view, List<View> clickViews) {
    }

    public void unregisterView() {
    }
}
