package com.norbelor.multiaccount.component;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Press feedback for icons: shrinks a little on press and grows back on release, around the
 * centre. The caller sets it with setAnimation, so it starts on the next frame drawn.
 */
public class PressAnimationFactory {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION = 100;

    /** A new instance each call, because several views may animate at once. */
    public static Animation obtain(boolean pressed) {
        float from = pressed ? 1.0f : PRESSED_SCALE;
        float to = pressed ? PRESSED_SCALE : 1.0f;
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION);
        anim.setFillAfter(true);
        return anim;
    }
}
