package com.jalrovex.ui;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrovex.adapter.FilterAdapter;
import com.telnolix.openaccount.R;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The product filter: groups 0..4 (rate, cycle, lowest amount, income type, bank) as sent by
 * ProductListTask, each with a 不限 row. Choices apply only on confirm, which dismisses and calls the
 * listener; closing otherwise puts the confirmed choices back. Built once and reused, so it keeps
 * them.
 */
public class ProductFilterPop extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public interface OnFilterListener {
        void onFilter();
    }

    /** Request parameter per group. */
    private static final String[] PARAMS = {"rate", "cycle", "lowestAmount", "incomeType", "bank"};
    private static final String[] TITLES = {"收益率", "期限", "起投金额", "收益类型", "银行"};

    private final SparseArray<List<NameValuePair>> options;
    private final OnFilterListener listener;
    private final FilterAdapter[] adapters = new FilterAdapter[PARAMS.length];
    /** Confirmed selection per group, comma-joined NameValuePair names; "" for 不限. */
    private final String[] selected = new String[PARAMS.length];

    public ProductFilterPop(LayoutInflater inflater, SparseArray<List<NameValuePair>> options, OnFilterListener listener) {
        super(inflater.inflate(R.layout.product_filter_pop, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.options = options;
        this.listener = listener;
        View content = getContentView();
        LinearLayout groups = (LinearLayout) content.findViewById(R.id.filter_groups);
        for (int i = 0; i < PARAMS.length; i++) {
            TextView title = new TextView(inflater.getContext());
            title.setText(TITLES[i]);
            title.setPadding(24, 16, 24, 8);
            groups.addView(title);
            adapters[i] = new FilterAdapter(inflater);
            // Rate, cycle and lowest amount are thresholds: one choice. Income type and bank take several.
            // FilterClickListener clears the others when singleSelect is set.
            adapters[i].setSingleSelect(i < 3);
            selected[i] = "";
            adapters[i].updateFilter(options.get(i), selected[i]);
            InnerListView list = new InnerListView(inflater.getContext());
            list.setTag(PARAMS[i]);
            list.setAdapter(adapters[i]);
            groups.addView(list);
        }
        content.findViewById(R.id.filter_reset).setOnClickListener(this);
        content.findViewById(R.id.filter_confirm).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
        setOnDismissListener(this);
    }

    /**
     * "&rate=k1&bank=k2,k3" for the confirmed choices, skipping groups left at 不限, so no segment has
     * an empty value; "" when nothing is chosen.
     */
    public String getFilterParam() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PARAMS.length; i++) {
            if (selected[i].length() > 0) {
                sb.append('&').append(PARAMS[i]).append('=').append(selected[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_reset) {
            for (int i = 0; i < PARAMS.length; i++) {
                adapters[i].updateFilter(options.get(i), "");
            }
        } else {
            for (int i = 0; i < PARAMS.length; i++) {
                selected[i] = adapters[i].joinSelected();
            }
            dismiss();
            if (listener != null) {
                listener.onFilter();
            }
        }
    }

    @Override
    public void onDismiss() {
        for (int i = 0; i < PARAMS.length; i++) {
            adapters[i].updateFilter(options.get(i), selected[i]);
        }
    }
}
