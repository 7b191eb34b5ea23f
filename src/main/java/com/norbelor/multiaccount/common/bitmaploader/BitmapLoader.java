/*
 * Loads bitmaps for BitmapRequest objects, first from the request's cached getter or a cache file,
 * then from its real getter or the network, and reports results through a LoadCallback.
 * Asynchronous requests go through the Handler on this HandlerThread: message 1 starts or queues a
 * load, and message 2 arrives when a LoadRunnable worker thread has finished. At most three URLs
 * load at once. Further distinct URLs wait in pendingByUrl, and repeat requests for a URL already
 * loading or pending wait in waitersByUrl and share its bitmap. The maps are shared with cancel
 * and guarded by lock, while the static FileDownloader merges downloads to the same file across
 * all loaders.
 */
package com.norbelor.multiaccount.common.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norbelor.multiaccount.util.BitmapUtils;
import com.norbelor.multiaccount.util.HttpClient;
import com.norbelor.multiaccount.util.ScreenUtils;
import com.norbelor.multiaccount.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Requests that arrive before the looper runs are held in pendingRequests and replayed by
 * onLooperPrepared, so start may be called after the first loadBitmapAsync.
 */
public class BitmapLoader extends HandlerThread implements Handler.Callback {
    private static final String TAG = "Launcher.BitmapLoader";

    /**
     * Null until onLooperPrepared runs; callers test it and fall back to pendingRequests under
     * lock.
     */
    public Handler handler;

    /**
     * Called on this loader thread while lock is held; when it is null, results still land in
     * request.bitmap but no one is told.
     */
    private LoadCallback callback;
    /**
     * Default cache directory for requests without a custom cache path; isFileExists reports false
     * when this is null or empty and no custom path is given.
     */
    private String localCacheDir;
    private final Context context;

    /**
     * Requests made before the looper exists. Guarded by lock, as are the three maps below.
     */
    private final ArrayList<BitmapRequest> pendingRequests = new ArrayList<BitmapRequest>();
    /**
     * URLs waiting for one of the three load slots; insertion order lets dispatchNextWaiting take
     * the oldest first.
     */
    private final Map<String, BitmapRequest> pendingByUrl = new LinkedHashMap<String, BitmapRequest>();
    /**
     * URLs with a worker thread running; its size is the number of busy slots.
     */
    private final Map<String, BitmapRequest> loadingByUrl = new LinkedHashMap<String, BitmapRequest>();
    /**
     * Extra requests for a URL already loading or pending, served with that URL's result when it
     * completes.
     */
    private final Map<String, ArrayList<BitmapRequest>> waitersByUrl = new HashMap<String, ArrayList<BitmapRequest>>();
    private final Object lock = new Object();

    public interface LoadCallback {
        public void onLoaded(BitmapRequest request);

        public void onFailure(BitmapRequest request);
    }

    public BitmapLoader(Context context) {
        super(TAG);
        this.context = context;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (lock) {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
                if (pendingRequests != null && pendingRequests.size() > 0) {
                    for (BitmapRequest bitmapRequest : pendingRequests) {
                        sendMessage(1, bitmapRequest);
                    }
                    pendingRequests.clear();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        BitmapRequest request = (BitmapRequest) msg.obj;
        // The maps are shared with cancel, which runs on the caller's thread.
        synchronized (lock) {
            switch (msg.what) {
            case 1: // 加载图片
                if (request != null) {
                    // A second request for a URL already loading starts no thread; it waits for
                    // the first.
                    if (!loadingByUrl.containsKey(request.getUrl())) {
                        enqueueLoad(request);
                    } else {
                        addWaiter(request.getUrl(), request);
                    }
                }
                break;
            case 2: // 异步加载完成
                if (request != null) {
                    // Waiters are taken out before the callbacks so each list is served once; a
                    // failed load fails every waiter too.
                    List<BitmapRequest> waiters = removeWaiters(request.getUrl());
                    if (BitmapUtils.isValidBitmap(request.bitmap)) {
                        request.onRemoteLoaded();
                        if (callback != null) {
                            callback.onLoaded(request);
                        }
                        if (waiters != null) {
                            for (BitmapRequest waiter : waiters) {
                                // Waiters share the one decoded bitmap object instead of decoding
                                // again.
                                waiter.bitmap = request.bitmap;
                                waiter.onRemoteLoaded();
                                if (callback != null) {
                                    callback.onLoaded(waiter);
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(request);
                        }
                        if (waiters != null) {
                            for (BitmapRequest waiter : waiters) {
                                if (callback != null) {
                                    callback.onFailure(waiter);
                                }
                            }
                        }
                    }
                    try {
                        // The slot is freed here so the message 1 sent by dispatchNextWaiting
                        // finds room below the cap.
                        loadingByUrl.remove(request.getUrl());
                    } catch (Throwable e) {}
                    if (waiters != null) {
                        waiters.clear();
                    }
                    // Each completion restarts at most one pending URL, which keeps running loads
                    // at three or fewer.
                    dispatchNextWaiting(request);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Returns the request with its bitmap set when a cache source gives a valid bitmap; otherwise
     * returns null at once and the result comes later through the callback.
     */
    public BitmapRequest loadBitmap(BitmapRequest request) {
        BitmapRequest result = loadBitmapFromCache(request);
        if (result == null) {
            loadBitmapAsync(request);
        }
        return result;
    }

    /**
     * Runs the whole source chain, network included, on the calling thread without the slot cap or
     * waiter list; the result is in request.bitmap, null on failure.
     */
    public BitmapRequest loadBitmapSync(BitmapRequest request) {
        return loadBitmapInternal(request);
    }

    /**
     * Always returns null. The unlocked check covers the usual case; the locked recheck closes the
     * window where onLooperPrepared sets the handler between the test and the add.
     */
    public BitmapRequest loadBitmapAsync(BitmapRequest request) {
        if (handler != null) {
            sendMessage(1, request);
        } else {
            synchronized (lock) {
                if (handler == null) {
                    pendingRequests.add(request);
                } else {
                    sendMessage(1, request);
                }
            }
        }
        return null;
    }

    /**
     * Tries the custom cached getter, then the decoded cache file; returns null when neither gives
     * a valid bitmap, leaving request.bitmap as it was.
     */
    public BitmapRequest loadBitmapFromCache(BitmapRequest request) {
        if (request.getCustomCachedGetter() != null) {
            Bitmap bitmap = request.getCustomCachedGetter().getBitmap();
            if (BitmapUtils.isValidBitmap(bitmap)) {
                request.bitmap = bitmap;
                return request;
            }
        }

        if (isFileExists(request)) {
            Bitmap bitmap = decodeWithRetry(request);
            if (BitmapUtils.isValidBitmap(bitmap)) {
                request.bitmap = bitmap;
                return request;
            }
        }
        return null;
    }

    /**
     * Drops queued start messages and all early, pending, loading and waiting records, and reports
     * whether any held something. Message 2 is not removed, so a worker already running still
     * posts its result and the callback still fires for it.
     */
    public boolean cancel() {
        boolean canceled = false;
        if (handler != null) {
            canceled = handler.hasMessages(1);
            handler.removeMessages(1);
        } else {
            synchronized (lock) {
                if (handler != null) {
                    canceled = handler.hasMessages(1);
                    handler.removeMessages(1);
                } else {
                    canceled = pendingRequests.isEmpty() ? false : true;
                    pendingRequests.clear();
                }
            }
        }
        synchronized (lock) {
            // Each step ORs in whether that map had entries, so canceled ends true if any source
            // held something.
            canceled = waitersByUrl.isEmpty() && !canceled ? false : true;
            waitersByUrl.clear();
            canceled = pendingByUrl.isEmpty() && !canceled ? false : true;
            try {
                pendingByUrl.clear();
            } catch (Throwable e) {}
            canceled = loadingByUrl.isEmpty() && !canceled ? false : true;
            try {
                loadingByUrl.clear();
            } catch (Throwable e) {}
        }
        return canceled;
    }

    public void setBitmapLoadedCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setLocalCacheDir(String localCacheDir) {
        this.localCacheDir = localCacheDir;
    }

    /**
     * Needs handler to be set; it is reached only after onLooperPrepared or from worker threads
     * started by handleMessage.
     */
    void sendMessage(int msgtype, BitmapRequest request) {
        Message msg = handler.obtainMessage();
        msg.obj = request;
        msg.what = msgtype;
        msg.sendToTarget();
    }

    /**
     * Sources in order: cache, custom real getter, then the URL. Always returns the same request
     * object, with request.bitmap holding the result or null.
     */
    BitmapRequest loadBitmapInternal(BitmapRequest request) {
        BitmapRequest result = loadBitmapFromCache(request);
        if (result != null) {
            return result;
        }

        if (request.getCustomRealGetter() != null) {
            Bitmap bitmap = request.getCustomRealGetter().getBitmap();
            if (BitmapUtils.isValidBitmap(bitmap)) {
                request.bitmap = bitmap;
                return request;
            }
        }

        String url = request.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // Without external storage the bitmap comes straight from the response with no file;
            // with it, the image is saved to the cache file so later cache lookups find it.
            if (!StorageUtils.isSdCardMounted()) {
                HttpClient client = new HttpClient(context);
                request.bitmap = client.get(url, null, request.getLowQualityFlag(),
                        request.getImageLengthLimit());
            } else {
                // The download lands in the _temp file and is renamed to the cache file only when
                // the client reports success.
                boolean downloaded = downloader.downloadToFile(context, url, getCacheFile(request, true),
                        getCacheFile(request, false), request.getImageLengthLimit());
                request.bitmap = downloaded ? decodeWithRetry(request) : null;
            }
        } else {
            request.bitmap = null;
        }
        return request;
    }

    private void enqueueLoad(BitmapRequest request) {
        // Three is the cap on worker threads. Over it, the first request for a URL goes to
        // pendingByUrl and later ones become waiters: with a, b and c loading, d is queued, and a
        // second d waits to share its result.
        if (loadingByUrl.size() >= 3) {
            if (!pendingByUrl.containsKey(request.getUrl())) {
                pendingByUrl.put(request.getUrl(), request);
            } else {
                addWaiter(request.getUrl(), request);
            }
        } else {
            loadingByUrl.put(request.getUrl(), request);
            // Each load gets a new thread; LoadRunnable posts message 2 when done.
            new Thread(new LoadRunnable(this, request)).start();
        }
    }

    private void dispatchNextWaiting(BitmapRequest request) {
        // Takes only the oldest pending entry, removes it and resends it as message 1 so it passes
        // through enqueueLoad again.
        try {
            if (pendingByUrl.size() > 0) {
                Iterator<Map.Entry<String, BitmapRequest>> iter = pendingByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, BitmapRequest> entry = iter.next();
                    String key = entry.getKey();
                    sendMessage(1, pendingByUrl.remove(key));
                    break;
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "Exception in bitmapAsyncLoaded", e);
        }
    }

    /**
     * A file counts only when a directory is known, from the custom path or localCacheDir, and the
     * file name, taken from the URL digest when unset, is non-empty.
     */
    public boolean isFileExists(BitmapRequest request) {
        if (TextUtils.isEmpty(request.getCustomCachePath())) {
            if (localCacheDir == null || "".equals(localCacheDir)) {
                return false;
            }
        }
        String fileName = request.getFileName();
        if (fileName != null && !"".equals(fileName)) {
            return getCacheFile(request, false).exists();
        }
        return false;
    }

    /**
     * After an OutOfMemoryError, handleOutOfMemory runs and the decode is tried once more; a
     * second failure returns null instead of throwing.
     */
    private Bitmap decodeWithRetry(BitmapRequest request) {
        try {
            return decodeBitmap(request);
        } catch (OutOfMemoryError e) {
            try {
                BitmapUtils.handleOutOfMemory();
                return decodeBitmap(request);
            } catch (OutOfMemoryError e2) {
                BitmapUtils.handleOutOfMemory();
                return null;
            }
        }
    }

    /**
     * Decodes bounded by width and height, scaled to a fraction of screen width, or at full size
     * with an optional density.
     */
    private Bitmap decodeBitmap(BitmapRequest request) {
        if (request.shouldScaleBitmap()) {
            if (request.getBitmapHeight() > 0) {
                return BitmapUtils.decodeFileToBitmapInBound(getCacheFile(request, false),
                        request.getBitmapWidth(), request.getBitmapHeight(),
                        request.getLowQualityFlag(), request.shouldFillBounds());
            } else {
                // With only a width, its ratio to screen width sets the scale: width 360 on a
                // 1080-pixel screen gives 0.333.
                return BitmapUtils.decodeFileToBitmapJustScreenWidth(context, getCacheFile(request, false)
                        .getPath(), request.getBitmapWidth() * 1f / ScreenUtils.getScreenWidth(context),
                        true);
            }
        } else {
            // A negative density, the default, picks the plain decode.
            return request.getBitmapInDensity() >= 0 ? BitmapUtils.decodeFile(getCacheFile(request, false)
                    .getPath(), request.getLowQualityFlag(), request.getBitmapInDensity()) : BitmapUtils
                    .decodeFile(getCacheFile(request, false).getPath(), request.getLowQualityFlag());
        }
    }

    /**
     * A custom path wins over localCacheDir; the temp variant adds _temp, so file name abc gives
     * abc_temp beside abc.
     */
    private File getCacheFile(BitmapRequest request, boolean isTemp) {
        return !TextUtils.isEmpty(request.getCustomCachePath()) ? new File(request.getCustomCachePath(),
                request.getFileName() + (isTemp ? "_temp" : "")) : new File(localCacheDir, request
                .getFileName() + (isTemp ? "_temp" : ""));
    }

    private void addWaiter(String url, BitmapRequest request) {
        ArrayList<BitmapRequest> waiters = waitersByUrl.get(url);
        if (waiters == null) {
            waiters = new ArrayList<BitmapRequest>();
            waitersByUrl.put(url, waiters);
        }
        waiters.add(request);
    }

    /**
     * Removing the list means a URL's waiters are served once.
     */
    private ArrayList<BitmapRequest> removeWaiters(String url) {
        return waitersByUrl.remove(url);
    }

    /**
     * Static, so concurrent downloads of the same URL to the same file are merged across every
     * BitmapLoader.
     */
    private static final FileDownloader downloader = new FileDownloader();

    /**
     * The count-one latch blocks the callers that arrive during a download; success is volatile
     * because the downloading thread writes it and they read it.
     */
    private static class LoadLatch {
        CountDownLatch latch;
        volatile boolean success;

        public LoadLatch() {
            latch = new CountDownLatch(1);
        }
    }

    private static class FileDownloader {
        HashMap<String, LoadLatch> inFlight = new HashMap<String, LoadLatch>();

        /**
         * The first caller for a URL plus cache path registers a latch and downloads; callers
         * arriving meanwhile wait on it and return its success without downloading. The key is
         * removed before countDown, so a later call starts a fresh download.
         */
        boolean downloadToFile(Context context, String url, File tempFile, File cacheFile, int imagelimit) {
            LoadLatch latch;
            LoadLatch own = null;
            String key = url + (cacheFile == null ? "" : cacheFile.getAbsolutePath());
            synchronized (inFlight) {
                latch = inFlight.get(key);
                if (latch == null) {
                    own = new LoadLatch();
                    inFlight.put(key, own);
                }
            }

            if (latch == null) {
                try {
                    latch = own;
                    HttpClient client = new HttpClient(context);
                    latch.success = client.get(url, null, tempFile, imagelimit);
                    if (latch.success && tempFile != null && tempFile.exists()) {
                        tempFile.renameTo(cacheFile);
                    }
                } catch (Throwable e) {
                    // An exception reports false to this caller; finally still releases the
                    // waiters, who read success as it stands.
                    return false;
                } finally {
                    if (latch != null) {
                        synchronized (inFlight) {
                            inFlight.remove(key);
                        }
                        latch.latch.countDown();
                    }
                }
                return latch.success;
            } else {
                try {
                    // If interrupted, returns success as it stands, which may be before the
                    // download ends.
                    latch.latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return latch.success;
                }
            }
            return latch.success;
        }
    }
}
