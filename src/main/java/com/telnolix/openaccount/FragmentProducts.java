/*
 * Shows a paged product list with four sortable column headers and a filter popup. Requests go out
 * as a ProductListTask thread that reports to a Handler whose callback is a
 * ProductsHandlerCallback. Each request sends page size 15, a page number and any sort parameters.
 * It also sends either flag=1, while filterOptions is still null, or the popup's filter
 * parameters. Pull-to-refresh and sorting reload page 1, and a click on the footer asks for the
 * page after lastPage.
 */
package com.telnolix.openaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovex.adapter.ProductListAdapter;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.PageInfo;
import com.jalrovex.net.ProductListTask;
import com.jalrovex.ui.ProductFilterPop;
import com.jalrovex.ui.XListView;
import com.jalrovex.ui.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 产品列表
 */
public class FragmentProducts extends Fragment implements View.OnClickListener, XListView.IXListViewListener,
        MainActivity.VisibilityListener {
	private View rootView;
	
	XListView listView;
	XListViewFooter footer;
    ProductListAdapter productAdapter;
    SharedPreferences preferences;

    /**
     * Indexes sortViews and buildSortParams: 0 heat, 1 rate, 2 deadline, 3 date.
     */
    private int sortField = 0;//排序字段，0为默认 
    private boolean sortAscending = false;//升序降序
    /**
     * Holds text such as "&fsort=rate&dsort=ascending"; it stays null until the first sortBy, so
     * earlier requests carry no sort parameters.
     */
    private String sortParams;
    private ProductFilterPop filterPopup;
    private TextView [] sortViews;

    /**
     * Null means the next load starts at page 1.
     */
    PageInfo lastPage;
    private Handler handler;
    private ProductListTask loadTask;
    /**
     * While null, requests add flag=1 and the filter button only shows a "loading" toast.
     */
    SparseArray<List<NameValuePair>> filterOptions;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Preference key holding the last refresh time that the list header displays.
     */
    final String updateKey = "FragmentProducts_update";

    public FragmentProducts() {
        // The Handler is bound to the thread that constructs the fragment.
        handler = new Handler(new ProductsHandlerCallback(this));
    }

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products, container, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("理财产品");

        TextView filterView = (TextView) rootView.findViewById(R.id.header_right_link);
        filterView.setVisibility(View.VISIBLE);
        filterView.setText("筛选");
        filterView.setOnClickListener(this);

        rootView.findViewById(R.id.heat_g).setOnClickListener(this);
        rootView.findViewById(R.id.rate_g).setOnClickListener(this);
        rootView.findViewById(R.id.deadline_g).setOnClickListener(this);
        rootView.findViewById(R.id.date_g).setOnClickListener(this);
        TextView heat = (TextView) rootView.findViewById(R.id.heat);
        TextView rate = (TextView) rootView.findViewById(R.id.rate);
        TextView deadline = (TextView) rootView.findViewById(R.id.deadline);
        TextView date = (TextView) rootView.findViewById(R.id.date);
        sortViews = new TextView[]{heat, rate, deadline, date};

        listView = (XListView) rootView.findViewById(R.id.list);
        listView.setXListViewListener(this);
        footer = new XListViewFooter(getActivity());
        listView.addFooterView(footer);
        listView.setNoDataImg(R.drawable.emptydata);
        // The footer starts hidden, and clicking it loads the next page.
        footer.hide();
        footer.setOnClickListener(this);
        productAdapter = new ProductListAdapter(inflater);
        listView.setAdapter(productAdapter);

        // Activity-level preferences, shared with other users of getPreferences in the same
        // activity.
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        listView.setRefreshTime(preferences.getString(updateKey, ""));

        // Loads automatically only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            listView.handleRefresh();
        }
        return rootView;
    }
	
	@Override
    public void onRefresh() {
        loadProducts(false);
    }

    private void loadProducts(boolean needNextPage) {
        // If the current task reports running, the new request is dropped; otherwise a thread that
        // is still alive is interrupted and discarded before a new one starts.
        if (loadTask != null && loadTask.isRunning()) {
            return;
        }
        if (loadTask != null && loadTask.isAlive()) {
            loadTask.interrupt();
            loadTask = null;
        }
        if (!needNextPage) {
            lastPage = null;
        }
        AppConfig.getInstance(getActivity());
        String url = AppConfig.getProductListUrl();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ps", "15"));
        // For example, with lastPage at page 3 a footer click sends pn=4, while a refresh sends
        // pn=1.
        int pageNum = (lastPage == null || !needNextPage) ? 1 : lastPage.getPageNum() + 1;
        params.add(new BasicNameValuePair("pn", pageNum + ""));
        appendFilterParams(params, sortParams);
        if (filterOptions == null) {
            params.add(new BasicNameValuePair("flag", "1"));
        } else if (filterPopup != null) {
            appendFilterParams(params, filterPopup.getFilterParam());
        }
        loadTask = new ProductListTask(getActivity(), handler, url, params);
        loadTask.start();
    }

    /**
     * Splits on "&" and then on "=", skipping empty pieces and pieces without "=";
     * "&fsort=rate&dsort=ascending" yields ["", "fsort=rate", "dsort=ascending"] and so two pairs.
     */
    private static void appendFilterParams(List<NameValuePair> params, String addValues) {
        if (!TextUtils.isEmpty(addValues)) {
            for (String p : addValues.split("&")) {
                if (!TextUtils.isEmpty(p) && p.contains("=")) {
                    String[] vs = p.split("=");
                    params.add(new BasicNameValuePair(vs[0], vs[1]));
                }
            }
        }
    }

    final void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
	
	@Override
    public void onClick(View v) {
        if(v == footer){
            footer.loading();
            loadProducts(true);
        } else {
            switch (v.getId()) {
                case R.id.header_right_link:
                    if (filterOptions == null) {
                        showToast("数据读取中,请稍后...");
                    } else {
                        // The popup is built once and reused, so later opens keep its earlier
                        // selections and options.
                        if (filterPopup == null) {
                            filterPopup = new ProductFilterPop(LayoutInflater.from(getActivity()), filterOptions, new ProductsFilterListener(this));
                        }
                        filterPopup.showAsDropDown(v);
                    }
                    break;
                case R.id.heat_g:
                    sortBy(0);
                    break;
                case R.id.rate_g:
                    sortBy(1);
                    break;
                case R.id.deadline_g:
                    sortBy(2);
                    break;
                case R.id.date_g:
                    sortBy(3);
                    break;
            }
        }
    }

    private void sortBy(int field) {
        if (sortViews != null) {
            // Tapping the same field flips the direction, and a new field starts descending
            // (false). Since sortField starts at 0, the first tap on heat already gives ascending;
            // two taps on rate give false and then true.
            sortAscending = sortField == field && !sortAscending;
            int selected = getResources().getColor(R.color.text_red);
            buildSortParams(field);
            for (int i = 0, n = sortViews.length; i < n; i++) {
                TextView tv = sortViews[i];
                if (field == i) {
                    tv.setTextColor(selected);
                    int iconRes;
                    // Deadline and date use reversed icons because buildSortParams sends
                    // "descending" for them when sortAscending is true, so the arrow follows the
                    // direction actually sent.
                    if (i < 2) {
                        iconRes = sortAscending ? R.drawable.ic_product_sort_up : R.drawable.ic_product_sort_down;
                    } else {
                        iconRes = sortAscending ? R.drawable.ic_product_sort_down : R.drawable.ic_product_sort_up;
                    }
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
                } else {
                    tv.setTextColor(0xFF515151);
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            sortField = field;
            // Clearing lastPage makes the reload start from page 1 in the new order.
            lastPage = null;
            listView.handleRefresh();
        }
    }

    private void buildSortParams(int field) {
        String fsort, dsort;
        switch (field) {
            case 1:
                fsort = "rate";
                dsort = sortAscending ? "ascending" : "descending";
                break;
            case 2:
                fsort = "cycle";
                dsort = sortAscending ? "descending" : "ascending";
                break;
            case 3:
                fsort = "date";
                dsort = sortAscending ? "descending" : "ascending";
                break;
            default:
                fsort = "num";
                dsort = sortAscending ? "ascending" : "descending";
                break;
        }
        // For example, field 2 with sortAscending true gives "&fsort=cycle&dsort=descending".
        sortParams = "&fsort=" + fsort + "&dsort=" + dsort;
    }

    @Override
    public final void setActive(boolean visible) {
        // listView is null before onCreateView. An empty list triggers a load, and otherwise the
        // refresh indicator is stopped unless a task is still running.
        if (visible && listView != null) {
            if (productAdapter.getCount() == 0) {
                listView.handleRefresh();
            } else if (loadTask == null || !loadTask.isRunning()) {
                listView.stopRefresh();
            }
        }
    }
}
