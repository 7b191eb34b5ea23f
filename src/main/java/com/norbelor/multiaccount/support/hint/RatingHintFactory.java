package com.norbelor.multiaccount.support.hint;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelor.multiaccount.util.PrefUtils;

/**
 * Shows the "rate us" hint over an activity's content: a dimmed layer with the star card in its
 * middle. It is shown once per install.
 */
public class RatingHintFactory {

    public enum HintStyle {
        /** Every star starts filled and fades out before the hand moves onto the last one. */
        NORMAL(0);

        final int initialStars;

        HintStyle(int initialStars) {
            this.initialStars = initialStars;
        }
    }

    public static void showRatingHint(Activity activity, HintStyle style, boolean withLogo) {
        if (PrefUtils.getBooleanPref(activity, "pref_rating_hint_shown", false)) {
            return;
        }
        PrefUtils.setBooleanPref(activity, "pref_rating_hint_shown", true);

        RatingHintView hintView = new RatingHintView(activity, style, withLogo);
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0x99000000);
        // A tap beside the card closes the hint.
        layer.setOnClickListener(hintView);
        layer.addView(hintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
