/*
 * Lists investment records from its own ProductsData list, apart from ListBaseAdapter, caching
 * each row's views in a ViewHolder stored as the row's tag. Each bind shows the bank and product
 * names, the amount invested, and an income line whose text and colour depend on sale and expiry
 * state. It also shows the bank logo and, for risk level 2, a 券 triangle. It then attaches a
 * TradeRecordClickListener that opens the record's detail.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.core.AppUtils;
import com.jalrovex.data.ProductsData;
import com.jalrovex.ui.ColorTriangle;
import com.telnolix.openaccount.R;

import java.util.ArrayList;

public final class TradeRecordAdapter extends BaseAdapter {

    /**
     * Package-private so TradeRecordClickListener can read the record and start the activity from
     * this context.
     */
    ArrayList<ProductsData> items;
    Context context;
    /**
     * The default bank logo is shown while a remote logo loads; results are cached in memory and
     * on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.product_bank_logo_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public TradeRecordAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<ProductsData>();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself rather than the record; records are read from items
        // directly.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row inflates the layout and stores the holder as the tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.traderecord_item,
                    null);
            holder.logoView = (ImageView) convertView
                    .findViewById(R.id.traderecord_item_logo);
            holder.bankNameView = (TextView) convertView
                    .findViewById(R.id.traderecord_item_bankname);
            holder.productNameView = (TextView) convertView
                    .findViewById(R.id.traderecord_item_productname);
            holder.outAmountView = (TextView) convertView
                    .findViewById(R.id.traderecord_item_out);
            holder.inAmountView = (TextView) convertView
                    .findViewById(R.id.traderecord_item_in);
            holder.typeTriangle = (ColorTriangle) convertView
                    .findViewById(R.id.traderecord_item_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductsData bean = items.get(position);

        holder.bankNameView.setText(bean.getBkName());
        holder.productNameView.setText(bean.getPdName());

        holder.outAmountView.setText("投资" + bean.getBuyNum() + "元");
        // Sale state 1 shows the earned amount in red. Otherwise expiry 1 shows a red 已撤销, and
        // anything else shows the amount still to earn in green. Colour is set in every branch
        // because recycled rows keep the last one.
        String saleState = bean.getSaleState();
        if(!TextUtils.isEmpty(saleState) && "1".equals(saleState)){
            holder.inAmountView.setTextColor(context.getResources().getColor(R.color.text_red));
            holder.inAmountView.setText("已收" + bean.getEarned() + "元");
        }else{
            String expire = bean.getExpireDate();
            if("1".equals(expire)){
                holder.inAmountView.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.inAmountView.setText("已撤销");
            }else{
                holder.inAmountView.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.inAmountView.setText("待收" + bean.getToEarn() + "元");
            }
        }
        
        
        
        // An empty URL sets the default drawable directly, so a recycled row does not keep another
        // record's logo.
        if (TextUtils.isEmpty(bean.getBkLogoUrl())) {
            holder.logoView
                    .setImageResource(R.drawable.product_bank_logo_default);
        } else {
            loadLogo(holder.logoView, bean.getBkLogoUrl());
        }

        // Risk level 2 shows the 券 triangle with white 10 dp text; other levels hide it, which
        // again covers recycled rows.
        if("2".equals(bean.getRiskLevel())){
            holder.typeTriangle.setVisibility(View.VISIBLE);
            holder.typeTriangle.setTriangleColor(context
                    .getResources().getColor(R.color.property_top_main_bg));
            holder.typeTriangle.setText("券",
                    Color.WHITE, AppUtils.dip2px(context, 10));
        }else{
            holder.typeTriangle.setVisibility(View.GONE);
        }
        
        convertView.setOnClickListener(new TradeRecordClickListener(this, position));

        return convertView;
    }

    final class ViewHolder {
        ImageView logoView;
        TextView bankNameView;
        TextView productNameView;
        TextView outAmountView;
        TextView inAmountView;
        ColorTriangle typeTriangle;
    }

    /**
     * Neither setItems nor addItems calls notifyDataSetChanged, so callers must do so to refresh
     * the list.
     */
    public final void setItems(ArrayList<ProductsData> datas) {
        this.items.clear();
        this.items.addAll(datas);
    }
    public final void addItems(ArrayList<ProductsData> datas) {
        this.items.addAll(datas);
    }

    private void loadLogo(ImageView iconView, String url) {
        String fullUrl = AppUtils.getImageUrl(iconView.getContext(), url);
        ImageLoader.getInstance().displayImage(fullUrl, iconView, imageOptions);
    }

}
