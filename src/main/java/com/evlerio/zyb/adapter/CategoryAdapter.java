/*
 * Adapts a list of Categories groups to a GridView in which each row shows a group title above a
 * nested GridView of that group's entries. The nested grid is filled by a fresh
 * CategoryDetailAdapter. refresh swaps the whole list and redraws, and the view holder caches both
 * child views across recycled rows.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evlerio.zyb.R;
import com.evlerio.zyb.bean.Categories;

import java.util.ArrayList;

/**
 * 分组GridView适配器
 */
public class CategoryAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<Categories> list;
	private Context context;
	public CategoryAdapter(Context context, ArrayList<Categories> list)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the list reference rather than merging, so later edits to the old list no longer
	 * show; the new list must be non-null because getCount reads its size.
	 */
	public void refresh(ArrayList<Categories> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CategoryHolder holder=null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_category, null);
			holder = new CategoryHolder();
			holder.gvCoategoryItemName = (GridView) convertView.findViewById(R.id.gv_item_coategory_item_name);
			holder.tvCaotegoryName = (TextView) convertView.findViewById(R.id.tv_item_caotegory_name);
			convertView.setTag(holder);
		}
		else
			holder = (CategoryHolder) convertView.getTag();
		// Groups named with the company_01 or merchant strings show no title; every other group
		// has its title set and made visible again, which matters because a recycled row may have
		// been hidden earlier.
		if(!list.get(position).getName().equals(context.getString(R.string.company_01)) && !list.get(position).getName().equals(context.getString(R.string.merchant))){
			holder.tvCaotegoryName.setText(list.get(position).getName());
			holder.tvCaotegoryName.setVisibility(View.VISIBLE);
		}else{//不显示该项名称
			holder.tvCaotegoryName.setVisibility(View.GONE);
		}
		// A new detail adapter is built on each getView call, so the nested grid always reflects
		// the current group's child list.
		CategoryDetailAdapter categoryDetailAdapter = new CategoryDetailAdapter(context, list.get(position).getCategories());
		holder.gvCoategoryItemName.setAdapter(categoryDetailAdapter);
		return convertView;
	}

	private class CategoryHolder
	{
		GridView gvCoategoryItemName;
		TextView tvCaotegoryName;
	}
}
