/*
 * Handler callback for MyInviteActivity's invite list. Code 1048576 toasts the message text and
 * ends the pull refresh, 1048580 shows the invite code, 1048577 keeps the PageInfo, and 1048585
 * fills the list or shows the empty image. Once the activity is stopped, messages are ignored
 * here.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.data.PageInfo;

import java.util.ArrayList;
import java.util.Date;

final class MyInviteHandlerCallback implements Handler.Callback {
  final MyInviteActivity activity;
  
  MyInviteHandlerCallback(MyInviteActivity activity) {
    this.activity = activity;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public boolean handleMessage(Message msg) {
    if (activity.isStopped()) {
      // Returning false lets the Handler's own handleMessage run for this message.
      return false;
    }
    switch (msg.what) {
      case 1048576:
        if (msg.obj != null) {
          if (TextUtils.isEmpty(msg.obj.toString())) {
            activity.showToast(activity.getString(R.string.friendly_error_toast));
          } else {
            activity.showToast(msg.obj.toString());
          }
        }
        activity.listView.stopRefresh();
        break;
      case 1048580:
        activity.showInviteCode(msg.obj.toString());
        break;
      case 1048577:
        activity.pageInfo = (PageInfo) msg.obj;
        break;
      case 1048585:
        // A null page shows the empty-data image instead of updating the list, and still ends the
        // refresh and hides the footer.
        if (msg.obj == null) {
          activity.listView.setNoDataImg(R.drawable.emptydata);
          activity.listView.stopRefresh();
          activity.footer.hide();
        } else {
          ArrayList page = (ArrayList) msg.obj;
          // pageInfo is read without a null check, so a 1048577 message must be handled before a
          // non-null page arrives.
          activity.adapter.updateItems(page, activity.pageInfo.getPageNum() > 1);
          // The time is committed to prefs and then read back for the list header. Because commit
          // writes synchronously, the header shows the stored value.
          activity.prefs.edit()
              .putString(
                  "INVITE_LAST_UPDTATE_TIME",
                  activity.dateFormat.format(new Date())).commit();
          activity.listView.setRefreshTime(activity.prefs.getString(
              "INVITE_LAST_UPDTATE_TIME", ""));
          activity.listView.stopRefresh();
          // On page 2 of 5 the footer stays visible with its normal state; on page 5 of 5 it is
          // hidden.
          if (activity.pageInfo.getPageNum() < activity.pageInfo.getTotalPages()) {
            activity.footer.show();
            activity.footer.normal();
          } else {
            activity.footer.hide();
          }
        }
        break;
      default:
        break;
    }
    return true;
  }
}
