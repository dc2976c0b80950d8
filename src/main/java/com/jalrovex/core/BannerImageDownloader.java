package com.jalrovex.core;

import android.content.Context;

import com.jalrovex.cache.BannerCache;

import java.io.IOException;
import java.io.InputStream;

/** 广告图片Downloader
 */
public final class BannerImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

	public BannerImageDownloader(Context ctx) {
		super(ctx);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		// A null URI skips the prefix check and falls through to the default handler.
		if (imageUri != null && imageUri.startsWith("dbbanner://")) {
			return BannerCache.getInstance(context).openImage(imageUri, extra);
		} else {
			return super.getStreamFromOtherSource(imageUri, extra);
		}
	}
}
