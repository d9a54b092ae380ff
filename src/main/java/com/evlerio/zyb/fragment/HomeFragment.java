/*
 * Builds the home screen: an auto-advancing banner pager with one dot per banner, plus grids of
 * recommended government and enterprise sites. initData opens each site the local mode database
 * flags as default in WebViewActivity. It then either builds the screen from static ZybApplication
 * fields or, if any is null, requests init data. HomeHandler stores the reply in those fields and
 * runs the same four setup calls in the same order. Auto-advance uses a single-thread scheduler
 * that posts a message every 4 seconds to loopHandler, which steps the pager; dragging stops the
 * scheduler and lifting the finger restarts it.
 */
package com.evlerio.zyb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evlerio.zyb.BaseFragment;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.activity.WebViewActivity;
import com.evlerio.zyb.adapter.CarrouselsAdapter;
import com.evlerio.zyb.adapter.SiteAdapter;
import com.evlerio.zyb.bean.Carrousel;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.db.ModeSettingDBHelper;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.request.Request;
import com.evlerio.zyb.request.RequestGetAppInitData;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseGetAppInitData;
import com.evlerio.zyb.util.Utils;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class HomeFragment extends BaseFragment{

	private View rootView;
	private ViewPager viewPagerHomeBanner;
	private LinearLayout llHomeBannerPoints;
	private TextView tvRecoCompTitle;
	private TextView tvRecoMechTitle;
	private GridView gvHomeCompany;
	private GridView gvHomeMechanism;
	
	/**
	 * Pages given to the banner pager; with two or three carrousels each appears twice, so this
	 * can be longer than ZybApplication.carrousels.
	 */
	private ArrayList<ImageView> bannerImgList;
	private Activity activity;
	
	private JsonRequest jsonRequest;
	private Request request;
	/**
	 * Receives the init-data response; initData builds it before the request that needs it.
	 */
	private HomeHandler handler;
	/**
	 * The what value the init-data request is sent with and that HomeHandler switches on.
	 */
	private static final int APPINITDATA_CODE = 1;
	/**
	 * Tags passed to createConfirmDialog to tell which failure a dialog reports: a failed
	 * init-data reply or the "999999" code.
	 */
	private static final String TAG_APPINITDATA_FAIL = "tag_app_init_data_fail";
	private static final String TAG_NO_NETWORK = "tag_no_network";
	
	private ModeSettingDBHelper db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused, so initView and initData run only on the
		// first onCreateView; later calls detach the cached view from its old parent before
		// returning it, leaving the parent's other children in place.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Created on the thread that runs onStart, so ticks posted from the scheduler thread are
		// handled there. LoopRunable reads this field, so it must be set before the first tick,
		// which comes 4 seconds after autoLoop.
		loopHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// Steps one page forward per tick; the index only grows, and scrollListener
					// maps it back to a dot with a modulo. Any exception here is dropped silently.
					viewPagerHomeBanner.setCurrentItem(viewPagerHomeBanner.getCurrentItem() + 1);
				} catch (Exception e) {
				}
			};
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner loop's thread ends with the fragment.
		if (loopService != null) {
			loopService.shutdown();
		}
	}
	
	/**
	 * Single-thread scheduler for the banner loop; each autoLoop replaces it, and a drag or
	 * onDestroy shuts it down.
	 */
	private ScheduledExecutorService loopService;
	private Handler loopHandler;

	/**
	 * Shuts down any previous scheduler first, so only one loop posts ticks at a time. The first
	 * tick comes after 4 seconds, and each later one 4 seconds after the previous run ends.
	 */
	private void autoLoop() {
		if (loopService != null) {
			loopService.shutdown();
		}
		loopService = Executors.newSingleThreadScheduledExecutor();
		loopService.scheduleWithFixedDelay(new LoopRunable(), 4, 4, TimeUnit.SECONDS);
	}

	private class LoopRunable implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread and only posts a message; the page change itself
			// happens in loopHandler.
			synchronized (viewPagerHomeBanner) {
				loopHandler.obtainMessage().sendToTarget();
			}
		}
	}
	
	private void initView() {
		viewPagerHomeBanner = (ViewPager) rootView.findViewById(R.id.viewPager_home_banner);
		llHomeBannerPoints = (LinearLayout) rootView.findViewById(R.id.ll_home_banner_points);
		tvRecoCompTitle = (TextView) rootView.findViewById(R.id.tv_reco_comp_title);
		tvRecoMechTitle = (TextView) rootView.findViewById(R.id.tv_reco_mech_title);
		gvHomeCompany = (GridView) rootView.findViewById(R.id.gv_home_recommend_company);
		gvHomeMechanism = (GridView) rootView.findViewById(R.id.gv_home_recommend_mechanism);
		initData();
	}
	
	/**
	 * bannerImgList, activity and handler are set first because the database calls, the request
	 * and the banner builders below all use them.
	 */
	private void initData() {
		bannerImgList = new ArrayList<ImageView>();
		activity = getActivity();
		handler = new HomeHandler(this);
		
		db = ModeSettingDBHelper.getInstance(activity);
		// createData runs before queryModes; every site flagged default then opens
		// WebViewActivity, one launch per such site.
		db.createData(activity);
		ArrayList<Site> modeFromDB = db.queryModes();
		if (modeFromDB != null) {
			for (Site s : modeFromDB) {
				if (s.isIsdefault()) {
					WebViewActivity.startWebViewActivity(activity, s);
				}
			}
		}
		
		// The loaded lists live in static ZybApplication fields and outlive this fragment. If all
		// three are set from an earlier load, the screen is built without a request; any null one
		// triggers a fresh fetch.
		if (ZybApplication.recGovSites==null||ZybApplication.recEnterSites==null||ZybApplication.carrousels==null) {
			getAppInitData();
		} else {
			setMechanismInfo();
			setCompanyInfo();
			setCarrouselData();
			initPointsView();
		}
		
		
	}
	
	private void getAppInitData() {
		request = new RequestGetAppInitData();
		// The response reaches HomeHandler with what set to APPINITDATA_CODE.
		jsonRequest = new JsonRequest(activity, "init/public/getAppInitData", request, handler, APPINITDATA_CODE);
		jsonRequest.request();
	}
	
	private void setMechanismInfo() {
		// A null or empty list hides the section title and leaves the grid without an adapter;
		// setCompanyInfo does the same for the enterprise list.
		if (ZybApplication.recGovSites!=null&&ZybApplication.recGovSites.size()>0) {
			SiteAdapter mechanismAdapter = new SiteAdapter(activity, ZybApplication.recGovSites);
			gvHomeMechanism.setAdapter(mechanismAdapter);
		} else {
			tvRecoMechTitle.setVisibility(View.GONE);
		}
	}
	
	private void setCompanyInfo() {
		if (ZybApplication.recEnterSites!=null&&ZybApplication.recEnterSites.size()>0) {
			SiteAdapter companyAdapter = new SiteAdapter(activity, ZybApplication.recEnterSites);
			gvHomeCompany.setAdapter(companyAdapter);
		} else {
			tvRecoCompTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Appends to bannerImgList, which initData creates empty.
	 */
	private void setCarrouselData() {
		if (ZybApplication.carrousels!=null&&ZybApplication.carrousels.size()>0) {
			for (Carrousel carrousel : ZybApplication.carrousels) {
				ImageView iv = initBannerImageView(carrousel);
				bannerImgList.add(iv);
			}
		} 
		// With two or three banners, add each banner a second time
		if (bannerImgList.size()>1&&bannerImgList.size()<4) {
			// Example: 2 carrousels give 4 pages and 3 give 6; 1 stays at 1 page, and 4 or more
			// are not repeated.
			for (int i = 0; i < ZybApplication.carrousels.size(); i++) {
				ImageView iv = initBannerImageView(ZybApplication.carrousels.get(i));
				bannerImgList.add(iv);
			}
		}
	}
	
	/**
	 * Each banner is full width and 200 dp high, converted to pixels; a tap opens the carrousel's
	 * link in WebViewActivity with its title.
	 */
	private ImageView initBannerImageView(final Carrousel carrousel) {
		ImageView iv = new ImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 200));
		iv.setLayoutParams(lp);
		iv.setBackgroundColor(getResources().getColor(R.color.imv_bg_color));
		// Loads the remote image, with one drawable shown while loading and another on failure.
		Utils.showRemote(activity, iv, carrousel.getAdImage(), R.drawable.img_cleck_load, R.drawable.img_load_fail);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.startWebViewActivity(activity, carrousel.getAdLink(), carrousel.getAdTitle());
			}
		});
		return iv;
	}
	
	/**
	 * One dot is drawn for each carrousel rather than each page, so with doubled banners 2 dots
	 * stand for 4 pages, and none without carrousels. Dot 0 starts focused to match page 0.
	 */
	private void initPointsView() {
		for (int i = 0; ZybApplication.carrousels != null && i < ZybApplication.carrousels.size(); i++) {
			ImageView viewPoint = new ImageView(activity);
			if (i == 0) {
				viewPoint.setBackground(getResources().getDrawable(R.drawable.home_icon_focus));
			} else {
				viewPoint.setBackground(getResources().getDrawable(R.drawable.home_icon_normal));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(activity, 10),
					DensityUtils.dip2px(activity, 10));
			// Raw pixels, unlike the 10 dp dot size, which is converted.
			lp.leftMargin = 10;
			viewPoint.setLayoutParams(lp);
			llHomeBannerPoints.addView(viewPoint);
		}
		CarrouselsAdapter adapter = new CarrouselsAdapter(bannerImgList);
		viewPagerHomeBanner.setAdapter(adapter);
		// Dot updates, touch handling and auto-advance are wired only for two or more pages.
		if (bannerImgList.size() > 1) {
			viewPagerHomeBanner.setOnTouchListener(touchListener);
			viewPagerHomeBanner.setOnPageChangeListener(scrollListener);
			autoLoop();
			viewPagerHomeBanner.setCurrentItem(0);
		} else {
			// With zero or one page, consuming every touch keeps the pager from being swiped.
			viewPagerHomeBanner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}
	
	private ViewPager.OnPageChangeListener scrollListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < llHomeBannerPoints.getChildCount(); i++) {
				llHomeBannerPoints.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.home_icon_normal));
			}
			// Maps the page index to a dot. Example: 2 carrousels doubled to 4 pages; page 3 gives
			// 3 % 2 = 1, the second dot, and page 5 after further ticks also gives dot 1.
			llHomeBannerPoints.getChildAt(arg0 % ZybApplication.carrousels.size()).setBackground(getResources().getDrawable(R.drawable.home_icon_focus));
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dragging stops the auto-loop and leaves the move to the pager; lifting the finger or a
			// cancelled gesture starts a new loop, so the next automatic step comes a full 4
			// seconds later.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (loopService != null) {
					loopService.shutdown();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				autoLoop();
			}
			// Returning false leaves the event to the pager, so manual swiping still works.
			return false;
		}
	};
	
	/**
	 * Static with a soft reference, so a reply that arrives after the fragment is collected does
	 * nothing.
	 */
	private static class HomeHandler extends Handler {
		SoftReference<HomeFragment> reference;

		public HomeHandler(HomeFragment fragment) {
			reference = new SoftReference<HomeFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeFragment fragment = reference.get();
			if (fragment!=null) {
				// dismissDialog runs for every reply before its code is checked.
				fragment.dismissDialog();
				Response response = (Response) msg.obj;
				// "000999" shows the server message as a toast, "999999" opens a confirm dialog
				// tagged TAG_NO_NETWORK, and other codes go on to the request-specific branch.
				if (response.getCode().equals("000999")) {
					fragment.showToast(response.getMsg());
				} else if (response.getCode().equals("999999")) {
					fragment.createConfirmDialog(fragment.activity.getString(R.string.dlg_title_note),
							response.getMsg(), TAG_NO_NETWORK);
				} else {
					Gson mGson = new Gson();
					if (response.getCode().equals("000999")) {
						fragment.showToast(response.getMsg());
					} else {
						switch (msg.what) {
						case APPINITDATA_CODE:
							if (response.getCode().equals("000000")) {
								ResponseGetAppInitData initDatas;
								// The data object is turned back into JSON and parsed as
								// ResponseGetAppInitData. A parse failure shows a toast and breaks
								// out, leaving the static fields as they were.
								String data = mGson.toJson(response.getData());
								try {
									initDatas = mGson.fromJson(data, ResponseGetAppInitData.class);
								} catch (Exception e) {
									e.printStackTrace();
									fragment.showToast(fragment.activity.getString(R.string.pmt_date_syntax_ex));
									break;
								}
								// All five static fields are set before the four setup calls,
								// which read them.
								ZybApplication.carrousels = initDatas.getCarrousels();
								ZybApplication.recEnterSites = initDatas.getRecEnterSites();
								ZybApplication.recGovSites = initDatas.getRecGovSites();
								ZybApplication.updateInfo = initDatas.getUpdateInfo();
								ZybApplication.keys = initDatas.getKeys();
								
								fragment.setMechanismInfo();
								fragment.setCompanyInfo();
								fragment.setCarrouselData();
								fragment.initPointsView();
								
								// With no stored time, a non-empty server time is stored and
								// isShow set true. With a stored time, the server time replaces it
								// and sets isShow only if Utils.String2Long ranks it larger. An
								// empty server time changes nothing, and a ParseException leaves
								// the preferences as they were.
								String updateTime = PreferenceHelper.readString(fragment.activity, "dynamic_file_name", "last_update_time");
								if (StringUtils.isEmpty(updateTime) && !StringUtils.isEmpty(initDatas.getLastUpdateTime())) {
									
									PreferenceHelper.write(fragment.activity, "dynamic_file_name", "last_update_time", initDatas.getLastUpdateTime());
									PreferenceHelper.write(fragment.activity, "dynamic_file_name", "isShow", true);
								} else {
									if (!StringUtils.isEmpty(initDatas.getLastUpdateTime())) {
										try {
											if (Utils.String2Long(initDatas.getLastUpdateTime()) >
											Utils.String2Long(updateTime)) {
												PreferenceHelper.write(fragment.activity, "dynamic_file_name", 
														"last_update_time", initDatas.getLastUpdateTime());
												PreferenceHelper.write(fragment.activity, "dynamic_file_name", "isShow", true);
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
										
									}
								}
							} else {
								// Any other code for this request opens a confirm dialog tagged
								// TAG_APPINITDATA_FAIL.
								fragment.createConfirmDialog(fragment.activity.getString(R.string.dlg_title_note), fragment.activity.getString
										(R.string.init_data_fail), TAG_APPINITDATA_FAIL);
							}
							break;
	
						default:
							break;
						}
					}
				}
			}
		}
	}
}
