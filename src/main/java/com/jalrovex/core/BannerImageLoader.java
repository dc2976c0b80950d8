package com.jalrovex.core;

import android.content.Context;

import com.jalrovex.cache.BannerCache;

import java.io.IOException;
import java.io.InputStream;

/** 广告图片Loader
 */
public final class BannerImageLoader extends com.f.a.b.d.a_2 {

	public BannerImageLoader(Context ctx) {
		super(ctx, (byte) 0);
	}

	@Override
	protected InputStream a_(String imageUri, Object extra) throws IOException {
		if (imageUri != null && imageUri.startsWith("dbbanner://")) {
			return BannerCache.getInstance(a).openImage(imageUri, extra);
		} else {
			return super.a_(imageUri, extra);
		}
	}
}
