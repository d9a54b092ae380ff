/*
 * Lists search matches by name, inflating a new row on every call; tapping a name finishes the
 * hosting activity with that city as RESULT_OK under "CHOICE_CITY".
 */
package com.evlerio.plug.citylist.adapter;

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

public class SearchResultAdapter extends BaseAdapter {
	private ArrayList<City> list;

	private LayoutInflater inflater;
	private Activity aty;

	/**
	 * Holds the activity's searchResultList by reference; SelectActivity creates a new adapter
	 * after each refill.
	 */
	public SearchResultAdapter(Activity aty, ArrayList<City> searchResultList) {
		this.aty = aty;
		inflater = LayoutInflater.from(aty);
		this.list = searchResultList;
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
		// Reuses the city-row layout and fills only its name view.
		View view = inflater.inflate(R.layout.city_plug_item_city_list, null);
		final TextView tvResult = (TextView) view.findViewById(R.id.tv_name);
		tvResult.setText(list.get(position).getCityName());
		tvResult.setOnClickListener(new View.OnClickListener() {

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
