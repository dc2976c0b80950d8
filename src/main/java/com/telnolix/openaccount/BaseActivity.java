/*
 * Acts as the base for the app's screens. It keeps a static list of live activities, pushed in
 * onCreate and popped in onDestroy, which isActivityOpen and finishAll read. Pending transition
 * animations are copied from static fields into each new activity once, then cleared. Pause and
 * resume are reported to AVAnalytics. FeatureFlags.logEnabled marks the session: onStop clears it
 * when no process of the package is in the foreground, and the next resume outside the intro
 * screen sets it again. That resume opens the lock screen if a lock is enabled for the saved phone
 * and more than 60 seconds have passed.
 */
package com.telnolix.openaccount;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.core.FeatureFlags;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用基础界面类
 */
public class BaseActivity extends FragmentActivity {
	private int enterAnim;
	private int exitAnim;
	private int finishEnterAnim;
	private int finishExitAnim;

	/**
	 * Pending animation ids are read by the next activity created and then reset, so each value
	 * applies to a single activity.
	 */
	private static int nextEnterAnim;
	private static int nextExitAnim;
	private static int nextFinishEnterAnim;
	private static int nextFinishExitAnim;

	/**
	 * Live activities in creation order.
	 */
	private static LinkedList<Activity> activityStack = new LinkedList<Activity>();
	private static int visibleCount = 0;
	private static boolean skipExitCheck = true;

	private boolean stopped = false;
	// 最后一次退出时间
	private long lastStopTime = 0;

	/**
	 * Matches by simple class name, for example "AboutActivity", not by the full name.
	 */
	public static boolean isActivityOpen(String cls) {
		for (Activity a : activityStack)
			if (a.getClass().getSimpleName().equals(cls))
				return true;
		return false;
	}

	private synchronized static void pushActivity(Activity activity) {
		// Removing first keeps each activity in the list at most once and moves it to the end.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	private synchronized static void popActivity(Activity a) {
		activityStack.remove(a);
		if (activityStack.isEmpty()) {
			if (skipExitCheck) {
				a.getApplicationContext();
			} else {
				skipExitCheck = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushActivity(this);
		// The values are copied only if at least one of the pair is nonzero, otherwise the
		// instance fields keep zero.
		if (nextEnterAnim != 0 || nextExitAnim != 0) {
			enterAnim = nextEnterAnim;
			exitAnim = nextExitAnim;
		}

		if (nextFinishEnterAnim != 0 || nextFinishExitAnim != 0) {
			finishEnterAnim = nextFinishEnterAnim;
			finishExitAnim = nextFinishExitAnim;
		}

		// Cleared so that later activities do not reuse the same animations.
		resetPendingAnims();
	}

	private static void resetPendingAnims() {
		nextEnterAnim = 0;
		nextExitAnim = 0;

		nextFinishEnterAnim = 0;
		nextFinishExitAnim = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of the menu key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
		visibleCount--;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
		visibleCount++;

		String className = this.getComponentName().getClassName();
		// The intro screen is left out of the lock check.
		if (IntroActivity.class.getName().equals(className)) {
			// 解决初次启动时的 FeatureFlags.logEnabled 处理。
		} else {
			if (!FeatureFlags.logEnabled) {
				// The flag is set before the check, so later resumes in the same session skip it.
				FeatureFlags.logEnabled = true;
				AppConfig appConfig = AppConfig.getInstance(this);
				String phone = appConfig.getPhone();
				if (!TextUtils.isEmpty(phone) && AppUtils.isLockEnabled(this, phone)) {
					long timeout = 60 * 1000;
					long ct = System.currentTimeMillis();
					// lastStopTime belongs to this instance. With a stop at t, a resume at t+90s
					// opens the lock screen and a resume at t+30s does not. A fresh instance still
					// has 0, so the gap always exceeds the timeout.
					if (ct - lastStopTime > timeout) {
						Intent intent = new Intent(this, LockPwdActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("LOCK_TYPE", 0);
						startActivity(intent);
					}
				}

			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Applied once, then reset so that a second attach does not replay it.
		if (enterAnim != 0 || exitAnim != 0) {
			overridePendingTransition(enterAnim, exitAnim);
			enterAnim = 0;
			exitAnim = 0;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (finishEnterAnim != 0 || finishExitAnim != 0) {
			// Called after super.finish(), so it sets the animation for closing this screen.
			overridePendingTransition(finishEnterAnim, finishExitAnim);
			finishEnterAnim = 0;
			finishExitAnim = 0;
		}
	}

	@Override
	protected void onDestroy() {
		popActivity(this);
		super.onDestroy();
	}

	protected static void finishAll() {
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = activityStack.get(i);
			activity.finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopped = true;
		boolean isMainRunning = isAppInForeground();
		// Moving between the app's own screens keeps a process in the foreground, so the flag and
		// the stop time change only when the app goes to the background.
		if (!isMainRunning) {
			lastStopTime = System.currentTimeMillis();
			FeatureFlags.logEnabled = false;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public final boolean isStopped() {
		return stopped;
	}

	protected final void showToast(String string) {
		// Null or empty messages show nothing.
		if (!TextUtils.isEmpty(string))
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Determine if the application is in foreground.
	 * 
	 * @return True if a process of this package is in the foreground, false otherwise.
	 */
	private boolean isAppInForeground() {
		Context context = getApplicationContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String mainPackageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		// getRunningAppProcesses may return null; only the process named after the package counts.
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {

				if (appProcess.processName.equals(mainPackageName)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
