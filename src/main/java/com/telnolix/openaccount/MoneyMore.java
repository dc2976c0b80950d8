/*
 * Application start-up that connects the AVOS cloud SDK for analytics, crash reports and push, and
 * configures the shared ImageLoader before any screen runs.
 */
package com.telnolix.openaccount;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.PushService;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jalrovex.core.BannerImageDownloader;

import java.io.File;

public class MoneyMore extends Application{
	
    @TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Both setups run in onCreate, so they are ready before any activity starts; ImageLoader
		// must be initialised before its first display call.
		initCloudServices();
		initImageLoader(this);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	private void initCloudServices() {
        AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        AVAnalytics.enableCrashReport( this, true );
        // Saves this device's installation record in the background; MoneyMoreCallback receives
        // the result.
        AVInstallation.getCurrentInstallation().saveInBackground(new MoneyMoreCallback(this));
        // Push messages without their own target open MainActivity.
        PushService.setDefaultPushCallback( this, MainActivity.class );

    }
	private static void initImageLoader(Context context) {
		// Cache directory named "MoneyMore/Cache", obtained from StorageUtils.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "MoneyMore/Cache");

		// Memory-cached images are capped at 480 by 800 pixels. Three loader threads run at
		// priority NORM_PRIORITY - 2, which is 3. The memory cache is frequency-limited to 2 MB
		// (2,097,152 bytes). LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)

				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BannerImageDownloader(context));
		ImageLoader.getInstance().init(config.build());
	}
}
