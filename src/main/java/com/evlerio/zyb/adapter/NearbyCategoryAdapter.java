/*
 * Shows a list of category groups. Each row has the group's name as a header and a nested grid,
 * whose own adapter is built from that group's sub-categories. Rows are recycled through a holder
 * stored in the view's tag. refresh swaps the backing list and asks the list view to redraw.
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

public class NearbyCategoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<Categories> list;

	public NearbyCategoryAdapter(Context context,
	        ArrayList<Categories> list) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	/**
	 * The list is kept by reference and must not be null, because getCount reads its size
	 * directly.
	 */
	public void refresh(ArrayList<Categories> list) {
		this.list = list;
		notifyDataSetChanged();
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category,
			        null);
			holder = new CategoryHolder();
			holder.gvCoategoryItemName = (GridView) convertView
			        .findViewById(R.id.gv_item_coategory_item_name);
			holder.tvCaotegoryName = (TextView) convertView
			        .findViewById(R.id.tv_item_caotegory_name);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		// Company and merchant groups are shown without a title
		if(list.get(position).getName().equals(context.getString(R.string.company_01)) || list.get(position).getName().equals(context.getString(R.string.merchant))){
			// GONE also removes the header's space, so these groups show only their grid.
			holder.tvCaotegoryName.setVisibility(View.GONE);
		}else{
			// Resetting to VISIBLE is needed because a recycled row may come from a company or
			// merchant group whose header was hidden.
			holder.tvCaotegoryName.setVisibility(View.VISIBLE);
			holder.tvCaotegoryName.setText(list.get(position).getName());
		}
		
		
		// A fresh detail adapter is built on every bind, so the nested grid always shows the
		// current group's sub-categories even when the row view is reused.
		NearbyCategoryDetailAdapter adapter = new NearbyCategoryDetailAdapter(
		        context, list.get(position)
		                .getCategories());
		holder.gvCoategoryItemName.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Caches the two child views so findViewById runs once per inflated row.
	 */
	private class CategoryHolder {
		TextView tvCaotegoryName;
		GridView gvCoategoryItemName;
	}
}
