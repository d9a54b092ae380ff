/*
 * Feeds a list of hot search keywords into single-TextView cells inflated from item_hot_key,
 * reusing recycled cells through a small holder.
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

public class HotKeyAdapter extends BaseAdapter {
	private ArrayList<String> hotKeys;
	private LayoutInflater mInflater;
	private Context context;
	TextView tv;
    /**
     * Keeps the caller's list by reference, so edits to it show after notifyDataSetChanged is
     * called.
     */
    public HotKeyAdapter(Context context, ArrayList<String> hotKeys){
    	this.hotKeys=hotKeys;
    	this.context= context;
    	mInflater=LayoutInflater.from(context);
    }
	@Override
	public int getCount() {
		
		return hotKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return hotKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if(convertView == null)
		{
			itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_hot_key, null);
			itemHolder.tvHotKey=(TextView) convertView.findViewById(R.id.tv_hot_key);
			convertView.setTag(itemHolder);
		}
		else 
		{
			itemHolder =(ItemHolder) convertView.getTag();
		}
		itemHolder.tvHotKey.setText(hotKeys.get(position));
		// The keyword is stored as the TextView's tag as well as its text, so a click handler can
		// take the value from the view without looking up the position.
		itemHolder.tvHotKey.setTag(hotKeys.get(position));
		
		return convertView;
	}
	private class ItemHolder{
		TextView tvHotKey;
	}
}
