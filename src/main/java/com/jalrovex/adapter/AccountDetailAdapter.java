/*
 * Binds TradeRecord entries into an account detail list, reusing rows through a ViewHolder stored
 * as the view tag. Each row shows either the record's title, date and signed amount, or, when a
 * special title is present, withdrawal text with a processing message or detail. The record's type
 * then picks the click behavior. "100" opens investment detail. "150" opens a progress page from
 * the URL part of the detail. An empty type with a special title opens progress detail. Other rows
 * get no click. The click listeners read the package-private context field to start activities.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnolix.openaccount.R;
import com.jalrovex.data.TradeRecord;

import java.util.ArrayList;

/**
 * 账户明细适配器
 */
public final class AccountDetailAdapter extends BaseAdapter
{
    /**
     * Adapter-owned list. setItems and addItems copy entries into it, and neither notifies the
     * list view, so callers must call notifyDataSetChanged themselves.
     */
    private ArrayList<TradeRecord> items;
    /**
     * Package-private because the click listener classes read it to build and start their intents.
     */
    Context context;

    public AccountDetailAdapter(Context context)
    {
        this.context = context;
        items = new ArrayList<TradeRecord>();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(final int position)
    {
        // Returns the position boxed as an Integer, not the TradeRecord; rows read records
        // straight from items.
        return position;
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder ;
        if (convertView == null) {
        	holder = new ViewHolder();
             convertView = LayoutInflater.from(context).inflate(R.layout.account_detail_item, null);
    		holder.title = (TextView)convertView.findViewById(R.id.account_detail_item_title) ;
    		holder.date = (TextView)convertView.findViewById(R.id.account_detail_item_date) ;
    		holder.value = (TextView)convertView.findViewById(R.id.account_detail_item_value) ;
    		holder.arrow = convertView.findViewById(R.id.account_detail_item_arrow) ;
    		// Storing the holder lets the else branch skip the four findViewById lookups on
    		// recycled rows.
    		convertView.setTag(holder);
         } else {
              holder = (ViewHolder) convertView.getTag();
          }

        TradeRecord item = items.get(position);
        
        if(TextUtils.isEmpty(item.getSpecialTitle()))
        {
        	holder.title.setText(item.getTitle());
        	holder.date.setText(item.getDate());
        	// Flag "1" marks an outgoing amount: amount "100" shows "-100元", while any other flag
        	// shows "100元".
        	if("1".equals(item.getFlag()))
        	{
        		holder.value.setText("-"+item.getAmount() + "元");
        	}else
        	{
        		holder.value.setText(item.getAmount() + "元");
        	}
        }else
        {//提现数据显示特殊处理
        	holder.title.setText(item.getSpecialTitle());
        	holder.value.setText("-"+item.getAmount() + "元");
        	// Status "0" or "1" puts the processing message in the date slot; any other status,
        	// empty included, shows the detail text there.
        	if(!TextUtils.isEmpty(item.getStatus()) && ("0".equals(item.getStatus()) || "1".equals(item.getStatus())))
        	{
        		holder.date.setText("正在飞速处理中…");
        	}else
        	{
        		holder.date.setText(item.getDetail());
        	}
        }
        
        // Every branch below sets arrow visibility, background and click listener, because a
        // recycled row would otherwise keep the previous record's settings.
        if(!TextUtils.isEmpty(item.getType()))
        {
        	if("100".equals(item.getType()))
        	{
        		holder.arrow.setVisibility(View.VISIBLE);
        		convertView.setBackgroundResource(R.drawable.white_gray_selector);
        		convertView.setOnClickListener(new InvestDetailClickListener(this, item));
        	}else if("150".equals(item.getType()))
        	{//提现的网页点击版本
        		holder.arrow.setVisibility(View.VISIBLE);
        		convertView.setBackgroundResource(R.drawable.white_gray_selector);
        		String url = item.getDetail() ;
        		if (!TextUtils.isEmpty(url) && url.contains("|"))
        		{
        			// Keeps the text before the first '|', so detail "abc|def" gives url "abc".
        			// Without a '|' the arrow and selector stay but the click is cleared.
        			url = url.substring(0, url.indexOf("|")) ;
        			bindUrlClick(convertView, url);
				} else {
					convertView.setOnClickListener(null);
				}
        	}else
        	{
        		holder.arrow.setVisibility(View.GONE);
        		convertView.setOnClickListener(null);
        		convertView.setBackgroundResource(R.color.white);
        	}
        }else
        {//提现处理进度
        	if(!TextUtils.isEmpty(item.getSpecialTitle()))
        	{
        		holder.arrow.setVisibility(View.VISIBLE);
        		convertView.setBackgroundResource(R.drawable.white_gray_selector);
        		bindDetailClick(convertView, item);
        	}else
        	{
        		holder.arrow.setVisibility(View.GONE);
        		convertView.setBackgroundResource(R.color.white);
        		convertView.setOnClickListener(null);
        	}
        }
        return convertView;
    }
    
    private void bindDetailClick(View view, final TradeRecord item) {
		view.setOnClickListener(new ProgressDetailClickListener(this, item));
	}

    private void bindUrlClick(View view, String url)
	{
		view.setOnClickListener(new ProgressUrlClickListener(this, url));
	}

    /**
     * Clears, then copies, so later changes to newItems do not reach the adapter.
     */
    public final void setItems(final ArrayList<TradeRecord> newItems) {
        items.clear () ;
        items.addAll(newItems);
    }
    
    public final void addItems(final ArrayList<TradeRecord> items) {
        // The parameter shadows the field, so this.items is needed to append to the adapter's
        // list.
        this.items.addAll(items) ;
    }
    
    /**
     * Holds the row's four child views, found once when the row is inflated.
     */
    final class ViewHolder
    {
    	private TextView title ;
    	private TextView date ;
    	private TextView value ;
    	private View arrow ;
    }
}
