/*
 * Lists invite records. Each row shows the invitee's user name, or the mobile number when the name
 * is empty, then the result name, then the money with the send date on a second line. Data arrives
 * through the constructor or updateItems, which either replaces or appends and then notifies the
 * list view.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnolix.openaccount.R;
import com.jalrovex.data.InviteData;

import java.util.ArrayList;
import java.util.List;

public final class InviteAdapter extends BaseAdapter {
	/**
	 * Adapter-owned list; incoming lists are copied into it, never stored.
	 */
	private ArrayList<InviteData> items = new ArrayList<InviteData>();
	private Context context;

	public InviteAdapter(Context context, ArrayList<InviteData> addItems) {
		if (addItems != null) {
			items.addAll(addItems);
		}
		this.context = context;
	}

	/**
	 * A null list is ignored entirely, even when append is false, so the old entries stay.
	 */
	public final void updateItems(List<InviteData> addItems, boolean append) {
		if (addItems != null) {
			if (!append) {
				items.clear();
			}
			items.addAll(addItems);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
					R.layout.invite_item, parent, false);
		}

		// Child views are looked up through ViewCache on the possibly recycled row.
		final TextView invite_mobile = ViewCache.findViewCached(
				convertView, R.id.invite_mobile);
		final TextView invite_result = ViewCache.findViewCached(
				convertView, R.id.invite_result);
		final TextView invite_time = ViewCache.findViewCached(
				convertView, R.id.invite_time);
		
		final InviteData item = items.get(position);
		
		if (item != null) {
			// Falls back to the mobile number when the user name is null or empty.
			if(!TextUtils.isEmpty(item.getUserName())){
				invite_mobile.setText(item.getUserName());
			}else{
				invite_mobile.setText(item.getMobile());
			}
			invite_result.setText(item.getResultName());
			// A newline comes before the send date, so the date sits on a second line below the
			// money.
			invite_time.setText(buildLabelSpan(item.getMoney(),"\n"+ item.getSendDate()));
		}
		
		return convertView;
	}
	
	/**
	 * Colors only the text part. With money "20" the span starts at index 2, covering the newline
	 * and the date, while the money keeps the default color.
	 */
	private CharSequence buildLabelSpan(String prefix, String text) {
		SpannableString content = new SpannableString(prefix + text);
		content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.property_record_title)),
				prefix.length(), content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return content;
	}
}
