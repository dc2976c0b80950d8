/*
 * Splash screen that shows a start image fading in, asks a background startup request for fresh
 * info when the network is up, and later moves on to the next screen. onCreate reads the first-run
 * flag and the account phone, and queues message 1001 on the IntroHandler for three seconds later.
 * It then shows the image and starts the request, which reports back through the same handler.
 * openNextScreen picks the main screen or the lock screen from the account's lock settings and
 * finishes this activity.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalrovex.net.StartupInfoRequest;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.core.FeatureFlags;

import java.io.File;

public class IntroActivity extends BaseActivity{

	/**
	 * Read from "userintroinfo_01" in onCreate; it defaults to true when that key has never been
	 * written.
	 */
	boolean firstRun = true;
	private SharedPreferences introPrefs;
	SharedPreferences.Editor introEditor;
	IntroFragment introFragment;
	View rootView;
	private String accountName;
	private SharedPreferences appStartPrefs;
	private SharedPreferences.Editor appStartEditor;
	private StartupInfoRequest startupRequest;

	/**
	 * Created at construction, before onCreate, so it exists when onCreate queues the delayed
	 * message and when it is handed to the startup request.
	 */
	private Handler handler = new IntroHandler(this);

	final void openNextScreen()
	{
		Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// An empty account name goes straight to the main screen without the lock setting being
		// consulted.
		if(TextUtils.isEmpty(accountName)||!AppUtils.isLockEnabled(IntroActivity.this, accountName))
		{
			intent.setClass(IntroActivity.this, MainActivity.class);

		}else{
			intent.setClass(IntroActivity.this, LockPwdActivity.class);
			String lockPwd = AppUtils.getLockPwd(this, accountName);
			// LOCK_TYPE is 2 when no lock password is stored for the account and 0 when one is.
			if(TextUtils.isEmpty(lockPwd))
			{
				intent.putExtra("LOCK_TYPE", 2);	
			}else{
				intent.putExtra("LOCK_TYPE", 0);	
			}
		}
		startActivity(intent);
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		rootView = findViewById(R.id.intro_main);

		introPrefs = getSharedPreferences("userintroinfo", Context.MODE_PRIVATE);
		introEditor = introPrefs.edit();
		firstRun = introPrefs.getBoolean("userintroinfo_01", true);				
		
		AppConfig.getInstance(this);
		accountName = AppConfig.getPhone();
		
        handler.sendEmptyMessageDelayed(1001, 3000);
        FeatureFlags.logEnabled = true;

        showStartImage();
        checkForUpdate();
	}


	private void showStartImage()
	{
		appStartPrefs = getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
		appStartEditor = appStartPrefs.edit();
		ImageView startImgView = (ImageView)findViewById(R.id.start_image);
		int imgver = appStartPrefs.getInt("image_version", 0);
		// A stored image version above 19 makes the start image in the app's files directory the
		// first choice; a missing or undecodable file gives a null bitmap, and the bundled image
		// is used instead.
		if(imgver > 19){
			String image = this.getFilesDir()+File.separator+"startimg.png";

			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),image);
			if(bitmapDrawable.getBitmap() != null)
			{
				startImgView.setImageDrawable(bitmapDrawable);
			}else
			{
				startImgView.setImageResource(R.drawable.intropage);
			}

		}
		else{
			startImgView.setImageResource(R.drawable.intropage);
		}

		// The keyframes 0, 0, 1 keep the image transparent for about the first half second and
		// fade it in over the rest.
		com.nineoldandroids.animation.ObjectAnimator.ofFloat(startImgView, "alpha", 0.0f, 0.0f, 1.0f).setDuration(1000).start();
	}

	private void checkForUpdate() {
		boolean availableNet = AppUtils.isNetworkAvailable(this);
		startUpdate(availableNet);
	}

	private void startUpdate(boolean availableNet) {
		if (availableNet) {
			boolean loading = StartupInfoRequest.isLoading();
			// The startup request runs only when none is loading yet.
			if (!loading) {
				this.startupRequest = new StartupInfoRequest(this, handler);
				this.startupRequest.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
