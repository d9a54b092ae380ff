/*
 * Main screen that wires a title bar, five tab fragments and location updates together. initData
 * registers the activity with the application's location client. initWidget fills the tab array
 * and the saved city, then opens tab 0. showTab swaps fragments in one transaction and keeps
 * currentTab, tabs and fragments in step. The city label is fed from the saved choice at start,
 * from the SelectActivity result, and from each location fix while no choice is saved. The
 * location listener is removed in onDestroy.
 */
package com.evlerio.zyb.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evlerio.plug.citylist.SelectActivity;
import com.evlerio.plug.citylist.bean.City;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.LocateCity;
import com.evlerio.zyb.fragment.CategoryFragment;
import com.evlerio.zyb.fragment.DynamicFragment;
import com.evlerio.zyb.fragment.HomeFragment;
import com.evlerio.zyb.fragment.MeFragment;
import com.evlerio.zyb.fragment.NearbyFragment;
import com.evlerio.zyb.util.CommonConstants;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 主界面：标题栏（城市、搜索、地图、模式设置、关于）、五个标签页的内容区和底部标签栏。
 * 每个标签页的Fragment只创建一次，切换时隐藏或显示；启动定位并保存定位城市。
 */
public class MainActivity extends BaseActivity implements BDLocationListener {

	/**
	 * Request code that ties the SelectActivity result back to this screen in onActivityResult.
	 */
	private static final int REQUEST_CHOICE_CITY = 0x21;
	/**
	 * Dialog tag checked in onPositiveButtonClicked to recognise the delete confirmation.
	 */
	private static final String TAG_DELETE_DYNAMIC = "tag_delete_dynamic";

	@BindView(click = true, id = R.id.tv_city)
	private TextView tvCity;
	@BindView(click = true, id = R.id.tv_search)
	private TextView tvSearch;
	@BindView(click = true, id = R.id.imv_map)
	private ImageView imvMap;
	@BindView(click = true, id = R.id.tv_mode_setting)
	private TextView tvModeSetting;
	@BindView(click = true, id = R.id.tv_about)
	private TextView tvAbout;
	@BindView(click = true, id = R.id.tv_tab_home)
	private TextView tvTabHome;
	@BindView(click = true, id = R.id.tv_tab_category)
	private TextView tvTabCategory;
	@BindView(click = true, id = R.id.tv_tab_nearby)
	private TextView tvTabNearby;
	@BindView(click = true, id = R.id.tv_tab_dynamic)
	private TextView tvTabDynamic;
	@BindView(click = true, id = R.id.tv_tab_me)
	private TextView tvTabMe;
	@BindView(id = R.id.imv_dynamic_dot)
	private ImageView imvDynamicDot;

	/**
	 * Filled lazily, one slot per tab in the same order as tabs; a slot stays null until its tab
	 * is first shown.
	 */
	private Fragment[] fragments = new Fragment[5];
	private TextView[] tabs;
	/**
	 * -1 until the first showTab call, so that call has no previous fragment to hide.
	 */
	private int currentTab = -1;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_main);
	}

	@Override
	public void initData() {
		super.initData();
		ZybApplication app = (ZybApplication) getApplication();
		app.mLocationClient.registerLocationListener(this);
		app.mLocationClient.start();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// This order defines the tab indexes 0 to 4 that showTab, createFragment and the
		// visibility rules rely on.
		tabs = new TextView[] { tvTabHome, tvTabCategory, tvTabNearby, tvTabDynamic, tvTabMe };
		String city = readData(this, CommonConstants.PREF_KEY_CHOICE_CITY);
		if (city != null) {
			// The saved choice is parsed back into a City with Gson, and only its name is shown.
			tvCity.setText(new Gson().fromJson(city, City.class).getCityName());
		}
		showTab(0);
	}

	/** 显示第index个标签页，第一次显示时创建它的Fragment */
	private void showTab(int index) {
		// Tapping the current tab again does nothing.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
			tabs[currentTab].setSelected(false);
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
			ft.add(R.id.fl_main_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved; that change may be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
		tabs[index].setSelected(true);
		currentTab = index;
		// Map button only on tab 2 (NearbyFragment); mode setting and about only on tab 4
		// (MeFragment).
		imvMap.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		tvModeSetting.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
		tvAbout.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
		showRedDot();
	}

	/** 动态标签上的红点：有新消息（isShow）时显示 */
	private void showRedDot() {
		boolean isShow = PreferenceHelper.readBoolean(this, CommonConstants.DYNAMIC_FILE_NAME, CommonConstants.DYNAMIC_IS_SHOW);
		imvDynamicDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRedDot();
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new CategoryFragment();
		case 2:
			return new NearbyFragment();
		case 3:
			return new DynamicFragment();
		default:
			// Any index other than 0 to 3 yields MeFragment.
			return new MeFragment();
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tv_city:
			LocateCity lc = ZybApplication.locateCity;
			// Passes the located city to the picker by name only, or null when there has been no
			// fix yet.
			SelectActivity.startAction(this, lc == null ? null : new City(lc.getCityName(), null), REQUEST_CHOICE_CITY);
			break;
		case R.id.tv_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.imv_map:
			EventBus.getDefault().post(new Event(CommonConstants.EVENT_MAIN_LOCATION, null));
			break;
		case R.id.tv_mode_setting:
			startActivity(new Intent(this, ModeSettingActivity.class));
			break;
		case R.id.tv_about:
			startActivity(new Intent(this, AboutZybActivity.class));
			break;
		default:
			// Any other click is matched against the tab views by identity; a click on none of
			// them does nothing.
			for (int i = 0; i < tabs.length; i++) {
				if (tabs[i] == v) {
					showTab(i);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOICE_CITY && resultCode == RESULT_OK && data != null) {
			// The chosen city comes back under CHOICE_CITY. It is shown at once and saved, so
			// initWidget restores it on the next start.
			City city = (City) data.getSerializableExtra("CHOICE_CITY");
			tvCity.setText(city.getCityName());
			saveObject(this, CommonConstants.PREF_KEY_CHOICE_CITY, city);
		}
	}

	/** 定位结果：保存为定位城市，附近页从这里读取 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		LocateCity lc = new LocateCity();
		lc.setCityName(location.getCity());
		lc.setAddress(location.getAddrStr());
		lc.setLongitude(location.getLongitude());
		lc.setLatitude(location.getLatitude());
		ZybApplication.locateCity = lc;
		saveObject(this, CommonConstants.PREF_KEY_LOCATE_CITY, lc);
		// A fix replaces the label only while the user has not picked a city; a saved choice
		// always wins.
		if (readData(this, CommonConstants.PREF_KEY_CHOICE_CITY) == null) {
			tvCity.setText(lc.getCityName());
		}
	}

	/** 动态页删除确认框的确定按钮：通知DynamicFragment删除 */
	@Override
	public void onPositiveButtonClicked(String tag, int requestCode) {
		super.onPositiveButtonClicked(tag, requestCode);
		if (TAG_DELETE_DYNAMIC.equals(tag)) {
			EventBus.getDefault().post(new Event("itemLongClick", null));
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes initData: the listener is removed and the client stopped before the activity goes
		// away.
		ZybApplication app = (ZybApplication) getApplication();
		app.mLocationClient.unRegisterLocationListener(this);
		app.mLocationClient.stop();
		super.onDestroy();
	}
}
