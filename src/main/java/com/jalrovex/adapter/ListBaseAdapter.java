/*
 * Base adapter holding an inflater and an item list, giving subclasses their data, inflater and
 * context. updateItems replaces or appends and then notifies the list view.
 */
package com.jalrovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<T> items = new ArrayList<T>();

	public ListBaseAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	
	public final void updateItems(List<T> addItems, boolean append) {
		// A null list leaves both the items and the view untouched.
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
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public final LayoutInflater getInflater(){
		return this.inflater;
	}
	
	public final Context getContext(){
		// Null when no inflater was given.
		return inflater == null ? null :inflater.getContext();
	}
	
	public final ArrayList<T> getItems(){
		// Returns the live list itself, so changes made through it bypass notifyDataSetChanged.
		return this.items;
	}
}
