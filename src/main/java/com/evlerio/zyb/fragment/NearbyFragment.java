/*
 * Shows a paged list of nearby sites fetched from "site/public/queryNearbySites", plus a category
 * picker that narrows the query. onCreate registers with EventBus and a connectivity receiver.
 * onCreateView reuses one root view and then runs initData, initWidget and setListener, in that
 * order. A query can start from a pull gesture, a popup choice, a category event or the network
 * coming back. Each query builds a request from pageNo, pageSize, the cached city's coordinates
 * and categoryCode; the reply reaches NearbyFragHandler tagged as refresh or load. The handler
 * then replaces or extends sites, computes distances, sorts them and rebuilds the list adapter.
 */
package com.evlerio.zyb.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlerio.zyb.BaseFragment;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.activity.SiteDetailActivity;
import com.evlerio.zyb.adapter.CategoryPopAdapter;
import com.evlerio.zyb.adapter.NearbyCategoryAdapter;
import com.evlerio.zyb.adapter.NearbyMicroSiteAdapter;
import com.evlerio.zyb.bdmap.BdMapViewActivity;
import com.evlerio.zyb.bean.Categories;
import com.evlerio.zyb.bean.Category;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.LocateCity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.db.CategoryDataBase;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;
import com.evlerio.zyb.request.Request;
import com.evlerio.zyb.request.RequestQueryNearbySites;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseQueryNearbySites;
import com.evlerio.zyb.util.CommonConstants;
import com.evlerio.zyb.util.DistanceComparator;
import com.evlerio.zyb.util.Log;
import com.evlerio.zyb.util.MapDistance;
import com.ypy.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Implements NetEventHandler so that onNetChange runs on connectivity changes; register() adds
 * this instance to the receiver's static listener list, and onDestroy removes it.
 */
public class NearbyFragment extends BaseFragment implements NetBroadcastReceiver.NetEventHandler{

	/**
	 * Passed as the dialog tag only when the server replies with code 999999.
	 */
	private final static String TAG_NO_NETWORK = "tag_no_network";
	/**
	 * The reply's msg.what picks the handler path: MESSAGE_REFRESH_CODE replaces sites, and
	 * MESSAGE_LOAD_CODE appends the page to them.
	 */
	private static final int MESSAGE_REFRESH_CODE = 0x001;
	private static final int MESSAGE_LOAD_CODE = 0x012;
	private static final int SET_NET_CONNECTION = 0x0006;
	
	// 请求类
	private JsonRequest mJsonRequest;
	/**
	 * Rebuilt on every query, so it always carries the current page, coordinates and filter.
	 */
	private Request mRequest;
	// 自定义handler
	private NearbyFragHandler mHandler;
	// 广播接收器
    private NetBroadcastReceiver netReceiver;
	
	private View rootView;
	private RelativeLayout rlCategoryLayout;
	private TextView tvCategory;
	private ImageView imvAdown;
	private ListView lvCategoryDetail;
	private PullToRefreshListView lvMicroSiteList;
	private TextView tvDataEmpty;
	private TextView tvInterestPmt;

	/**
	 * pageNo is 1-based. Every new query resets it to 1, and a pull-up increments it before asking
	 * for the next page of pageSize items.
	 */
	private int pageNo, pageSize = 10;
	/**
	 * Grows by the number of sites in each accepted reply; every path that sets pageNo to 1 also
	 * resets it to 0.
	 */
	private int locationTotal; // 已加载的小站数量
	/**
	 * Kept as the raw string from the server; onPullUpToRefresh treats null or a non-numeric value
	 * as 0.
	 */
	private String total;// 后台返回的总条数
	private CategoryDataBase db;
	private NearbyMicroSiteAdapter microSiteAdapter;
	private CategoryPopAdapter categoryPopAdapter;
	private ArrayList<Site> sites;//附近小站数据
	private ArrayList<Categories> categories;//服务
	private ArrayList<Categories> companies;//企业
	private ArrayList<Categories> mechanisms;//机构
	private ArrayList<Categories> merchants;//商户
	/**
	 * Stays 0 until a query finds a cached city, so a query made with no city sends 0,0.
	 */
	private double currentLongitude = 0;// 定位或切换城市后的经度
    private double currentLatitude = 0;// 定位或切换城市后的纬度
	private PopupWindow popupWindow;
	private int popwidth;
	private String[] searchItemType;
	/**
	 * Maps each popup label to "0" plus its index; for example, the third label maps to "02".
	 */
	private Map<String, String> itemType;
	/**
	 * A null categoryCode sends the query without a category filter.
	 */
	private String categoryCode, scope;//分类，范围
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and kept across view recreation; it is first detached
		// from its old parent, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
		}else{
			ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
		}
		// initData calls CategoryDataBase with the activity field before initWidget reassigns it,
		// so the field must already be set. It also recreates sites and the category lists on
		// every view creation.
		initData();
		initWidget();
		setListener();
		return rootView;
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy; register() uses the activity field,
        // so this relies on BaseFragment having set it before onCreate.
        EventBus.getDefault().register(this);
        register(); // 注册网络监听
    }

	@Override
	public void onStart() {
		super.onStart();
	}

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen restores the "all" label, shows the site list, clears the filter and
        // resets paging, so the next query starts at page 1 without a filter; sites itself is
        // kept.
        tvCategory.setText(searchItemType[0]);
        showCategoryList(false);//显示小站列表
        categoryCode = null;
        pageNo = 1; locationTotal = 0;
    }

    private void initData(){
		pageNo = 1; locationTotal = 0;
		db = CategoryDataBase.getCategoryDataBase(activity);
		categories = new ArrayList<>();
		companies = new ArrayList<>();
		mechanisms = new ArrayList<>();
		merchants = new ArrayList<>();
		sites = new ArrayList<>();
		mHandler = new NearbyFragHandler(this);
        // The array order must match the popup switch below: index 0 is all, 1 institutions, 2
        // companies, 3 merchants.
        searchItemType = getResources().getStringArray(R.array.item_type);
        itemType = new HashMap<>(searchItemType.length);
        for (int i = 0; i < searchItemType.length; i++) {
            itemType.put(searchItemType[i], "0" + i);
        }
	}	
	private void initWidget(){
		// Reassigned here because several listeners below start activities and read preferences
		// through this field.
		activity = getActivity();
		rlCategoryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_category_layout);
		tvCategory = (TextView) rootView.findViewById(R.id.tv_category);
		imvAdown = (ImageView) rootView.findViewById(R.id.imv_adown);
		lvMicroSiteList = (PullToRefreshListView) rootView.findViewById(R.id.lv_micro_site_list);
		tvDataEmpty = (TextView) rootView.findViewById(R.id.tv_data_empty);
		lvCategoryDetail = (ListView) rootView.findViewById(R.id.lv_category_detail);
		tvInterestPmt = (TextView) rootView.findViewById(R.id.tv_interest_pmt);

		// 获取最新定位城市
		if (ZybApplication.locateCity == null) {
			// Falls back to the city stored as JSON in preferences when the app-wide field is
			// empty; the result is stored back on the application for later queries.
			ZybApplication.locateCity = getLocateCity(activity, "key_locate_city");
		}
		// Without a city or an address, the category bar is hidden and a failure prompt is shown;
		// otherwise the prompt includes the city name.
		if(ZybApplication.locateCity == null || StringUtils.isEmpty(ZybApplication.locateCity.getAddress())){
        	rlCategoryLayout.setVisibility(View.GONE);
        	tvInterestPmt.setText(getString(R.string.pmt_location_fail));
        }else{
        	rlCategoryLayout.setVisibility(View.VISIBLE);
        	tvInterestPmt.setText(String.format(getString(R.string.interest_insts), ZybApplication.locateCity.getCityName()));
        }
		
		initPullToRefreshListView();
	}
	private void setListener(){
		rlCategoryLayout.setOnClickListener(listener);
		tvCategory.setOnClickListener(listener);
		imvAdown.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_category_layout : // 分类选择
			case R.id.tv_category :
			case R.id.imv_adown : //判断时间间隔点击弹窗
				 // Debounce on a timestamp shared with the site item click. The timestamp is
				 // updated even for ignored taps: after taps at 0 ms and 1000 ms, the second is
				 // ignored and a third tap must come after 2500 ms.
				 if(System.currentTimeMillis() - CommonConstants.spaceTime > 1500L){
					 // A second tap while the popup is showing closes it; otherwise the top-level
					 // categories are loaded if needed and a fresh popup is built.
					 if(popupWindow != null && popupWindow.isShowing()){
						 popupWindow.dismiss();
						 popupWindow = null;// 关闭并置空
					 }else{
						 initCategoriesData();
						 initPopWindow(); // 显示弹窗
					 }
				 }
				CommonConstants.spaceTime = System.currentTimeMillis();
			}
		}
	};

	//  事件总线接收地图查看和分类选择事件
	@SuppressWarnings("static-access")
	public void onEventMainThread(Event event){
		// EventBus calls this on the main thread for two flags: one opens the map of loaded sites,
		// and the other applies a chosen subcategory.
		if(event != null){
			if("event_mian_location".equals(event.getEventFlag())){
				// 判断网络是否开启
				if (NetUtil.getNetworkState(activity) == NetUtil.NETWORK_NONE) {
					showToast(R.string.net_ex_pmt);
				}else if(sites != null && sites.size() > 0){
					showRoundProcessDialog(activity, false);
					Intent in = new Intent(activity, BdMapViewActivity.class);
					in.putExtra("SITES", sites);
		            startActivity(in);
		            dismissDialog();
				}else{
					showToast(R.string.pmt_nearby_site_null);
				}
			}else if("event_nearby_category".equals(event.getEventFlag())){
				// A chosen subcategory switches back to the site list, stores its code as the
				// filter and resets paging. The query runs only once an adapter exists, meaning
				// one nonempty result has been shown; otherwise the next query picks up the stored
				// filter.
				showCategoryList(false);//显示小站列表
				Category category = (Category) event.getData();
				categoryCode = category.getCode();
				pageNo = 1; locationTotal = 0;
				if(microSiteAdapter != null){
					queryNearbySite(true);
				}
			}
		}
	}
	// 查询分类数据
	private void initCategoriesData(){
		// The database is read only while the list is empty; later calls reuse the loaded
		// top-level entries.
		if(categories.size() < 1){
			ArrayList<Category> cList = db.findCodes();
			for (Category c : cList) {
				Categories cs = new Categories();
				cs.setCode(c.getCode());
				cs.setName(c.getName());
				cs.setType(c.getType());
				categories.add(cs);
			}
		}
	}
	
	// 获取商户数据
	private void getMerchantsData(){
		// Shows the category panel in place of the site list.
		showCategoryList(true);
		// Cleared first so that opening the same choice again does not duplicate the entry.
		merchants.clear();
		
		// Relies on the database order, where the last top-level entry is the merchant group; an
		// empty list makes get(-1) throw IndexOutOfBoundsException.
		Categories cs = categories.get(categories.size() - 1);// 最后一个-商户
		ArrayList<Category> cList = db.findCategoryByCode(cs.getCode());
		// Each call loads the child categories again from the database onto the shared Categories
		// object.
		cs.setCategories(cList);
		merchants.add(cs);
		
		NearbyCategoryAdapter adapter = new NearbyCategoryAdapter(activity, merchants);
		adapter.refresh(merchants);
		lvCategoryDetail.setAdapter(adapter);
	}
	// 获取企业
	private void getCompaniesData(){
		showCategoryList(true);
		companies.clear();
		
		// Same ordering rule: the second-to-last entry is the company group, so at least two
		// entries are needed.
		Categories cs = categories.get(categories.size() - 2);// 倒数第二个-企业
		ArrayList<Category> cList = db.findCategoryByCode(cs.getCode());
		cs.setCategories(cList);
		companies.add(cs);
		
		NearbyCategoryAdapter adapter = new NearbyCategoryAdapter(activity, companies);
		adapter.refresh(companies);
		lvCategoryDetail.setAdapter(adapter);
	}
	// 获取机构
	private void getMechanismsData(){
		showCategoryList(true);
		mechanisms.clear();
		
		// Matching is by display name against string resources, so names stored in the database
		// must equal those strings exactly.
		for(int i = 0; i < categories.size(); i ++){
			// Every top-level category except the company and the merchant ones is an institution.
			if(!categories.get(i).getName().equals(getString(R.string.company_01))
					&& !categories.get(i).getName().equals(getString(R.string.merchant))){// 排除企业、商户
				Categories cs = categories.get(i);
				ArrayList<Category> cList = db.findCategoryByCode(cs.getCode());
				cs.setCategories(cList);
				mechanisms.add(cs);
			}
		}
		
		NearbyCategoryAdapter adapter = new NearbyCategoryAdapter(activity, mechanisms);
		adapter.refresh(mechanisms);
		lvCategoryDetail.setAdapter(adapter);
	}
	
	/**
	 * 商户、企业、机构
	 * @param isShow
	 */
	private void showCategoryList(boolean isShow){
        Log.i("exe showCategoryList");
		// Switching to the category panel also hides the empty-data hint; switching back leaves
		// that hint as it was, because setPagerShow decides it after the next reply.
		if(isShow){
			lvCategoryDetail.setVisibility(View.VISIBLE);
			lvMicroSiteList.setVisibility(View.GONE);
			if(tvDataEmpty.getVisibility() == View.VISIBLE){
				tvDataEmpty.setVisibility(View.GONE);
			}
		}else{
			lvMicroSiteList.setVisibility(View.VISIBLE);
			lvCategoryDetail.setVisibility(View.GONE);
		}
	}
	
	private void setPagerShow(){
        // A new adapter is created over sites on every call. With no sites, the list is hidden and
        // the empty hint is shown instead.
        if (sites != null && sites.size() > 0) {
        	tvDataEmpty.setVisibility(View.GONE);
        	lvMicroSiteList.setVisibility(View.VISIBLE);
        	lvMicroSiteList.onRefreshComplete();
			microSiteAdapter = new NearbyMicroSiteAdapter(activity, sites);
			lvMicroSiteList.setAdapter(microSiteAdapter);

            ILoadingLayout upLoading = lvMicroSiteList.getLoadingLayoutProxy(true, false);
            upLoading.setPullLabel(getString(R.string.is_pull_down_refresh));//下拉刷新
            ILoadingLayout downLoading = lvMicroSiteList.getLoadingLayoutProxy(false, true);
            downLoading.setPullLabel(getString(R.string.is_pull_down_load));//上拉加载

        } else {
        	tvDataEmpty.setVisibility(View.VISIBLE);
        	lvMicroSiteList.setVisibility(View.GONE);
        }
	}
	
	// 加载ListView
	private void initPullToRefreshListView(){
		// BOTH enables pull-down refresh at the top and pull-up paging at the bottom.
		lvMicroSiteList.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式,同时刷新与加载跟更多
		lvMicroSiteList.setOnRefreshListener(new onRefreshListener());
		lvMicroSiteList.setOnItemClickListener(new onItemClickListener());
	}
	
	// 下拉刷新监听
	private class onRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
			// Pull-down empties sites and asks for page 1 with the load code, so the appended
			// first page becomes the whole list.
			pageNo = 1; locationTotal = 0;
			if(sites != null){
				sites.clear();
			}
			queryNearbySite(false);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载
			// With total "23" and pageSize 10, the page count is ceil(2.3) = 3. The fourth pull-up
			// sets pageNo to 4 and shows "loaded all" without a request. pageNo is not rolled
			// back, so later pull-ups also stop here until a reset.
			pageNo += 1;
			int pageTotal = 0; 
			try {
                pageTotal = Integer.parseInt(total);
            } catch (Exception e) {
                e.printStackTrace();
            }
			if (pageNo > Math.ceil((float) pageTotal / pageSize)) {// 向上取整
				// The empty background step delays the footer labels and onRefreshComplete until
				// onPostExecute on the main thread, after this listener has returned.
				new FinishRefresh().execute();// 显示已全部加载
			} else {
				queryNearbySite(false);
			}
		}
	}
	
	// 小站列表item点击监听
	private class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Shares the 1500 ms timestamp with the category bar, so a tap on either one blocks
			// the other.
			if(System.currentTimeMillis() - CommonConstants.spaceTime > 1500L){
				// Asking the parent instead of the adapter takes the list's header rows into
				// account when mapping the position to a Site.
				Site site = (Site) parent.getItemAtPosition(position);
				Intent intent = new Intent(activity, SiteDetailActivity.class);
		        intent.putExtra("site", site);
		        activity.startActivity(intent);
			}
			CommonConstants.spaceTime = System.currentTimeMillis();
		}
		
	}
	
	// 显示全部加载数据
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {// 后台执行方法
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {// 执行完后台方法之后执行，刷新操作
			
			// 底部交互
			ILoadingLayout loading = lvMicroSiteList.getLoadingLayoutProxy(false, true);
			loading.setReleaseLabel(getString(R.string.is_loaded_all));
			loading.setPullLabel(getString(R.string.is_loaded_all));
			loading.setRefreshingLabel(getString(R.string.is_loaded_all));
			loading.setLoadingDrawable(null);

			lvMicroSiteList.onRefreshComplete();
		}
	}
	/**
	 * Runs before every query so that labels changed to "loaded all" at either end return to their
	 * normal texts.
	 */
	private void initPullRefreshText(){
		ILoadingLayout upLoading = lvMicroSiteList.getLoadingLayoutProxy(true, false);
		upLoading.setPullLabel(getString(R.string.refresh_success));
		upLoading.setReleaseLabel(getString(R.string.is_refresh_start));
		upLoading.setRefreshingLabel(getString(R.string.is_loading));
		
		ILoadingLayout downLoading = lvMicroSiteList.getLoadingLayoutProxy(false, true);
		downLoading.setPullLabel(getString(R.string.loading_success));
		downLoading.setReleaseLabel(getString(R.string.is_pull_load_more));
		downLoading.setRefreshingLabel(getString(R.string.is_loading));
	}
	
	/** 查询附近小站 */
	private void queryNearbySite(boolean isRefresh){
        initPullRefreshText(); // 初始化刷新文本提示
		// 获取定位的经纬度
		if (ZybApplication.locateCity == null) {
			ZybApplication.locateCity = getLocateCity(activity, "key_locate_city");
		}
		LocateCity lc = ZybApplication.locateCity;
		if(lc != null){
			currentLongitude = lc.getLongitude();
			currentLatitude = lc.getLatitude();
		}else{
			showToast(getString(R.string.current_location_fail));
		}

		String longitude = String.valueOf(currentLongitude);
		String latitude = String.valueOf(currentLatitude);
		mRequest = new RequestQueryNearbySites(
				String.valueOf(pageSize), String.valueOf(pageNo), longitude, latitude, categoryCode, scope);
		
		// isRefresh only selects the message code, which decides whether the reply replaces sites
		// or extends them.
		if(isRefresh){
			mJsonRequest = new JsonRequest(activity, "site/public/queryNearbySites", 
					mRequest, mHandler, MESSAGE_REFRESH_CODE);
		}else{
			mJsonRequest = new JsonRequest(activity, "site/public/queryNearbySites", 
					mRequest, mHandler, MESSAGE_LOAD_CODE);
		}
		// NearbyFragHandler dismisses this dialog first for every reply it handles.
		showRoundProcessDialog(activity, false);
	    mJsonRequest.request();
	}
	
	/**
	 * 显示分类弹框
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.popupwindow, null);
		contentView.setBackgroundResource(R.drawable.bg_white_fillet); // 弹窗边框
		// The popup is exactly as wide as the category bar, which is 0 if the bar has not been
		// laid out yet.
		popwidth = rlCategoryLayout.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(activity.findViewById(R.id.search_Layout), popwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		//设置背景图片
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setOutsideTouchable(true);//点外部退出
	    // Dims the window while the popup is open; the dismiss listener restores full opacity.
	    setBackgroundAlpha(activity, 0.7f);
	    
	    ListView listView = (ListView) contentView.findViewById(R.id.pop_list);
	    listView.setDivider(getResources().getDrawable(R.drawable.divider));
	    categoryPopAdapter = new CategoryPopAdapter(activity, searchItemType, popwidth);
	    listView.setAdapter(categoryPopAdapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				tvCategory.setText(searchItemType[position]);
				// Only "all" queries at once, with the refresh code. The other three only open the
				// category panel, and a subcategory chosen there arrives later as the category
				// event.
				switch (position) {
				case 0: // 全部
					showCategoryList(false);//显示小站列表
			        categoryCode = null;
			        pageNo = 1; locationTotal = 0;
			        queryNearbySite(true);
					break;
				case 1: // 机构
					getMechanismsData();
					break;
				case 2: // 企业
					getCompaniesData();
					break;
				case 3: // 商户
					getMerchantsData();
					break;
				}
				// Dismissing here fires the listener set below, which restores the window alpha.
				popupWindow.dismiss();
			}
		});
	    popupWindow.setFocusable(true);
	    popupWindow.showAsDropDown(rlCategoryLayout,0,0); // 在分类栏下方显示弹框
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(activity, 1f);
			}
		});
	}

	@Override
	public void onNetChange() {
		// Offline: the banner is shown, any running pull is finished and pulling is disabled.
		// Online: the banner is hidden and pulling re-enabled.
		if (NetUtil.getNetworkState(activity) == NetUtil.NETWORK_NONE) {
			// 显示网络断开提示
			rootView.findViewById(R.id.i_net_pmt_layout).setVisibility(View.VISIBLE);
			lvMicroSiteList.onRefreshComplete();
			lvMicroSiteList.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			// 隐藏网络断开提示
			rootView.findViewById(R.id.i_net_pmt_layout).setVisibility(View.GONE);
			lvMicroSiteList.setMode(PullToRefreshBase.Mode.BOTH);
			// No adapter means no nonempty result has been shown yet, so coming online starts the
			// first query with the refresh code.
			if(microSiteAdapter == null){//尚无数据时，网络恢复后重新请求
				queryNearbySite(true);
			}
		}
	}

	// 注册网络监听器
	private void register() {
		// 注册广播接收器，监听网络状态
		netReceiver = new NetBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens for the connectivity-change broadcast; the receiver forwards it to every
		// instance in its static listener list.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		activity.registerReceiver(netReceiver, filter);
		// 把当前实例作为广播的监听器参与广播过程，
        // 这样广播发生的时候会回调参与广播的所有实例的onNetChange()方法
		NetBroadcastReceiver.mListeners.add(this);
	}

    // 获取定位城市信息
    public LocateCity getLocateCity(Context context, String key) {
    	LocateCity city = null;
        // Returns null when nothing is stored under the key; otherwise Gson parses the stored JSON
        // into a LocateCity.
        String str = readData(context, key);
        if (str != null) {
            Gson gson = new Gson();
            city = gson.fromJson(str, LocateCity.class);
        }
        
        return city;
    }
    
    // 读取SharePreference
    public String readData(Context context, String key) {
    	// Cached values live in the "activity_data_cache" preference file under the given key.
    	return PreferenceHelper.readString(activity, "activity_data_cache", key);
    }
    

	/**
	 * Static, holding the fragment through a SoftReference, so pending replies do not keep a
	 * collected fragment alive; a reply that arrives after collection is dropped.
	 */
	private static class NearbyFragHandler extends Handler{
		
		SoftReference<NearbyFragment> reference;
		
		public NearbyFragHandler(NearbyFragment nearbyFragment){
			this.reference = new SoftReference<NearbyFragment>(nearbyFragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
            final NearbyFragment frag = reference.get();
            if (frag != null) {
            	frag.dismissDialog();
            	Response response = (Response) msg.obj;
                // Codes 000999 and 999999 are checked before the message kind. Both finish the
                // pull and disable pulling, which stays off until onNetChange sees the network
                // again.
                if(response.getCode().equals("000999")){
                    frag.showToast(response.getMsg());
                    if (frag.microSiteAdapter != null) {
                        frag.microSiteAdapter.notifyDataSetChanged();
                    }
                    frag.lvMicroSiteList.onRefreshComplete();
                    frag.lvMicroSiteList.setMode(PullToRefreshBase.Mode.DISABLED);
                }else if(response.getCode().equals("999999")){
                    frag.createConfirmDialog(frag.getString(R.string.dlg_title_note), response.getMsg(), TAG_NO_NETWORK);
                    frag.lvMicroSiteList.onRefreshComplete();
                    frag.lvMicroSiteList.setMode(PullToRefreshBase.Mode.DISABLED);
                }else{
                	// Any other code is handled by msg.what, and only 000000 leads to parsing the
                	// data.
                	Gson mGson = new Gson();
                	String data;
                	switch (msg.what) {
					case MESSAGE_REFRESH_CODE:
						if (response.getCode().equals("000000")){
                            // Serializing getData back to JSON and parsing it again turns the
                            // untyped payload into ResponseQueryNearbySites.
                            data = mGson.toJson(response.getData());
                            ResponseQueryNearbySites rqns = mGson.fromJson(data, ResponseQueryNearbySites.class);
                            // The old list is emptied before the field is pointed at the list from
                            // the reply.
                            if(frag.sites != null){
                            	frag.sites.clear();
                            }
                            frag.sites = rqns.getSites();
                            frag.total = rqns.getTotal();

                            // 计算距离并排序
                            MapDistance md = MapDistance.getInstance();
                            for(Site s : frag.sites){
                            	s.setDistace(md.getShortDoubleDistance(
                            			frag.currentLongitude, frag.currentLatitude, 
                            			s.getLongitude(), s.getLatitude()));
                            }
                            Collections.sort(frag.sites, new DistanceComparator());
                            frag.locationTotal += frag.sites.size();
                            frag.setPagerShow();
                        } else {
                        	// The dialog shows the server message with its code in parentheses.
                        	frag.createConfirmDialog(frag.getString(R.string.dlg_title_note), 
                        			response.getMsg() + "(" + response.getCode() + ")", "tag_option_failure");
                        }
						break;
					case MESSAGE_LOAD_CODE:
						if (response.getCode().equals("000000")){
                            data = mGson.toJson(response.getData());
                            ResponseQueryNearbySites rqns = mGson.fromJson(data, ResponseQueryNearbySites.class);
                            // An empty page (or no data) means nothing is left to load; the footer
                            // labels switch to "loaded all" and the loading icon is removed, so the
                            // existing list stays as it is.
                            if (rqns != null && rqns.getSites() != null && rqns.getSites().size() > 0) {
                                // The new page is added to the pages already shown, and the whole
                                // list is sorted again.
                                // If sites were ever null here, addAll would throw; every path in
                                // this class keeps sites non-null until onDestroy.
                                frag.sites.addAll(rqns.getSites());
                    			// 计算距离并排序
                                MapDistance md = MapDistance.getInstance();
                                // Distances are recomputed for the older pages too, because each
                                // query reloads the coordinates and they may have changed between
                                // pages.
                                for(Site s : frag.sites){
                                	s.setDistace(md.getShortDoubleDistance(
                                			frag.currentLongitude, frag.currentLatitude, 
                                			s.getLongitude(), s.getLatitude()));
                                }
                                Collections.sort(frag.sites, new DistanceComparator());
                                // Only the new page's size is added, because the older sites were
                                // counted when they arrived.
                                frag.locationTotal += rqns.getSites().size();

                                frag.lvMicroSiteList.onRefreshComplete();
                                // The adapter is rebuilt over the merged, re-sorted list.
                                frag.setPagerShow();
                            } else {
                            	// 底部交互
                            	ILoadingLayout loading = frag.lvMicroSiteList.getLoadingLayoutProxy();
                    			loading.setReleaseLabel(frag.getString(R.string.is_loaded_all));
                    			loading.setPullLabel(frag.getString(R.string.is_loaded_all));
                    			loading.setRefreshingLabel(frag.getString(R.string.is_loaded_all));
                    			loading.setLoadingDrawable(null);
                    			frag.lvMicroSiteList.onRefreshComplete();
                            }
                        } else {
                        	frag.createConfirmDialog(frag.getString(R.string.dlg_title_note), 
                        			response.getMsg() + "(" + response.getCode() + ")", "tag_option_failure");
                        	// The pull is finished even on failure, so the indicator does not keep
                        	// spinning.
                        	frag.lvMicroSiteList.onRefreshComplete();
                        }
						break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除网络监听
        netReceiver.removeHandler(this);
        activity.unregisterReceiver(netReceiver);
        EventBus.getDefault().unregister(this);
        categories = null;
        companies = null;
        mechanisms = null;
        if(sites != null){
            sites.clear();
        }
    }
}
