package com.telnolix.openaccount;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.UpdateInfo;
import com.jalrovex.ui.PopTextDialog;

/**
 * "更多" of the user center: about, check for an update (the upgrade info the startup request
 * stored), and log out.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText("更多");
        View back = findViewById(R.id.header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
        findViewById(R.id.settings_update).setOnClickListener(this);
        ((TextView) findViewById(R.id.settings_version)).setText(AppUtils.getVersionName(this));
        View logout = findViewById(R.id.settings_logout);
        AppConfig.getInstance(this);
        // Only a logged-in user can log out.
        logout.setVisibility(TextUtils.isEmpty(AppConfig.getAccessToken()) ? View.GONE : View.VISIBLE);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.settings_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.settings_update:
                checkUpdate();
                break;
            case R.id.settings_logout:
                AppConfig.clearAuth();
                // The main screen goes back to its first tab.
                sendBroadcast(new Intent("Constants.MSG_EXIT"));
                finish();
                break;
        }
    }

    /**
     * Offers the stored upgrade when its version is above the installed one, as the main screen
     * does, but on every tap.
     */
    private void checkUpdate() {
        SharedPreferences prefs = getSharedPreferences("AppStartInfo", MODE_PRIVATE);
        String url = prefs.getString("APP_UPGRADE_URL", "");
        String content = prefs.getString("APP_UPGRADE_CONTENT", "");
        if (prefs.getInt("APP_UPGRADE_VERSION", 0) <= AppUtils.getVersionCode(this) || TextUtils.isEmpty(url)) {
            showToast("已是最新版本");
            return;
        }
        UpdateInfo info = new UpdateInfo();
        info.setDownloadUrl(url);
        PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
        builder.setTitle("版本更新");
        builder.setMessage(content.replace(';', '\n'));
        builder.setPositiveButton(getString(R.string.confirm), new SettingsConfirmListener(this, info));
        builder.setNegativeButton(R.string.cancel, new SettingsCancelListener(this));
        builder.create().show();
    }

    final void downloadUpdate(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.no_activity_found_download));
        }
    }

    /**
     * SettingsHandler's error path. Nothing here runs in the background, so there is no progress
     * to hide.
     */
    final void hideProgress() {
    }

    /**
     * SettingsHandler's success path: the stored upgrade info is checked again.
     */
    final void onRequestSuccess() {
        checkUpdate();
    }
}
