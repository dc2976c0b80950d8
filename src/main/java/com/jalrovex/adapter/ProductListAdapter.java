/*
 * Binds ProductsData rows to a product list layout: a bank logo loaded through ImageLoader, the
 * name, a start-of-interest date, an expected yield that may include a subsidy, term and minimum
 * amount as two-size labelled spans, and a coloured recommendation triangle. Views are looked up
 * through ViewCache. Each bind attaches a ProductClickListener, which reads the coupon id and
 * money stored here to pick which detail intent to start.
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
import com.jalrovex.data.ProductsData;
import com.jalrovex.ui.ColorTriangle;
import com.telnolix.openaccount.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ProductListAdapter extends ListBaseAdapter<ProductsData> {

    /**
     * dateParser parses the server's yyyy-MM-dd date and dateFormat re-formats it as MM-dd before
     * 起息 is appended.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Recommendation triangle colours, chosen by position modulo 3, so rows 0, 3 and 6 share the
     * first colour and row 4 takes the second.
     */
    final int[] triangleColors = new int[] {0xff1aa48c,0xfff44e4a,0xfff8af1a};
    private DecimalFormat rateFormat = new DecimalFormat("0.00");

    /**
     * Logos are cached in memory and on disk, so a logo already loaded can be shown again from
     * cache.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();

    /**
     * Coupon id and money given by callers through the setters; an empty id makes rows open the
     * plain product detail.
     */
    private String liquanId;
    private String liquanMoney;

    public ProductListAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_products, parent, false);
        }

        ImageView logo = ViewCache.findViewCached(convertView, R.id.logo);
        TextView name = ViewCache.findViewCached(convertView, R.id.name);
        TextView date = ViewCache.findViewCached(convertView, R.id.date);
        TextView rate = ViewCache.findViewCached(convertView, R.id.rate);
        TextView range = ViewCache.findViewCached(convertView, R.id.range);
        TextView earning = ViewCache.findViewCached(convertView, R.id.earning);
        ColorTriangle hot = ViewCache.findViewCached(convertView, R.id.hot);

        ProductsData data = getItems().get(position);

        // logo
        String url = AppUtils.getImageUrl(getContext(), data.getBkLogoUrl());
        ImageLoader.getInstance().displayImage(url, logo, imageOptions);

        name.setText(data.getBkName());
        date.setText(formatDate(data.getIncomeSDate()));
        // Passes getSubsidy as the subsidy flag and getSubsidyRate as the subsidy rate to add.
        rate.setText(buildYieldText(data.getRate(),data.getSubsidy(),data.getSubsidyRate()));// 利率加息
        range.setText(buildLabeledSpan("期限\n", data.getCycle(), "天", false));
        earning.setText(buildLabeledSpan("起投金额\n", data.getLowestAmount(), "元", false));
        // Visibility is set in both branches because a recycled row may still show the triangle
        // from a recommended product.
        if (!"1".equals(data.getRecommend())) {
            hot.setVisibility(View.GONE);
        } else {
            hot.setVisibility(View.VISIBLE);
            hot.setTriangleColor(triangleColors[position % triangleColors.length]);
            // An empty recommendation text falls back to 热, drawn in white at 8 dp converted to
            // pixels.
            hot.setText(TextUtils.isEmpty(data.getRecommendDesc()) ? "热"
                    : data.getRecommendDesc(), Color.WHITE, AppUtils.dip2px(getContext(), 8));
        }

        convertView.setOnClickListener(new ProductClickListener(this, position));

        return convertView;
    }

    /**
     * Returns null for empty input or any parse failure, which clears the date view. Otherwise a
     * yyyy-MM-dd string becomes its MM-dd form followed by 起息.
     */
    private String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        } else {
            String result = null;
            try {
                result = dateFormat.format(dateParser.parse(date)) + "起息";
            } catch (Exception ignore) {
            }
            return result;
        }
    }

    /**
     * When subsidy is "1" and subsidyRate is non-empty, the displayed rate is rate + subsidyRate with
     * two decimals ("6.5" + "1.2" gives "7.70"). If either fails to parse, the raw rate is shown.
     */
    private CharSequence buildYieldText(String rate,String subsidy,String subsidyRate) {
        CharSequence text;
        if("1".equals(subsidy) && !TextUtils.isEmpty(subsidyRate)){
            try {
                float rateF =  Float.valueOf(rate);
                float subsidyRateF =  Float.valueOf(subsidyRate);
                text = buildLabeledSpan("预期年化收益率\n", rateFormat.format(rateF+subsidyRateF), "%", true);
            } catch (Exception ignore) {
                text = buildLabeledSpan("预期年化收益率\n", rate, "%", true);
            }
        }else{
            text = buildLabeledSpan("预期年化收益率\n", rate, "%", true);
        }
        return text;
    }

    /**
     * Builds label + text + unit as one span. The colour (red when highlight is set, else primary)
     * covers text and unit, the text is 20 sp and a non-empty unit is 10 sp, while the label keeps
     * the view's own style. For "期限\n", "30", "天" the string has 6 chars: colour covers 3 to 6, 20
     * sp covers 3 to 5 and 10 sp covers 5 to 6.
     */
    private CharSequence buildLabeledSpan(String label, String text, String unit,
            boolean highlight) {
        SpannableString span = new SpannableString(label + text + unit);

        int color = getContext().getResources().getColor(highlight ? R.color.text_red
                : R.color.text_primary);
        span.setSpan(new ForegroundColorSpan(color), label.length(), span.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(20, true), label.length(), label.length() + text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!TextUtils.isEmpty(unit)) {
            span.setSpan(new AbsoluteSizeSpan(10, true), span.length() - unit.length(), span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    /**
     * Package-private so ProductClickListener can read the coupon values when a row is tapped.
     */
    final String getLiquanMoney() {
        return liquanMoney;
    }
    final String getLiquanId() {
        return liquanId;
    }
    
    /** 设置礼券金额 */
    public final void setLiquanMoney(String liquanMoney) {
        this.liquanMoney = liquanMoney;
    }
    /** 设置礼券Id */
    public final void setLiquanId(String liquanId) {
        this.liquanId = liquanId;
    }
}
