package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.zyb.R;
import com.evlerio.zyb.bean.Category;
import com.evlerio.zyb.bean.Event;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * One cell per sub-category in the Nearby tab's category list; a tap posts Event
 * "event_nearby_category" with the Category, which NearbyFragment turns into a query.
 */
public class NearbyCategoryDetailAdapter extends BaseAdapter {
	private ArrayList<Category> list;
	private LayoutInflater mInflater;

	public NearbyCategoryDetailAdapter(Context context, ArrayList<Category> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_category_detail, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_category_detail_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Event("event_nearby_category", list.get(position)));
			}
		});
		return convertView;
	}

	private class ItemHolder {
		TextView tvName;
	}
}
