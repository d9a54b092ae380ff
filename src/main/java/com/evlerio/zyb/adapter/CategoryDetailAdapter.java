/*
 * Grid adapter over a list of Category objects. Cell views are reused through an ItemHolder kept
 * in each view's tag. getView binds each cell's name and routes taps to onCategoryClick, which a
 * subclass can override to change what a tap does.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.zyb.R;
import com.evlerio.zyb.activity.MicroSiteListActivity;
import com.evlerio.zyb.bean.Category;

import java.util.ArrayList;

/**
 * One cell per sub-category in a category group's grid; a tap opens MicroSiteListActivity with
 * the sub-category's code as CATEGORY_CODE and its name as KEY.
 */
public class CategoryDetailAdapter extends BaseAdapter {
	private ArrayList<Category> list;
	private Context context;
	private LayoutInflater mInflater;

	public CategoryDetailAdapter(Context context, ArrayList<Category> list) {
		this.context = context;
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
		// Positions double as ids, so an id no longer matches the same category once the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A new cell is inflated only when there is no recycled view; otherwise its holder is read
		// back from the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_category_detail, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_category_detail_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		// The listener is replaced on every bind, so a recycled cell always opens the category at
		// its current position.
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCategoryClick(list.get(position));
			}
		});
		return convertView;
	}

	/** A tap on a sub-category: its site list. */
	protected void onCategoryClick(Category category) {
		Intent intent = new Intent(context, MicroSiteListActivity.class);
		Bundle b = new Bundle();
		b.putString("CATEGORY_CODE", category.getCode());
		b.putString("KEY", category.getName());
		intent.putExtras(b);
		context.startActivity(intent);
	}

	private class ItemHolder {
		TextView tvName;
	}
}
