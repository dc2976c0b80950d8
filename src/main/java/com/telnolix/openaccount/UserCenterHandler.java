/*
 * Handles user-center messages once the fragment is attached and its list exists, first stopping
 * the refresh and dismissing the progress dialog. Errors show a toast, and a payment config opens
 * the matching card-binding screen. A session timeout clears auth and broadcasts an exit. User
 * info updates the stored profile values and the photo before refreshUserInfo runs.
 */
package com.telnolix.openaccount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovex.core.AppConfig;
import com.jalrovex.data.KeyValueData;
import com.jalrovex.data.UserInfoData;

import java.util.Date;

final class UserCenterHandler extends Handler {
    final FragmentUserCenter center;

    UserCenterHandler(FragmentUserCenter center) {
        this.center = center;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (!center.isAdded()) return;
        if (center.listView == null) return;

        center.listView.stopRefresh();
        if (center.progressDialog != null) {
            center.progressDialog.dismiss();
        }
        AppConfig.getInstance(center.getActivity());
        switch (message.what) {
            case 1048576:
                center.showToast("出问题啦," + message.obj);
                break;

            case 1048599:
                KeyValueData payConfig = (KeyValueData) message.obj;
                if (payConfig != null) {
                    Intent intent = new Intent();
                    // "llzf" opens BindingCardActivity and "ebatong" opens EBatBindActivity, both
                    // passing the saved user name as the real name; any other key only shows a
                    // toast.
                    if ("llzf".equals(payConfig.getKey())) {
                        intent.setClass(center.getActivity(), BindingCardActivity.class);
                        intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getInstance(center.getActivity()).getUserName());
                    } else if ("ebatong".equals(payConfig.getKey())) {
                        intent.setClass(center.getActivity(), EBatBindActivity.class);
                        intent.putExtra("BindingCardActivity_REALNAME", AppConfig.getInstance(center.getActivity()).getUserName());
                    } else {
                        center.showToast("由于系统升级，请您下载最新版进行操作");
                        return;
                    }
                    center.startActivity(intent);
                    return;
                }
                // A null payment config reaches this break and does nothing.
                break;

            // This is also the message the refresh receiver schedules 180000 ms after the delayed
            // broadcast.
            case 1048601:
                center.listView.handleRefresh();
                center.refreshUserInfo();
                break;

            case 10000:
                // Unlike the coupon handler, this does not finish the screen; only auth is cleared
                // and the exit broadcast sent.
                AppConfig.getInstance(center.getActivity()).clearAuth();
                center.showToast(center.getString(R.string.login_outoftime));
                center.getActivity().sendBroadcast(new Intent("Constants.MSG_EXIT"));
                break;

            case 1048589:
                UserInfoData userInfo = (UserInfoData) message.obj;
                if (userInfo != null) {
                    // Shows the previous refresh time, then stores now for the next load.
                    center.listView.setRefreshTime(center.prefs.getString(center.updateKey, ""));
                    center.prefs.edit().putString(center.updateKey, center.dateFormat.format(new Date())).commit();
                    String username = userInfo.getUserName();
                    String bindCardFlag = userInfo.getBindCardFlag();
                    AppConfig.getInstance(center.getActivity());
                    // The name and invite code are saved only for a non-empty name, so an empty
                    // name leaves both stored values as they were.
                    if (!TextUtils.isEmpty(username)) {
                        AppConfig.saveUserName(username);
                        AppConfig.saveInviteCode(userInfo.getInvitedValue());
                    }
                    if (!TextUtils.isEmpty(userInfo.getUserLevel())) {
                        // The level is trimmed and parsed: " 3 " saves 3, while a non-numeric
                        // level is only logged and no rating is saved.
                        try {
                            AppConfig.saveRiskRating(
                                    Integer.valueOf(userInfo.getUserLevel().trim()).intValue());
                        } catch (NumberFormatException ex) {
                            Log.e("FragmentUserCenter", ex.toString());
                        }
                    }
                    String userPic = userInfo.getUserPic();
                    if (!TextUtils.isEmpty(userPic)) {
                        // The photo URL is the configured domain followed by the relative picture
                        // path; with no picture the default drawable is shown and nothing is
                        // saved.
                        center.photoUrl = AppConfig.getInstance(center.getActivity()).getDomain()
                                + userPic;
                        FragmentUserCenter.loadPhoto(center.photoView, center.photoUrl);
                        AppConfig.getInstance(center.getActivity()).savePhoto(center.photoUrl);
                    } else {
                        center.photoView.setImageResource(R.drawable.photo_default);
                    }
                    // The bind-card flag is saved whatever its value, including null or empty.
                    AppConfig.getInstance(center.getActivity()).saveBindCardFlag(bindCardFlag);
                    center.refreshUserInfo();
                    return;
                }
                break;
        }
    }
}
