/*
 * Shows the lock-pattern screen for the stored phone number, loading its remaining tries and the
 * user's photo. Each finished pattern goes to LockPwdCompleteListener. LOCK_TYPE from the intent
 * sets the mode: 1 hides the forgot-password link, 0 sends Back to the home screen, and other
 * values keep the defaults.
 */
package com.telnolix.openaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.ui.LockPassWordView;
import com.jalrovex.ui.RoundImageView;

public class LockPwdActivity extends Activity implements View.OnClickListener{
	
	int lockType;
	LockPassWordView lockPwdView;
	TextView tipView;
	/**
	 * The value 5 stands only until onCreate replaces it with the stored count for the phone.
	 */
	int remainingTries = 5;
	private View forgetView;
	String inputPwd,phone;
	private RoundImageView photoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockpwd);
		lockType = getIntent().getIntExtra("LOCK_TYPE", 0);
		// phone comes from getPhone() and is the key for the remaining-tries lookup.
		phone = AppConfig.getInstance(this).getPhone();
		remainingTries = AppUtils.getRemainingTries(this,phone);
		lockPwdView = (LockPassWordView) findViewById(R.id.lock_pwd_view);
		lockPwdView.setOnCompleteListener(new LockPwdCompleteListener(LockPwdActivity.this));
		photoView = (RoundImageView) findViewById(R.id.lock_photo);
		String photo=AppConfig.getInstance(this).getUserPhoto();
		if(!TextUtils.isEmpty(photo)){
			loadPhoto(photoView, photo);
		}
		tipView = (TextView) findViewById(R.id.rest_lock_tip);
		forgetView =findViewById(R.id.forget_lock_pwd);
		forgetView.setOnClickListener(this);
		switch (lockType) {
		case 1:
			forgetView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the entered pattern and restores the first prompt.
	 */
	final void resetInput(){
		inputPwd="";
		tipView.setText(R.string.lock_pwd_firsttip);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// NEW_TASK is set before the clicked view is known, and only the forgot-password case uses
		// this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (view.getId()) {
		case R.id.forget_lock_pwd:
			intent.setClass(this, LoginActivity.class);
			// Opens login with LOCK_TYPE 2 and closes this lock screen.
			intent.putExtra("LOCK_TYPE", 2);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In type 0, Back goes to the home screen instead of closing, so the lock screen stays
		// under it; other types handle Back normally.
		if (keyCode == KeyEvent.KEYCODE_BACK &&lockType==0) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void loadPhoto(ImageView headimg,String url) {
		// Shows the default photo while loading, caches in memory and on disk, and decodes as
		// RGB_565, which uses 2 bytes per pixel and no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.photo_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(
				AppUtils.getImageUrl(this,url),
				headimg, options);
	}
}
