/*
 * Lists the counties of one city for the user to pick, and returns the chosen name to the caller.
 * initData builds the name list from the saved chosen city, or failing that the located city.
 * initWidget shows the list and finishes with a result on a tap.
 */
package com.evlerio.zyb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlerio.plug.citylist.bean.City;
import com.evlerio.plug.citylist.bean.County;
import com.evlerio.plug.citylist.db.CityDataBase;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.adapter.CountyAdapter;
import com.evlerio.zyb.bean.LocateCity;
import com.evlerio.zyb.util.CommonConstants;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

public class CountyListDlgActivity extends BaseActivity {

	@BindView(id = R.id.lv_county)
	private ListView lvCounty;

	/** 全城，然后是所选城市（没有选过时是定位城市）的县区 */
	private ArrayList<String> countyNames = new ArrayList<String>();

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_country_list_dlg);
	}

	@Override
	public void initData() {
		super.initData();
		// Added first so position 0 is always the whole-city choice, even when no city is stored
		// and no counties follow.
		countyNames.add(getString(R.string.whole_city));
		String cityName = null;
		String choiceCity = readData(this, CommonConstants.PREF_KEY_CHOICE_CITY);
		String locateCity = readData(this, CommonConstants.PREF_KEY_LOCATE_CITY);
		// A chosen city wins over the located one; the two are stored as JSON of different bean
		// types, so each is parsed with its own class.
		if (choiceCity != null) {
			cityName = new Gson().fromJson(choiceCity, City.class).getCityName();
		} else if (locateCity != null) {
			cityName = new Gson().fromJson(locateCity, LocateCity.class).getCityName();
		}
		if (cityName != null) {
			CityDataBase db = CityDataBase.getCityDataBase(this);
			// Looks up the region id from the city name, then that region's counties, and appends
			// them after the whole-city entry.
			for (County county : db.findCountyInfo(db.findRegionIdByCityName(cityName))) {
				countyNames.add(county.getCountyName());
			}
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		lvCounty.setAdapter(new CountyAdapter(this, countyNames, null));
		lvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the name at the tapped position under "COUNTY"; position 0 returns the
				// whole-city label text.
				setResult(RESULT_OK, new Intent().putExtra("COUNTY", countyNames.get(position)));
				finish();
			}
		});
	}
}
