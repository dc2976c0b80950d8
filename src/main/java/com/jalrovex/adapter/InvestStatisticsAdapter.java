/*
 * Fills each investment statistics row from a ProductDetail. Each row gets a logo loaded by
 * ImageLoader from a URL built from the name, the type as title, and three two-line labels for
 * amount, date and earnings. Amounts and dates are reformatted when they parse and shown raw when
 * they do not. Rows whose period is "2" show a colored corner mark, and every row gets a click
 * listener bound to its position.
 */
package com.jalrovex.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.core.AppUtils;
import com.jalrovex.ui.ColorTriangle;
import com.telnolix.openaccount.R;
import com.jalrovex.data.ProductDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class InvestStatisticsAdapter extends ListBaseAdapter<ProductDetail> {

    /**
     * Pattern "#" prints whole numbers only, rounding in DecimalFormat's default half-even mode:
     * "1000.5" becomes "1000" and "12345.67" becomes "12346".
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("#");
    /**
     * Parses the incoming yyyy-MM-dd value, which dateFormat then rewrites as MM-dd.
     */
    private final SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
    DisplayImageOptions imageOptions;

    public InvestStatisticsAdapter(LayoutInflater inflater) {
        super(inflater);
        // Logos are cached both in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_invest_statistics_item, parent, false);
        }

        // Child views are looked up through ViewCache on the possibly recycled row.
        final ImageView logo = ViewCache.findViewCached(convertView, R.id.logo);
        final TextView name = ViewCache.findViewCached(convertView, R.id.name);
        final TextView money = ViewCache.findViewCached(convertView, R.id.money);
        final TextView date = ViewCache.findViewCached(convertView, R.id.date);
        final TextView earn = ViewCache.findViewCached(convertView, R.id.earn);
        final ColorTriangle liquan = ViewCache.findViewCached(convertView, R.id.liquan_mark);


        final ProductDetail item = getItems().get(position);

        ImageLoader.getInstance().displayImage(AppUtils.getImageUrl(getContext(), item.getName()), logo, imageOptions);
        name.setText(item.getType());

        String temp;
        try {
            // A rate that does not parse falls back to the raw string in the catch.
            temp = moneyFormat.format(Double.valueOf(item.getRate()));
        } catch (Exception e) {
            temp = item.getRate();
        }
        money.setText(buildLabel("投资本金\n", temp, "元", false));
        try {
            // A start date that does not match yyyy-MM-dd is shown as received.
            temp = dateFormat.format(dateParser.parse(item.getStartDate()));
        } catch (Exception e) {
            temp = item.getStartDate();
        }
        
        date.setText(buildLabel("到期时间\n", temp, "", false));
        // Only the earnings label uses the highlight color.
        earn.setText(buildLabel("到期收益\n", item.getMaxAmount(), "元", true));
        // Both branches set visibility, so a recycled row never keeps a mark from an earlier item.
        if ("2".equals(item.getPeriod())) {
            liquan.setTriangleColor(0xff1aa48c);
            liquan.setText("礼券", Color.WHITE, AppUtils.spToPx(getContext(), 11.0F));
            liquan.setVisibility(View.VISIBLE);
        } else {
            liquan.setVisibility(View.GONE);
        }
        // A new listener is created on each bind and captures this row's current position.
        convertView.setOnClickListener(new InvestStatisticsClickListener(this, position));
        return convertView;
    }

    /**
     * Builds prefix + number + unit with the number and unit colored and sized. For prefix
     * "投资本金\n" (5 chars), number "1000" and unit "元", the text is 10 chars long. Color covers 5 to
     * 10, the 20dp size covers 5 to 9 and the 10dp size covers 9 to 10. The prefix keeps the
     * view's own style.
     */
    private CharSequence buildLabel(String prefix, String number, String unit, boolean highlight) {
        SpannableString content = new SpannableString(prefix + number + unit);
        int color = getContext().getResources().getColor(
                highlight ? R.color.text_red : R.color.text_primary);
        content.setSpan(new ForegroundColorSpan(color), prefix.length(), content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new AbsoluteSizeSpan(20, true), prefix.length(), prefix.length() + number.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An empty unit, as in the date label, gets no small-size span.
        if (!TextUtils.isEmpty(unit)) {
            content.setSpan(new AbsoluteSizeSpan(10, true), content.length() - unit.length(), content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }
}
