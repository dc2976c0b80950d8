/*
 * Handler for the property detail list. It closes the progress dialog on every message, including
 * unknown codes. It then toasts the text of a 1048576 message, keeps the PageInfo from a 1048577
 * message, and applies a 1048585 page to the adapter and footer.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;

import com.jalrovex.data.PageInfo;

import java.util.ArrayList;

final class AllPropertyDetailHandler extends Handler {
  final AllPropertyDetailActivity activity;
  
  AllPropertyDetailHandler(AllPropertyDetailActivity activity) {
    this.activity = activity;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    activity.progressDialog.dismiss();
    switch (msg.what) {
      case 1048576:
        activity.showToast("出问题啦:" + msg.obj);
        break;
      case 1048577:
        activity.pageInfo = (PageInfo) msg.obj;
        break;
      case 1048585:
        ArrayList page = (ArrayList) msg.obj;
        // The second argument is true only past page 1. For page 1, or when no PageInfo has
        // arrived yet, it is false.
        activity.adapter.updateItems(page, activity.pageInfo != null && activity.pageInfo.getPageNum() > 1);
        if (activity.pageInfo != null
            && activity.pageInfo.getPageNum() < activity.pageInfo.getTotalPages()) {
          activity.footerView.show();
          activity.footerView.normal();
        } else {
          activity.footerView.hide();
        }
        break;
      default:
        break;
    }
  }
}
