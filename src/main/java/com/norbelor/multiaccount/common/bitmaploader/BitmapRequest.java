/*
 * Describes one image to load and receives the result in its public bitmap field. Subclasses give
 * the URL and may override the cache path, custom getters, density, size limit and onRemoteLoaded;
 * BitmapLoader reads these to pick the source, the cache file and the decode mode.
 */
package com.norbelor.multiaccount.common.bitmaploader;

import android.graphics.Bitmap;

import com.norbelor.multiaccount.util.DigestHelper;

public abstract class BitmapRequest {

    /**
     * Null or empty means the name is derived from the URL digest on first use and then stored.
     */
    private String fileName = null;

    private boolean lowQuality = true;

    /**
     * -1 means unset; a width above 0 turns on scaled decoding, and a height above 0 also bounds
     * it.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;
    // 按边界解码时是否填满边界
    private boolean fillBounds = true;

    public Bitmap bitmap;

    public BitmapRequest() {
    }

    public BitmapRequest(String fileName, boolean lowQuality) {
        this.fileName = fileName;
        this.lowQuality = lowQuality;
    }

    public void setBitmapBound(int bitmapWidth, int bitmapHeight) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    public void setShouldFillBounds(boolean fillBounds) {
        this.fillBounds = fillBounds;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public boolean shouldScaleBitmap() {
        return bitmapWidth > 0;
    }

    public boolean shouldFillBounds() {
        return fillBounds;
    }

    public abstract String getUrl();

    /**
     * Negative means decode with no target density.
     */
    public int getBitmapInDensity() {
        return -1;
    }

    public String getFileName() {
        if (fileName == null || fileName.equals(""))
            fileName = getFileName(getUrl());
        return fileName;
    }

    public static String getFileName(String url) {
        return DigestHelper.digest(url);
    }

    /**
     * 获取自定义缓存目录
     * 
     * @return NULL表示使用默认的缓存目录
     */
    public String getCustomCachePath() {
        return null;
    }

    /**
     * 是否加载低质量图片
     */
    public boolean getLowQualityFlag() {
        return lowQuality;
    }

    /**
     * 在异步加载图片成功后被调用，不在主线程调用
     */
    public void onRemoteLoaded() {

    }

    /**
     * 需要自定义缓存时可以在此设置缓存图片获取方式
     */
    public BitmapGetter getCustomCachedGetter() {
        return null;
    }

    /**
     * 自定义的真实的图片获取方式
     */
    public BitmapGetter getCustomRealGetter() {
        return null;
    }

    public interface BitmapGetter {
        Bitmap getBitmap();
    }

    /**
     * Passed as the length limit to HttpClient and the file downloader.
     */
    public int getImageLengthLimit() {
        return -1;
    }

}
