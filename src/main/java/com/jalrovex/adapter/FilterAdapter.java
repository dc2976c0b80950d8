/*
 * Backs a filter list whose first row is a fixed 不限 entry, followed by one row per NameValuePair
 * that shows the pair's value and is checked by the pair's name. The selection lives in
 * selectedValues, which FilterClickListener edits directly before asking for a redraw.
 * updateFilter swaps in new pairs and a new comma-separated selection, and hands back the old
 * selection joined the same way.
 */
package com.jalrovex.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnolix.openaccount.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class FilterAdapter extends ListBaseAdapter<NameValuePair> {

    /**
     * Names, not display values, of the checked pairs; empty means the 不限 row is the checked one.
     */
    ArrayList<String> selectedValues = new ArrayList<String>(1);
    boolean singleSelect;

    public FilterAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public final int getCount() {
        // One extra row for the leading 不限 entry, so adapter position p maps to item p - 1.
        return getItems().size() + 1;
    }

    /**
     * The old selection is joined before parseSelected clears it, so a selection of a and b
     * returns "a,b" while the new string takes over.
     */
    public final String updateFilter(List<NameValuePair> filter, String selected) {
        String oldSelected = joinSelected();

        getItems().clear();
        getItems().addAll(filter);

        parseSelected(selected);

        notifyDataSetChanged();

        return oldSelected;
    }

    public final void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    private void parseSelected(String selected) {
        selectedValues.clear();
        if (!TextUtils.isEmpty(selected)) {
            // Empty pieces are skipped, so "a,,b" yields a and b.
            String[] ss = selected.split(",");
            for (String s : ss) {
                if (!TextUtils.isEmpty(s)) {
                    selectedValues.add(s);
                }
            }
        }
    }

    public final String joinSelected() {
        StringBuilder builder = new StringBuilder();
        for (String value : selectedValues) {
            builder.append(value);
            builder.append(",");
        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_product_filter_item, parent, false);
        }

        TextView text = ViewCache.findViewCached(convertView, R.id.text);
        ImageView check = ViewCache.findViewCached(convertView, R.id.check);

        boolean isChecked;

        if (position == 0) {
            text.setText("不限");
            isChecked = selectedValues.size() == 0;
        } else {
            NameValuePair nvp = getItems().get(position - 1);
            text.setText(nvp.getValue());
            isChecked = selectedValues.contains(nvp.getName());
        }

        check.setImageResource(isChecked ? R.drawable.bg_checked : R.drawable.bg_uncheck);

        convertView.setOnClickListener(new FilterClickListener(this, position));

        return convertView;
    }
}
