/*
 * Main screen with four tabs in a TabHost; tabs 2 and 3 need a stored phone number and otherwise
 * send the user to LoginActivity. updateTabs repaints labels, icons and unread dots from per-tab
 * flags in this activity's preferences. It also tells the tab fragments which one became visible
 * and records the accepted selection in currentTab. On each resume, checkUpdate reads upgrade data
 * from the "AppStartInfo" preferences and may show an upgrade dialog, then skips the check while
 * the formatted current time still matches the stored one. A receiver handles exit and
 * password-change broadcasts. Back must be pressed twice within two seconds to leave.
 */
package com.telnolix.openaccount;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.jalrovex.adapter.ViewCache;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.UpgradeInfo;
import com.jalrovex.ui.PopTextDialog;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Implemented by the tab fragments; updateTabs casts them to this type, calling
     * setActive(false) on the tab left and setActive(true) on the tab shown.
     */
    public interface VisibilityListener {
        void setActive(boolean active);
    }

    TabHost tabHost;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private int localVersionCode;

    private PopTextDialog upgradeDialog;
    private PopTextDialog noticeDialog;

    /**
     * One inflated indicator view per tab, in tab order; updateTabs finds the label, icon and dot
     * inside each one.
     */
    private View[] tabViews = new View[4];

    /**
     * For each tab, index 0 holds the selected icon and index 1 the normal one.
     */
    final int[][] tabIcons = {
            {R.drawable.tab_home_sel, R.drawable.tab_home_nor},
            {R.drawable.tab_products_sel, R.drawable.tab_products_nor},
            {R.drawable.tab_property_sel, R.drawable.tab_property_nor},
            {R.drawable.tab_usercenter_sel, R.drawable.tab_usercenter_nor}
    };

    /**
     * Index of the tab last accepted by updateTabs; used to revert a refused switch and to find
     * the fragment to deactivate.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stored once; checkUpdate uses it as the default upgrade version, so with no stored
        // version no dialog appears.
        localVersionCode = AppUtils.getVersionCode(MainActivity.this);
        initTabs();
        registerMessageReceiver();

        AVAnalytics.trackAppOpened(getIntent());
        AVObject testObject = new AVObject("TestObject");
        testObject.put("foo", "bar");
        testObject.saveInBackground();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra the current tab stays selected, so only intents that carry it switch
        // tabs, such as MIntentService's notification with 0.
        int go2FragmentId = intent.getIntExtra(
                "FLAG_FRAGMENT_ID", this.tabHost.getCurrentTab());
        tabHost.setCurrentTab(go2FragmentId);
    }

    private void registerMessageReceiver() {
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("Constants.MSG_EXIT");
        filter_dynamic.addAction("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        // messageReceiver is set by a field initialiser, so it already exists here even though it
        // is declared at the end of the class.
        registerReceiver(messageReceiver, filter_dynamic);
    }

    private void initTabs() {
        // prefs and its editor are kept for checkUpdate, which runs in onResume after onCreate.
        prefs = getSharedPreferences("AppStartInfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The three arrays match by index: tab i gets tag i, title i and content view i.
        String[] tabTag = new String[]{"tagMain", "tagProducts", "tagProperty", "tagUserCenter"};
        String[] titles = new String[]{"首页", "理财产品", "资产", "个人中心"};
        int[] ids = new int[]{R.id.fragment_main, R.id.fragment_products, R.id.fragment_property, R.id.fragment_usercenter};

        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // setup must run before addTab on a TabHost that is looked up by id.
        tabHost.setup();

        for (int i = 0; i < 4; i++) {
            this.tabViews[i] = this.getLayoutInflater().inflate(
                    R.layout.tab_menu, null);
            TextView tabText = (TextView) ViewCache.findViewCached(
                    this.tabViews[i], R.id.tab_label);


            tabText.setText(titles[i]);
            tabHost.addTab(tabHost
                    .newTabSpec(tabTag[i])
                    .setIndicator(tabViews[i])
                    .setContent(ids[i]));

        }
        tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
        tabHost.setCurrentTab(0);
        // updateTabs is called directly so that the starting colours, icons and dots are drawn
        // even if selecting the tab already shown reports no change.
        updateTabs(tabHost.getCurrentTab());
    }

    private void clearTabMessage(int tabId) {
        // Uses this activity's own preferences, not "AppStartInfo", with one key per tab such as
        // "TAB_HASMSG_2".
        getPreferences(MODE_PRIVATE)
                .edit()
                .putBoolean(
                        "TAB_HASMSG_" + tabId,
                        false).commit();
    }

    /**
     * Missing keys read as false, so a tab shows a dot only after something stores true for it.
     */
    private boolean[] loadTabMessages() {
        boolean[] res = new boolean[4];
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        for (int i = 0; i < 4; i++) {
            boolean hasMsg = preferences.getBoolean(
                    "TAB_HASMSG_" + i, false);
            res[i] = hasMsg;
        }
        return res;
    }

    final void updateTabs(int tag) {
        // tabs after the second one require a logged-in user
        if (tag > 1) {
            AppConfig.getInstance(this);
            if (TextUtils.isEmpty(AppConfig.getPhone())) {
                // Opening login and reselecting the previous tab refuses the switch, and
                // currentTab stays unchanged. For example, tapping tab 3 from tab 0 with no phone
                // stored opens login and keeps tab 0 shown.
                gotoLogin();
                this.tabHost.setCurrentTab(this.currentTab);
                return;
            }
        }
        int selColor = this.getResources().getColor(
                R.color.home_tab_txt_selected);
        int nrColor = this.getResources()
                .getColor(R.color.home_tab_txt_normal);
        // Flags are read before the loop clears the selected tab's flag, which is why the dot test
        // also checks tag != i.
        boolean[] hasMsgArr = loadTabMessages();
        for (int i = 0; i < 4; i++) {
            TextView tabLabel = (TextView) ViewCache.findViewCached(
                    this.tabViews[i], R.id.tab_label);
            ImageView tabImg = (ImageView) ViewCache.findViewCached(
                    this.tabViews[i], R.id.tab_img);
            tabLabel.setTextColor(tag == i ? selColor : nrColor);
            tabImg.setImageResource(tag == i ? tabIcons[i][0] : tabIcons[i][1]);
            // Viewing a tab marks its messages as read in storage.
            if (tag == i && hasMsgArr[i]) {
                clearTabMessage(i);
            }
            ViewCache.findViewCached(this.tabViews[i], R.id.tab_dot)
                    .setVisibility(tag != i && hasMsgArr[i] ? View.VISIBLE : View.GONE);
        }


        // tell the tab fragments which one is now visible
        if (this.currentTab != tag) {
            // The fragment list is indexed by tab number, so this needs the fragments to be in tab
            // order and each one to implement VisibilityListener.
            List tabList = getSupportFragmentManager().getFragments();
            ((VisibilityListener) tabList.get(this.currentTab)).setActive(false);
            ((VisibilityListener) tabList.get(tag)).setActive(true);
            this.currentTab = tag;
        }
    }

    /**
     * Brings the tabs in line with the stored user after a logout: the user center shows the
     * cleared values.
     */
    final void refreshData() {
        for (Object f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentUserCenter) ((FragmentUserCenter) f).refreshUserInfo();
        }
    }

    final void gotoLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkUpdate();
    }

    private void checkUpdate() {
        String storedCheckTime = prefs.getString("CHECK_UPDATE_TIME", "");
        String curDate = AppUtils.formatCurrentTime(getString(R.string.time_fortmat_nyr));
        // The stored time is only written after a dialog has been shown, so the check repeats on
        // every resume until an upgrade qualifies.
        if (!curDate.equals(storedCheckTime)) {
            // A missing version defaults to the installed version code, which is not greater than
            // itself, so no dialog appears.
            int storedVersion = prefs.getInt("APP_UPGRADE_VERSION", localVersionCode);
            int cur_version_code = AppUtils.getVersionCode(getApplicationContext());
            String updateUrl = prefs.getString("APP_UPGRADE_URL", "");
            String updateContent = prefs.getString("APP_UPGRADE_CONTENT", "");
            String type = prefs.getString("APP_UPGRADE_TYPE", "0");
            // For example, stored version 12 against installed 10, with the URL, content and type
            // all stored, shows the dialog; stored version 10 or any empty field shows nothing.
            if (storedVersion > cur_version_code && !TextUtils.isEmpty(updateUrl) &&
                    !TextUtils.isEmpty(updateContent) && !TextUtils.isEmpty(type)) {
                UpgradeInfo info = new UpgradeInfo();
                info.setVersion(storedVersion);
                info.setContent(updateContent);
                info.setType(type);
                info.setUrl(updateUrl);
                showUpgradeDialog(info);
                prefsEditor.putString("CHECK_UPDATE_TIME", curDate);
                prefsEditor.commit();
            }
        }

    }

    private void showUpgradeDialog(UpgradeInfo upgradeInfo) {
        if (upgradeInfo != null) {
            // type "1" is a forced update: no close button and no cancel
            if (!TextUtils.isEmpty(upgradeInfo.getType()) && upgradeInfo.getType().equals("1")) {
                // The dialog is built once and cached, and later calls only reshow it, so it keeps
                // the text from its first build.
                if (upgradeDialog == null) {
                    PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
                    builder.setTitle("版本更新");
                    // Content entries are separated by ";" and shown one per line; for example,
                    // "Fix A;Fix B" becomes two lines, and split drops trailing empty entries.
                    String[] content = upgradeInfo.getContent().split(";");
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < content.length; i++) {
                        sb.append(content[i]);
                        if (i != content.length - 1) {
                            sb.append("\n");
                        }
                    }

                    builder.setMessage(sb.toString());
                    builder.setPositiveButton(getString(R.string.confirm), new MainForcedUpgradeListener(this, upgradeInfo));
                    upgradeDialog = builder.create();
                    ((TextView) upgradeDialog.findViewById(R.id.pop_content)).setGravity(Gravity.LEFT);
                    // A forced update hides the close button and cannot be cancelled by back or by
                    // an outside touch, so confirm is the only way out.
                    upgradeDialog.findViewById(R.id.pop_close).setVisibility(View.GONE);
                    upgradeDialog.setCanceledOnTouchOutside(false);
                    upgradeDialog.setCancelable(false);
                    upgradeDialog.show();
                } else if (!upgradeDialog.isShowing())
                    upgradeDialog.show();

            } else {

                if (noticeDialog == null) {
                    PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
                    builder.setTitle("版本更新");
                    String[] content = upgradeInfo.getContent().split(";");
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < content.length; i++) {
                        sb.append(content[i]);
                        if (i != content.length - 1) {
                            sb.append("\n");
                        }
                    }

                    builder.setMessage(sb.toString());
                    builder.setPositiveButton(getString(R.string.confirm), new MainUpgradeListener(this, upgradeInfo));
                    // The optional update can be dismissed with cancel or with a touch outside.
                    builder.setNegativeButton(R.string.cancel, new MainDialogDismissListener(this));
                    noticeDialog = builder.create();
                    ((TextView) noticeDialog.findViewById(R.id.pop_content)).setGravity(Gravity.LEFT);
                    noticeDialog.setCanceledOnTouchOutside(true);
                    noticeDialog.show();
                } else if (!noticeDialog.isShowing())
                    noticeDialog.show();
            }


        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW. finishAll runs only after startActivity
     * succeeded and isFinish is true; a missing handler only shows a toast.
     */
    final void openUrl(String url, boolean isFinish) {
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            if (isFinish) {
                finishAll();
            }

        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.no_activity_found_download));
        }
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0 so the first press
     * always shows the toast.
     */
    private long lastBackTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
            // only restart the window with a new toast.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                lastBackTime = System.currentTimeMillis();
                showToast(getString(R.string.double_back_exit_toast));
            } else {
                finishAll();
            }
            // Back is always consumed, so the superclass never sees it.
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister failures are only logged so destruction still completes.
        try {
            if (messageReceiver != null) {
                this.unregisterReceiver(messageReceiver);
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    private BroadcastReceiver messageReceiver = new MainExitReceiver(this);


}
