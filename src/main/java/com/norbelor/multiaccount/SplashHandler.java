/*
 * Main-thread message handler for the splash screen, with two message kinds. Message 1 carries an
 * ImageLoadRequest sent by SplashRemoteImage.onRemoteLoaded and shows its bitmap. Message 2 is a
 * progress tick that redraws the bar from elapsed time and re-queues itself every 15 ms. Once
 * elapsed time leaves the 0..showDuration range, the tick posts SplashFinishTask.
 */
package com.norbelor.multiaccount;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.norbelor.multiaccount.support.ad.CoverImageView;
import com.norbelor.multiaccount.util.BitmapUtils;

@SuppressWarnings("HandlerLeak")
class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                SplashActivity.ImageLoadRequest imageItem = (SplashActivity.ImageLoadRequest) msg.obj;
                if (imageItem != null) {
                    // If the activity is already finishing, the bitmap is recycled instead of
                    // displayed, so its memory is released.
                    if (this.activity.isFinishing()) {
                        BitmapUtils.recycleBitmap(imageItem.bitmap);
                        return;
                    } else if (imageItem.getImageView() instanceof CoverImageView) {
                        this.activity.showBlurredCover(imageItem.bitmap, (CoverImageView) imageItem.getImageView());
                        return;
                    } else {
                        imageItem.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                        imageItem.getImageView().setImageBitmap(imageItem.bitmap);
                        return;
                    }
                }
                return;
            case 2:
                // Drops any queued tick first, so only one 15 ms progress chain runs at a time.
                this.activity.handler.removeMessages(2);
                // Progress is elapsed time over showDuration: 750 ms of 1500 gives a half-width bar.
                // Outside 0..1 the splash ends with the bar full.
                float percent = ((float) (System.currentTimeMillis() - this.activity.startTime)) / ((float) this.activity.showDuration);
                // For example, 1600 ms elapsed of 1500 gives 1.07, which ends the splash. A clock
                // set back before startTime gives a negative value, which also ends it.
                if (percent < 0.0f || percent > 1.0f) {
                    this.activity.handler.post(new SplashFinishTask(this));
                    this.activity.updateProgressWidth(1.0f);
                    return;
                } else {
                    this.activity.updateProgressWidth(percent);
                    // Still in range, so the next tick is queued and the bar keeps advancing.
                    this.activity.handler.sendEmptyMessageDelayed(2, 15);
                    return;
                }
            default:
                return;
        }
    }
}
