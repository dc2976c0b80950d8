/*
 * Lists coupons from LiQuanData, showing amount, name, memo and deadline in each row. The status
 * passed at construction decides whether rows also manage a stamp image for used-up or expired
 * coupons. setItems replaces the list and addItems appends to it, and both notify the list view.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnolix.openaccount.R;
import com.jalrovex.data.LiQuanData;

import java.util.ArrayList;

public final class LiquanAdapter extends BaseAdapter {
	private ArrayList<LiQuanData> items = new ArrayList<LiQuanData>();
	private Context context;
	/**
	 * Fixed at construction, so every row of one adapter takes the same stamp branch.
	 */
	private int status = 0;

	public LiquanAdapter(Context context, ArrayList<LiQuanData> addItems, int status) {
		if (addItems != null) {
			items.addAll(addItems);
		}
		this.context = context;
		this.status = status ;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Clears before copying, so afterwards the list holds only the entries of data.
	 */
	public final void setItems(ArrayList<LiQuanData> data) {
		items.clear () ;
		items.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends after the existing entries; duplicates are kept.
	 */
	public final void addItems(ArrayList<LiQuanData> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.liquan_item, parent, false);
		}
		
		final TextView liquan_money = ViewCache.findViewCached(
				convertView, R.id.liquan_money);
		final TextView liquan_title = ViewCache.findViewCached(
				convertView, R.id.liquan_title);
		final TextView liquan_desc = ViewCache.findViewCached(
				convertView, R.id.liquan_desc);
		final TextView liquan_time = ViewCache.findViewCached(
				convertView, R.id.liquan_time);
		// Changed only on the status 2 path; for other statuses it keeps its layout state.
		ImageView stateimg = ViewCache.findViewCached(convertView, R.id.stateimg) ;
		
		final LiQuanData item = items.get(position);

		if (item != null) {
			// Text fields are bound for every status; only the stamp below depends on status.
			liquan_money.setText(item.getMoney());
			liquan_title.setText(item.getCouponName());
			liquan_desc.setText(item.getMemo());
			liquan_time.setText(item.getDeadDate());
			// The stamp image follows stateName: "已用完" and "已过期" each show their own drawable, and
			// any other name, empty included, hides the stamp.
			if(2 == status)
			{
				// Checked first so that equals is never called on a null name.
				if(!TextUtils.isEmpty(item.getStateName())){
					if(item.getStateName().equals("已用完"))
					{
						stateimg.setVisibility(View.VISIBLE) ;
						stateimg.setImageResource(R.drawable.yiyongwan) ;
					}else if(item.getStateName().equals("已过期"))
					{
						stateimg.setVisibility(View.VISIBLE) ;
						stateimg.setImageResource(R.drawable.yiguoqi) ;
					}else
					{
						stateimg.setVisibility(View.GONE) ;
					}
				} else {
					stateimg.setVisibility(View.GONE) ;
				}
			}
		}
		
		return convertView;
	}
}
