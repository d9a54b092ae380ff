/*
 * List adapter that shows each string of a list in its own row. The row's TextView is kept in an
 * ItemHolder set as the view's tag, so recycled rows skip findViewById.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.zyb.R;

import java.util.ArrayList;

/**
 * Search history: one row per saved key, in the order of the list.
 */
public class SearchRecordAdapter extends BaseAdapter {
	/**
	 * The list passed in is held by reference, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<String> records;
	private LayoutInflater mInflater;

	public SearchRecordAdapter(Context context, ArrayList<String> records) {
		this.records = records;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as row ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_search_record, null);
			itemHolder.tvKey = (TextView) convertView.findViewById(R.id.tv_search_record_key);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		itemHolder.tvKey.setText(records.get(position));
		return convertView;
	}

	private class ItemHolder {
		TextView tvKey;
	}
}
