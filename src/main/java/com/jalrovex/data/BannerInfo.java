/*
 * Holds one banner's URL, bitmap and drawable, and can turn raw image bytes into a bitmap kept in
 * the Universal Image Loader memory cache. decodeAndCache decodes the bytes, then cacheBitmap
 * builds a key from the image type and the bitmap size. It puts the bitmap in the shared cache and
 * remembers the key, which getCacheKey exposes.
 */
package com.jalrovex.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.jalrovex.cache.BannerCache;

public final class BannerInfo {
    private Bitmap bannerImg;                       // banner图片
    private Drawable bannerDrawable;
    private String bannerUrl;                       // banner的url
    private int imageType;                          // 0: 不缓存
    /**
     * Null until a bitmap has been cached; each later successful cache call overwrites it.
     */
    private String cacheKey;

    public final String getCacheKey() {
        return cacheKey;
    }

    public final String getBannerUrl() {
        return bannerUrl;
    }

    public final void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public final Bitmap getBannerImg() {
        return bannerImg;
    }

    public final void setBannerImg(Bitmap bannerImg) {
        this.bannerImg = bannerImg;
    }

    /**
     * Returns false for null bytes. BitmapFactory also yields null for bytes it cannot decode, and
     * cacheBitmap then rejects them. The decoded bitmap is not stored in bannerImg.
     */
    public final boolean decodeAndCache(byte[] image) {
        if (null != image) {
            return cacheBitmap(BitmapFactory.decodeByteArray(image, 0, image.length, null));
        }

        return false;
    }

    private boolean cacheBitmap(Bitmap bmp) {
        boolean isSuccess = false;
        if (0 != imageType && null != bmp) {
            ImageSize size = new ImageSize(bmp.getWidth(), bmp.getHeight());
            // The key joins the query from BannerCache with the bitmap's width and height. A 720
            // by 300 bitmap and a 360 by 150 bitmap of the same type therefore get different keys.
            cacheKey = MemoryCacheUtils.generateKey(BannerCache.buildImageQuery(imageType), size);
            ImageLoader.getInstance().getMemoryCache().put(cacheKey, bmp);
            isSuccess = true;
        }

        return isSuccess;
    }

    public final void setBannerDrawable(Drawable bannerDrawable) {
        this.bannerDrawable = bannerDrawable;
    }

    public final void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public final Drawable getBannerDrawable() {
        return bannerDrawable;
    }

    /**
     * Leaves out the drawable, image type and cache key.
     */
    @Override
    public final String toString() {
        return "BannerInfo [bannerUrl=" + bannerUrl + ", bannerImg=" + bannerImg + "]";
    }
}
