/*
 * Renders allCityList as five kinds of row: the location row, the recent-city grid, the hot-city
 * grid, the all-cities heading, and the city rows from position 4 on. Header rows are inflated
 * fresh on every call, while city rows reuse convertView through a CityHolder. Both grids are
 * backed by HistoryHotAdapter, and a tap on the location name or on a grid cell finishes the
 * hosting activity with the chosen city under "CHOICE_CITY".
 */
package com.evlerio.plug.citylist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evlerio.plug.citylist.R;
import com.evlerio.plug.citylist.SelectActivity;
import com.evlerio.plug.citylist.bean.City;
import com.evlerio.plug.citylist.db.CityDataBase;

import java.util.ArrayList;

/***
 * 城市列表显示
 */
@SuppressLint("InflateParams")
public class CityAdapter extends BaseAdapter {
	/**
	 * Four header types plus one shared type for cities; getItemViewType must always return a
	 * value below this count.
	 */
	final int VIEW_TYPE = 5;
	private ArrayList<City> list;
	private ArrayList<City> hotList;
	private ArrayList<City> historyList;
	private LayoutInflater inflater;
	private Activity aty;
	private CityDataBase db;

	public CityAdapter(Activity aty, ArrayList<City> cityList, ArrayList<City> hotList, ArrayList<City> historyList,
					CityDataBase db) {
		this.aty = aty;
		this.list = cityList;
		this.historyList = historyList;
		this.hotList = hotList;
		inflater = LayoutInflater.from(aty);
		this.db = db;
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
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	// 前四项各自独立布局，其余为城市条目
	@Override
	public int getItemViewType(int position) {
		// Example: position 2 is type 2, while positions 4 and 12 are both type 4, so only city
		// rows share recycled views.
		return position >= 4 ? 4 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		if (type == 0) {
			// Header rows ignore convertView and inflate a new view on each call.
			convertView = inflater.inflate(R.layout.city_plug_item_gps, null);
			TextView locateHint = (TextView) convertView.findViewById(R.id.locateHint);
			TextView tvCity = (TextView) convertView.findViewById(R.id.lng_city);
			// Reads the static field set by SelectActivity.resolveData; with no city, the name is
			// left blank.
			if (SelectActivity.currentCity != null) {
				tvCity.setText(SelectActivity.currentCity.getCityName());
			} else {
				tvCity.setText("");
			}
			tvCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setReturnResult(SelectActivity.currentCity);
				}
			});
		} else if (type == 1) {
			convertView = inflater.inflate(R.layout.city_plug_item_his_hot, null);
			GridView gridViewHistory = (GridView) convertView.findViewById(R.id.gridview_history_city);
			HistoryHotAdapter historyHotCityAdapter = new HistoryHotAdapter(aty, historyList);
			gridViewHistory.setAdapter(historyHotCityAdapter);
			gridViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //最近访问城市
					// The grid position indexes historyList directly, because the grid's
					// HistoryHotAdapter is built on the same list.
					setReturnResult(historyList.get(position));
				}
			});

			TextView recentHint = (TextView) convertView.findViewById(R.id.recentHint);
			recentHint.setText(aty.getResources().getString(R.string.city_plug_visit_city));

		} else if (type == 2) {
			convertView = inflater.inflate(R.layout.city_plug_item_his_hot, null);
			// The hot row reuses the history layout and grid id, changing only its adapter and
			// hint text.
			GridView hotCity = (GridView) convertView.findViewById(R.id.gridview_history_city);
			hotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  //热门城市
					setReturnResult(hotList.get(position));
				}
			});
			HistoryHotAdapter historyHotCityAdapter = new HistoryHotAdapter(aty, hotList);
			hotCity.setAdapter(historyHotCityAdapter);
			TextView hotHint = (TextView) convertView.findViewById(R.id.recentHint);
			hotHint.setText(aty.getResources().getString(R.string.city_plug_hot_city));
		} else if (type == 3) {
			convertView = inflater.inflate(R.layout.city_plug_item_city_all, null);
		} else {
			CityHolder holder = null;

			// The list recycles views by type, so any convertView here is a type-4 row whose tag
			// is a CityHolder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_plug_item_city_list, null);
				holder = new CityHolder();
				holder.tvAlpha = (TextView) convertView.findViewById(R.id.tv_alpha);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (CityHolder) convertView.getTag();
			}
			// The section letter shows when this city's first character differs from the previous
			// row's. Example: if rows 5 and 6 hold A and B, row 6 shows B; row 4 is compared with
			// the header row at index 3.
			if (position >= 1) {
				holder.tvName.setText(list.get(position).getCityName());
				String currentStr = list.get(position).getFirstChar();
				String previewStr = (position - 1) >= 0 ? list.get((position - 1)).getFirstChar() : " ";
				if (!previewStr.equals(currentStr)) {
					holder.tvAlpha.setVisibility(View.VISIBLE);
					holder.tvAlpha.setText(currentStr);
				} else {
					// The letter must be hidden explicitly, because a recycled view may still show
					// a previous one.
					holder.tvAlpha.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	private class CityHolder {
		TextView tvAlpha;
		TextView tvName;
	}

	private void setReturnResult(City city) {
		Intent intent = new Intent();
		intent.putExtra("CHOICE_CITY", city);
		aty.setResult(Activity.RESULT_OK, intent);
		aty.finish();
	}

}
