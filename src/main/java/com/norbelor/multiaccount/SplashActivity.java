/*
 * Full-screen native ad gated by static counters that persist in AppSgPreferences. show() preloads
 * ads and asks shouldShowAd whether the gap, step and daily limits allow a showing. It starts this
 * activity for a result only when a preloaded native or Fb ad exists. onCreate checks again, takes
 * a native ad from the preloader, binds its text and images and records the showing. Image
 * requests are posted through the handler; showBlurredCover fades the ad in and queues handler
 * message 2. Back is ignored, and the close button finishes.
 */
package com.norbelor.multiaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.multiaccount.support.ad.AdConfigManager;
import com.norbelor.multiaccount.support.ad.AdPreloader;
import com.norbelor.multiaccount.support.ad.CoverImageView;
import com.norbelor.multiaccount.support.ad.FbPreloadManager;
import com.norbelor.multiaccount.support.ad.config.AppSgPreferences;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.AlphaAnimations;
import com.norbelor.multiaccount.util.BitmapUtils;
import com.norbelor.multiaccount.util.DigestHelper;
import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.common.bitmaploader.BitmapLoader;
import com.norbelor.multiaccount.common.bitmaploader.BitmapLoaderFactory;
import com.norbelor.multiaccount.common.bitmaploader.BitmapRequest;
import com.norbelor.multiaccount.common.blur.BitmapBlur;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements View.OnClickListener, BitmapLoader.LoadCallback {

    /**
     * Passed to startActivityForResult in show(), so the caller's onActivityResult can recognise
     * the return from this screen.
     */
    public static final int SPLASH_REQUEST_CODE = 65432;

    public static String PLACEMENT = "splash";

    /**
     * Shared by all instances and created once by initPreloaderIfNecessary. It stays null in a
     * process where that was never called.
     */
    private static AdPreloader adPreloader = null;

    /**
     * In-memory copies of the stored counters. -1 means not yet read from AppSgPreferences;
     * shouldShowAd and recordShow load them and write them back.
     */
    private static long lastShowTimestamp = -1;
    private static int stepCount = -1;
    private static int lastShowDate = -1;
    private static int dailyShowCount = -1;

    private View adContainer;
    private View adLayout;
    private ImageView blurBg;
    private CoverImageView coverImage;
    private ImageView iconImage;
    private TextView nameText;
    private TextView descText;
    private TextView ctaText;

    // 负责Image Download的类
    BitmapLoader bitmapLoader;

    private HolaNativeAd nativeAd;
    private View progressView;
    long startTime;
    long showDuration;

    boolean finishOnResume = false;
    boolean paused = false;

    Handler handler = new SplashHandler(this);

    /**
     * 显示开屏Activity, 会做参数判断, 并非一定会显示. 这个方法只能再Activity中单独调用, 要在Fragment中调用,
     * 请借助占位Activity转调
     */
    public static boolean show(Activity context) {
        // Preloading runs on every call, even when nothing is shown. shouldShowAd also counts a
        // step on each call.
        initPreloaderIfNecessary(context);
        if (!shouldShowAd(context)) {
            return false;
        }

        // Either a preloaded native ad or a preloaded Fb ad is enough. With neither, the step
        // counted above still stays counted.
        if (!adPreloader.hasPreloadAd()) {
            boolean fbAvailable = FbPreloadManager.getInstance(context).hasFbPreloadAd();
            if (!fbAvailable) {
                return false;
            }
        }

        context.startActivityForResult(new Intent(context, SplashActivity.class), SPLASH_REQUEST_CODE);
        return true;
    }

    /**
     * Builds the preloader only on the first call, with ad and image preloading enabled. Every
     * call then asks both preloaders to preload if needed.
     */
    public static void initPreloaderIfNecessary(Context context) {
        if (adPreloader == null) {
            adPreloader = new AdPreloader(context, "splash");
            adPreloader.setPreloadEnable(true, true);
            adPreloader.setPreloadImage(true, true);
        }
        adPreloader.preloadIfNecessary();
        FbPreloadManager.getInstance(context).preloadFbIfNecessary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adPreloader is set by initPreloaderIfNecessary before this activity starts; a restarted
        // process has none, and the activity finishes. shouldShowAd runs here a second time, so
        // the step count rises again.
        if (!NetworkUtils.isNetworkConnected(this)) {
            finish();
            return;
        }

        if (shouldShowAd(this) == false) {
            finish();
            return;
        }

        // A null ad, because there is no preloader or no ad available, finishes the activity
        // before any layout or recording.
        nativeAd = adPreloader == null ? null : adPreloader.loadNativeAd(new SplashAdListener(this));
        if (nativeAd == null) {
            finish();
            return;
        }

        setContentView(R.layout.splash_layout);
        showDuration = AdConfigManager.loadAdConfig(this).getAdShowDuration(PLACEMENT, 5000);
        bitmapLoader = BitmapLoaderFactory.getBitmapLoader(this, AdSettings.getImagePath(this), this);
        initViews();
        bindAdContent();
        // Recording resets the step count and updates the daily count, so the gap and step tests
        // start again from this showing.
        recordShow(this);

        StatsReporter.reportUsage("D0D");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapLoaderFactory.stopBitmapLoader(bitmapLoader);
    }

    @Override
    public void onBackPressed() {
        // disallow
    }

    ////////////////////////Private Start///////////////////////////////////////////////////////////
    private void initViews() {
        adContainer = findViewById(R.id.ad_container);
        adLayout = findViewById(R.id.ad_layout);
        blurBg = (ImageView) findViewById(R.id.blur_bg);
        coverImage = (CoverImageView) findViewById(R.id.image);
        iconImage = (ImageView) findViewById(R.id.icon);
        nameText = (TextView) findViewById(R.id.name);
        descText = (TextView) findViewById(R.id.desc);
        ctaText = (TextView) findViewById(R.id.calltoaction);
        progressView = findViewById(R.id.progress);
        findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * Counts a step on every call, then allows a showing when the time since lastShowTimestamp
     * exceeds showGap or stepCount has reached step. A gap or step of 0 turns that test off. Even
     * then it refuses when max is 0 or today's count has already reached max; max defaults to 99 a
     * day.
     */
    private static boolean shouldShowAd(Context c) {

        if (lastShowTimestamp < 0) {
            lastShowTimestamp = AppSgPreferences
                    .getLastShowTimestamp(c, PLACEMENT, "00");
        }
        if (stepCount < 0) {
            stepCount = AppSgPreferences.getLastStep(c, PLACEMENT);
        }

        // The step is counted and stored before the network check, so offline calls also move
        // toward the step limit.
        stepCount++;

        AppSgPreferences.setLastStep(c, PLACEMENT, stepCount);

        boolean networkConnected = NetworkUtils.isNetworkAvailable(c);
        if (!networkConnected) {
            return false;
        }

        long showGap = AdConfigManager.loadAdConfig(c).getShowGap(PLACEMENT, 0);
        int step = (int) AdConfigManager.loadAdConfig(c).getStep(PLACEMENT, 5);

        // With no stored timestamp, one is set to now + delay - showGap, so the gap test first
        // passes after the delay, a day by default. Example: with showGap 1h and delay 24h, the
        // stored time is now+23h, and the gap exceeds 1h only after 24h.
        if (lastShowTimestamp <= 0) {
            lastShowTimestamp = System.currentTimeMillis()
                    + AdConfigManager.getInstance(c).getAdConfig(c).getDelay(PLACEMENT, DateUtils.DAY_IN_MILLIS)
                    - showGap;
            AppSgPreferences.setLastShowTimestamp(c,
                    PLACEMENT, "00", lastShowTimestamp);
        }

        // The >= 0 test stops a timestamp in the future, like the one set above, from passing the
        // gap test.
        if ((showGap != 0
                && System.currentTimeMillis() - lastShowTimestamp >= 0
                && System.currentTimeMillis() - lastShowTimestamp > showGap)
                || (step != 0 && stepCount >= step)) {

            long max = AdConfigManager.loadAdConfig(c).getMax(PLACEMENT, 99);
            if (max != 0) {
                if (lastShowDate < 0) {
                    lastShowDate = AppSgPreferences.getLastShowDate(c, PLACEMENT);
                }
                if (dailyShowCount < 0) {
                    dailyShowCount = AppSgPreferences.getLastCountInShowDate(c, PLACEMENT);
                }
                // The day carries its year, so the same day a year later is a new day.
                int today = getYearDay();
                // A different stored day means today's count has not begun, so the limit cannot
                // have been reached.
                boolean maxReachToday = (lastShowDate == today && dailyShowCount >= max);
                if (!maxReachToday) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getYearDay() {
        Time now = new Time();
        now.setToNow();
        // yearDay is 0-based and below 1000, so multiplying the year by 1000 keeps the days of
        // different years apart; day 40 adds 40.
        return now.year * 1000 + now.yearDay;
    }

    private void recordShow(Context c) {
        lastShowTimestamp = System.currentTimeMillis();
        stepCount = 0;
        AppSgPreferences
                .setLastShowTimestamp(c, PLACEMENT, "00", lastShowTimestamp);
        AppSgPreferences.setLastStep(c, PLACEMENT, stepCount);

        int today = getYearDay();
        // The same day adds one to the count; a new day restarts it at 1. The in-memory values
        // were loaded by the shouldShowAd call in onCreate, whose true result only comes after
        // both are read.
        if (today == lastShowDate) {
            ++dailyShowCount;
        } else {
            lastShowDate = today;
            dailyShowCount = 1;
        }
        AppSgPreferences.setLastShowDate(c, PLACEMENT, lastShowDate);
        AppSgPreferences.setLastCountInShowDate(c, PLACEMENT, dailyShowCount);

    }

    private void bindAdContent() {
        loadImage(coverImage, nativeAd.getCoverUrl(), true);
        loadImage(iconImage, nativeAd.getIconUrl(), false);

        nameText.setText(nativeAd.getTitle());
        descText.setText(nativeAd.getText());
        ctaText.setText(nativeAd.getCallToAction());

        // Only the call-to-action, cover and icon are registered as clickable; adContainer is
        // passed as the ad's view.
        List<View> clickers = new ArrayList<View>();
        clickers.add(ctaText);
        clickers.add(coverImage);
        clickers.add(iconImage);
        nativeAd.registerViewForInteraction(adContainer, clickers);
    }

    private void loadImage(ImageView imageView, String url, boolean cover) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.picture_placeholder));
        postImageRequest(new SplashRemoteImage(this, 0, null, handler, url, imageView, cover));
    }

    final void showBlurredCover(Bitmap coverBitmap, CoverImageView imageView) {
        // The blurred copy replaces the background only if the blur gave a valid bitmap. The cover
        // is shown either way.
        Bitmap blur = BitmapBlur.getBlurBitmapInScale(this, coverBitmap, false);
        if (BitmapUtils.isValidBitmap(blur)) {
            blurBg.setImageBitmap(blur);
        }

        imageView.setImageBitmap(coverBitmap, true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AlphaAnimations.playAlphaAnimation(adLayout, 0f, 1f, 300, null);
        AlphaAnimations.playAlphaAnimation(imageView, 0f, 1f, 300, null);

        // startTime is taken as the cover appears, and message 2 is queued on the handler 15 ms
        // later.
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(2, 15);
    }

    void updateProgressWidth(float progress) {
        int currentW = progressView.getLayoutParams().width;
        // The width only grows: it takes the larger of its current value and the given fraction of
        // the container's measured width. Progress 0.5 on a 1000 px container gives at least 500
        // px.
        progressView.getLayoutParams().width = Math.max(currentW, (int) (adContainer.getMeasuredWidth() * progress));
        progressView.requestLayout();
    }

    private void postImageRequest(ImageLoadRequest request) {
        // Requests run as tasks posted to the activity's handler, not started on the spot.
        handler.post(new SplashBitmapLoadTask(SplashActivity.this, request));
    }
    ////////////////////////Private End/////////////////////////////////////////////////////////////


    ////////////////////////Interface Start/////////////////////////////////////////////////////////
    @Override
    public void onLoaded(BitmapRequest request) {
    }

    @Override
    public void onFailure(BitmapRequest request) {
    }

    ////////////////////////Interface End/////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    /**
     * Image request holding its URL, target view and handler. On remote load it posts message 1
     * with itself to the handler, and its cache file name is the digest of the URL.
     */
    public static class ImageLoadRequest extends BitmapRequest {

        private String url;

        private int requestCode;

        private boolean lowQualityFlag;

        private ImageView imageView;

        private String cachedFileName = null;

        private View view;

        private Handler handler;

        public ImageLoadRequest(int requestCode, View view,
                                Handler handler, String url, ImageView imageView, boolean lowQualityFlag) {
            this.url = url;
            this.imageView = imageView;
            this.view = view;
            this.handler = handler;
            this.requestCode = requestCode;
            this.lowQualityFlag = lowQualityFlag;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void onRemoteLoaded() {
            // Message 1 carries this request as obj, so the handler gets the request back on its
            // own thread.
            Message.obtain(handler, 1, this).sendToTarget();
        }

        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public boolean getLowQualityFlag() {
            // always use original size
            return false;
        }

        @Override
        public String getFileName() {
            if (cachedFileName == null || cachedFileName.equals("")) {
                cachedFileName = hashUrl(getUrl());
            }
            return cachedFileName;
        }

        /**
         * Joins the image directory with the same digest that getFileName returns for this URL.
         */
        public static String getImageTargetPath(String url) {
            return AdSettings.getImagePath(App.getApp()) + "/" + hashUrl(url);
        }

        private static String hashUrl(String url) {
            return DigestHelper.digest(url);
        }
    }

}
