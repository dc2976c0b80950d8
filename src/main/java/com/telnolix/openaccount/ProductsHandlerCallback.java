/*
 * Handles the messages sent for FragmentProducts and writes the results into the fragment's fields
 * and views. The page-info message stores lastPage, and the list message reads it to choose
 * between append and replace and to show or hide the footer. So the page info must arrive before
 * its list. The error message shows a toast, stops the refresh and puts the footer back to its
 * hint.
 */
package com.telnolix.openaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrovex.data.PageInfo;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replies of the product list request: page info first, then the list, then the filter groups.
 * Nothing is handled once the fragment has left its activity.
 */
final class ProductsHandlerCallback implements Handler.Callback {

    final FragmentProducts fragment;

    ProductsHandlerCallback(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final boolean handleMessage(Message message) {
        // Messages that arrive after the fragment leaves its activity are still consumed, but
        // nothing is touched.
        if (!fragment.isAdded()) return true;

        switch (message.what) {
            case 1048577:
                fragment.lastPage = (PageInfo) message.obj;
                break;

            case 1048585:
                PageInfo page = fragment.lastPage;
                // Appends from page 2 on and replaces on page 1.
                fragment.productAdapter.updateItems((ArrayList) message.obj, page != null && page.getPageNum() > 1);
                // commit writes synchronously, so the read on the next line sees the new time.
                fragment.preferences.edit().putString(fragment.updateKey, fragment.dateFormat.format(new Date())).commit();
                fragment.listView.setRefreshTime(fragment.preferences.getString(fragment.updateKey, ""));
                fragment.listView.stopRefresh();
                // Example: on page 2 of 5 the footer shows with its hint, and on page 5 of 5 or
                // with no page info it is hidden.
                if (page != null && page.getPageNum() < page.getTotalPages()) {
                    fragment.footer.show();
                    fragment.footer.normal();
                } else {
                    fragment.footer.hide();
                }
                break;

            case 1048594:
                fragment.filterOptions = (SparseArray<List<NameValuePair>>) message.obj;
                break;

            case 1048576:
                String text = message.obj == null ? null : message.obj.toString();
                // A null or empty message text falls back to the friendly error string.
                fragment.showToast(TextUtils.isEmpty(text) ? fragment.getString(R.string.friendly_error_toast) : text);
                fragment.listView.stopRefresh();
                fragment.footer.normal();
                break;
        }
        // Returning true stops the Handler from also calling its own handleMessage.
        return true;
    }
}
