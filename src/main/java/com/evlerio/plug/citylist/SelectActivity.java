/*
 * Builds a city picker from database rows plus four fixed header rows, and lets the user jump by
 * index letter, scroll with a floating letter hint, or type to filter. onCreate reads the caller's
 * city into the static currentCity and loads the hot-city resource arrays. It then runs initData,
 * which must fill cityList before initAlpha derives letter positions from it, and only after that
 * does initView bind allCityList to a CityAdapter. The overlay TextView is added to the window
 * once and is shown or hidden by the letter bar, by scrolling and by the delayed OverlayThread,
 * with mReady and isScroll gating the scroll hint. A choice made here or in any adapter ends the
 * activity with the city under "CHOICE_CITY".
 */
package com.evlerio.plug.citylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.plug.citylist.adapter.CityAdapter;
import com.evlerio.plug.citylist.adapter.SearchResultAdapter;
import com.evlerio.plug.citylist.bean.City;
import com.evlerio.plug.citylist.db.CityDataBase;
import com.evlerio.plug.citylist.util.CityLetterListView;
import com.evlerio.plug.citylist.util.ClearEditText;
import com.evlerio.plug.citylist.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * City picker screen: returns the chosen City under "CHOICE_CITY" with RESULT_OK, or RESULT_CANCELED
 * when closed. Keeps all list rows in allCityList: four fixed header rows first, then every city
 * sorted by first character.
 */
public class SelectActivity extends Activity implements OnScrollListener {
	// ArrayList数组存储所有的数据
	private ArrayList<City> allCityList;
	// 所有城市
	private ArrayList<City> cityList;
	// 最近访问城市
	private ArrayList<City> historyCityList;
	// 热门
	private ArrayList<City> hotCityList;
	// 搜索结果
	private ArrayList<City> searchResultList;

	/**
	 * Index keys of the four header rows: initAll tags each header City with one, and initAlpha
	 * maps them to rows 0 to 3.
	 */
	public final String indexGPS = "定位";
	public final String indexHistory = "最近";
	public final String indexHot = "热门";
	public final String indexAll = "全部";
	// 悬浮显示
	private TextView overlay;
	/**
	 * Runnable posted on handler to hide the overlay one second after the last letter touch or
	 * scroll update; each re-post first removes any pending run, so the delay restarts.
	 */
	private OverlayThread overlayThread;
	/**
	 * Gates the scroll hint. It is set by initOverlay and when a drag or fling starts, and cleared
	 * when the overlay auto-hides or a city row is clicked.
	 */
	private boolean mReady;
	// 索引字母对应的列表位置
	private HashMap<String, Integer> alphaIndexs;
	private CityLetterListView viewLetter;
	private ClearEditText etSh;
	private TextView tvNoresult;
	private ListView listCity;
	private ListView listSearch;
	private ImageView imvClose;
	private TextView tvCurrentCity;

	// 热门城市的名称、编码和id
	private String[] hotCity;
	private int[] hotCityCode;
	private int[] hotCityId;
	// 城市首字母数组
	private String[] alphaNames;
	/**
	 * Created in initView and used only to post and cancel overlayThread on the main thread.
	 */
	private Handler handler;
	private CityDataBase db;

	/**
	 * Static so CityAdapter can read it for the location row; resolveData overwrites it on every
	 * launch.
	 */
	public static City currentCity;

	/**
	 * Starts the picker for a result under request code code; a null currentCity adds no extra, so
	 * resolveData later reads null.
	 */
	public static void startAction(Activity context, City currentCity, int code) {
		Intent intent = new Intent(context, SelectActivity.class);
		if (currentCity != null) {
			intent.putExtra("CURRENT_CITY", currentCity);
		}
		context.startActivityForResult(intent, code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_plug_aty_select);

		resolveData();
		// The database handle must exist before initData, because initAll queries it for the city
		// rows.
		db = CityDataBase.getCityDataBase(this);
		// The hot-city arrays are read in parallel by index in initHotCity, so hotCityId needs at
		// least as many entries as hotCity.
		hotCity = getResources().getStringArray(R.array.city_plug_hot_city);
		hotCityCode = getResources().getIntArray(R.array.city_plug_hot_city_code);
		hotCityId = getResources().getIntArray(R.array.city_plug_hot_city_id);
		// initData builds the lists and adds the overlay, and must run before initView hands the
		// lists to the adapter.
		initData();
		initView();
	}

	/**
	 * The overlay was added to the window manager rather than to the layout, so it is removed
	 * explicitly here.
	 */
	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	/**
	 * getSerializableExtra yields null when no city was passed; initView and the location row both
	 * check for that.
	 */
	private void resolveData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentCity = (City) intent.getSerializableExtra("CURRENT_CITY");
		}
	}

	/**
	 * Order matters: initAll fills cityList, which initAlpha scans, and initOverlay creates the
	 * view that the letter and scroll listeners update.
	 */
	private void initData() {
		allCityList = new ArrayList<City>();
		hotCityList = new ArrayList<City>();
		historyCityList = new ArrayList<City>();
		cityList = new ArrayList<City>();
		searchResultList = new ArrayList<City>();
		initAll();
		initHistoryCity();
		initHotCity();
		initAlpha();
		initOverlay();

	}

	/*
	 * indexGPS, indexHistory, indexHot, indexAll, 除此之外的是全部城市
	 */
	private void initAll() {
		// Header positions 0 to 3 must match initAlpha's fixed entries and CityAdapter's view
		// types, so these rows stay first and in this order.
		City item1 = new City(getString(R.string.city_plug_location), indexGPS);
		allCityList.add(item1);

		City item2 = new City(getString(R.string.city_plug_recently), indexHistory);
		allCityList.add(item2);

		City item3 = new City(getString(R.string.city_plug_hot), indexHot);
		allCityList.add(item3);

		City item4 = new City(getString(R.string.city_plug_all), indexAll);
		allCityList.add(item4);
		// Replaces the empty list created in initData with the database result.
		cityList = db.findCityInfo();
		for (City c : cityList) {
			// The first character is stored on each City so the comparator, the scroll hint and
			// the adapter's section letters all use the same value.
			c.setFirstChar(Utils.getHeadChar(c.getCityName()));
		}
		Collections.sort(cityList, comparator);
		// Cities start at index 4 of allCityList, so city i of cityList is list row i + 4.
		allCityList.addAll(cityList);
	}

	/**
	 * Maps each index key to the row it jumps to. Example: if the sorted cities have head chars A,
	 * A, B, then A maps to row 4 and B maps to row 6.
	 */
	private void initAlpha() {
		alphaIndexs = new HashMap<String, Integer>();
		alphaIndexs.put(indexGPS, 0);
		alphaIndexs.put(indexHistory, 1);
		alphaIndexs.put(indexHot, 2);
		alphaIndexs.put(indexAll, 3);

		alphaNames = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			String currentStr = Utils.getHeadChar(cityList.get(i).getCityName());
			// The first city is compared with a single space, so it always opens a section.
			String previewStr = (i - 1) >= 0 ? Utils.getHeadChar(cityList.get((i - 1)).getCityName()) : " ";
			if (!previewStr.equals(currentStr)) {
				String alphaName = Utils.getHeadChar(cityList.get(i).getCityName());
				alphaIndexs.put(alphaName, i + 4);
				// alphaNames holds a key only at section starts; other slots stay null.
				alphaNames[i] = alphaName;
			}
		}
	}

	private void initHotCity() {
		// 热门城市存入列表
		for (int i = 0; i < hotCity.length; i++) {
			// Each hot City takes the id and name found at the same index i.
			City item = new City(hotCityId[i], hotCity[i], indexHot);

			hotCityList.add(item);
		}

	}

	private void initHistoryCity() {
		// The recent list is two fixed entries built from string resources.
		City item1 = new City(getString(R.string.city_plug_shanghai), indexHistory);
		historyCityList.add(item1);
		City item2 = new City(getString(R.string.city_plug_beijing), indexHistory);
		historyCityList.add(item2);
	}

	private void initView() {
		imvClose = (ImageView) findViewById(R.id.imv_close);
		imvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns RESULT_CANCELED with no data intent.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		tvCurrentCity = (TextView) findViewById(R.id.tv_current_city);
		// Without a current city, the header keeps its layout text.
		if (currentCity != null) {
			tvCurrentCity.setText(String.format(getString(R.string.city_plug_current_city), currentCity.getCityName()));
		}
		listCity = (ListView) findViewById(R.id.list_city);
		listSearch = (ListView) findViewById(R.id.list_search);
		viewLetter = (CityLetterListView) findViewById(R.id.view_letter);
		etSh = (ClearEditText) findViewById(R.id.c_edit_text);
		tvNoresult = (TextView) findViewById(R.id.tv_noresult);
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The adapter keeps references to these lists, so they must be filled before this point
		// and not replaced afterwards.
		CityAdapter adapter = new CityAdapter(this, allCityList, hotCityList, historyCityList, db);
		listCity.setAdapter(adapter);
		viewLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// The activity is its own scroll listener and drives the floating letter through
		// onScrollStateChanged and onScroll.
		listCity.setOnScrollListener(this);
		listCity.setOnItemClickListener(listener);
		etSh.addTextChangedListener(textWatcher);
	}

	@SuppressLint("InflateParams")
	private void initOverlay() {
		mReady = true;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because it is attached directly to the window below.
		overlay = (TextView) inflater.inflate(R.layout.city_plug_overlay, null);
		overlay.setVisibility(View.GONE);
		// The not-focusable and not-touchable flags let touches pass through to the list below.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
						LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Attached through WindowManager, so it floats over the whole activity instead of sitting
		// in the layout.
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements CityLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Clearing isScroll stops onScroll from overwriting the touched letter while
			// setSelection moves the list.
			isScroll = false;
			// Keys without an entry are ignored, so touching a letter that no city starts with
			// does nothing.
			if (alphaIndexs.get(s) != null) {
				int position = alphaIndexs.get(s);

				listCity.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1000);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
			// Clearing mReady stops further scroll hints until the next drag or fling sets it
			// again.
			mReady = false;
		}
	}

	/**
	 * ListView搜点击监听
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows 0 to 3 are header rows, so only rows from 4 on return a city.
			if (position >= 4) {
				mReady = false;
				overlay.setVisibility(View.GONE);
				setReturnResult(allCityList.get(position));
			}
			return;
		}
	};

	/**
	 * edittext 搜索框输入监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Each change rebuilds searchResultList by scanning every city. A city matches when its
		// name contains the trimmed text, or when the Utils.getPingYin result for that name starts
		// with it.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s)) {
				listCity.setVisibility(View.GONE);
				viewLetter.setVisibility(View.GONE);
				listSearch.setVisibility(View.VISIBLE);
				searchResultList.clear();
				for (City city : cityList) {
					String name = city.getCityName();
					String pinyin = Utils.getPingYin(name);
					if (name.contains(s.toString().trim()) || pinyin.startsWith(s.toString().trim())) {
						searchResultList.add(city);
					}
				}
				// With no match, only the no-result text is switched on, and the method returns
				// before any new adapter is set.
				if (searchResultList.size() == 0) {
					tvNoresult.setVisibility(View.VISIBLE);
					return;
				} else {
					tvNoresult.setVisibility(View.GONE);
					Collections.sort(searchResultList, comparator);
					// A new adapter is created on each change to bind the freshly sorted results.
					SearchResultAdapter adapter = new SearchResultAdapter(SelectActivity.this, searchResultList);
					listSearch.setAdapter(adapter);
				}

			} else {
				// Empty text restores the full list and the letter bar and hides the search views.
				listCity.setVisibility(View.VISIBLE);
				viewLetter.setVisibility(View.VISIBLE);
				listSearch.setVisibility(View.GONE);
				tvNoresult.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 城市按首字母排序
	Comparator comparator = new Comparator<City>() {
		@Override
		public int compare(City object1, City object2) {
			// Orders cities by the natural String order of their stored first characters;
			// Collections.sort is stable, so cities that compare equal keep their database order.
			String str1 = object1.getFirstChar();
			String str2 = object2.getFirstChar();
			int flag = str1.compareTo(str2);
			if (flag == 0) {
				flag = str1.compareTo(str2);
			}
			return flag;
		}
	};

	/**
	 * True only while a user-started scroll is in progress; touching the letter bar clears it.
	 */
	private boolean isScroll = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a drag or a fling arms the hint; SCROLL_STATE_IDLE leaves both flags unchanged.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			mReady = true;
			isScroll = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!isScroll) {
			return;
		}
		if (mReady) {
			// Reads the stored first character of the top visible row of allCityList.
			String text = allCityList.get(firstVisibleItem).getFirstChar();

			overlay.setText(text);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
		}
	}

	/**
	 * Returns the city under "CHOICE_CITY" with RESULT_OK and closes; the three adapters repeat
	 * the same steps on their activity.
	 */
	private void setReturnResult(City city) {
		Intent intent = new Intent();
		intent.putExtra("CHOICE_CITY", city);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
