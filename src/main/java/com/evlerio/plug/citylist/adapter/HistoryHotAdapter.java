/*
 * Shows recent or hot cities as grid cells. Each cell is a freshly inflated view, and a tap on its
 * text finishes the hosting activity with that city under "CHOICE_CITY" and RESULT_OK.
 */
package com.evlerio.plug.citylist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.plug.citylist.R;
import com.evlerio.plug.citylist.bean.City;

import java.util.ArrayList;

public class HistoryHotAdapter extends BaseAdapter {
	private ArrayList<City> list;
	private LayoutInflater inflater;
	private Activity aty;


	public HistoryHotAdapter(Activity aty, ArrayList<City> historyList) {
		this.aty = aty;
		inflater = LayoutInflater.from(aty);
		this.list = historyList;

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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call without reusing convertView; position is final so
		// the click listener returns the city at that index.
		View view = inflater.inflate(R.layout.city_plug_item_his_hot_city, null);
		final TextView tvHistory = (TextView) view.findViewById(R.id.tv_item_his_hot_city);
		tvHistory.setText(list.get(position).getCityName());
		tvHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setReturnResult(list.get(position));
			}
		});
		return view;
	}

	private void setReturnResult(City city) {
		Intent intent = new Intent();
		intent.putExtra("CHOICE_CITY", city);
		aty.setResult(Activity.RESULT_OK, intent);
		aty.finish();
	}
}
