/*
 * Fades views in and out on any platform level. Below Ice Cream Sandwich it uses the older view
 * Animation system: clearAnimation, AlphaAnimation and an explicit invalidate. On later levels it
 * animates the view's alpha property through ViewPropertyAnimator. playAlphaAnimation starts a
 * fade, stopAlphaAnimation cancels one and leaves the view opaque, and resetViewAlpha restores
 * full opacity where property alpha exists.
 */
package com.norbelor.multiaccount.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

@SuppressLint("NewApi")
public class AlphaAnimations {

    public static void stopAlphaAnimation(View view) {

        // Clearing the animation drops any fill-after alpha, and invalidating the child's own
        // bounds forces a redraw at full opacity.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.clearAnimation();

            if(view.getParent() != null) {
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                view.getParent().invalidateChild(view, rect);
            }

        } else {
                view.animate().cancel();
                view.setAlpha(1.0f);
        }

    }

    public static void playAlphaAnimation(final View view, float start, float end, int duration, final Runnable onEnd) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.clearAnimation();
            // With no duration and an opaque target there is nothing to animate, because a cleared
            // view already draws at alpha 1. So only a redraw is requested, and onEnd is posted
            // rather than run inline.
            if(duration <= 0 && end == 1.0f) {
                if(view.getParent() != null) {
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                    view.getParent().invalidateChild(view, rect);
                }
                if(onEnd != null) {
                    view.post(onEnd);
                }
            } else {
                AlphaAnimation anima = new AlphaAnimation(start, end);
                anima.setDuration(duration);

                if(end != 1.0f) {

                    // Keeps the final alpha after the animation ends; without this the view snaps
                    // back to opaque. An end of 1.0 needs no fill.
                    anima.setFillAfter(true);
                }

                if(onEnd != null) {
                        anima.setAnimationListener(new AlphaAnimationEndListener(view, onEnd));
                }
                view.startAnimation(anima);
            }
        } else {
                // Cancelling first stops an earlier fade from fighting this one; setting start
                // below makes the new fade begin from the given value.
                view.animate().cancel();
                if(duration <= 0) {
                    view.setAlpha(end);
                    if(onEnd != null) {
                        view.post(onEnd);
                    }
                } else {
                    view.setAlpha(start);
                        if(onEnd == null) {
                            view.animate().setDuration(duration).alpha(end);						
                        } else {
                            // withEndAction exists only from Jelly Bean, so older levels use an
                            // animator listener instead.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                view.animate().setDuration(duration).alpha(end).setListener(new RunOnAnimationEnd(view, onEnd));
                            } else {
                                view.animate().setDuration(duration).alpha(end).withEndAction(onEnd);
                            }
                        }
                }
        }
    }

    public static void resetViewAlpha(View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && view.getAlpha() != 1.0f) {
            view.setAlpha(1.0f);
        }
    }
}
