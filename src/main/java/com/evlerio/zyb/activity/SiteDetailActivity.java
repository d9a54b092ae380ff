/*
 * Shows one site's details and offers three actions: open its web page, dial its phone number, or
 * start Baidu turn-by-turn navigation to it. initData takes the Site from the "site" intent extra
 * and, when a "zyb" folder on mounted external storage is ready, starts the navigation engine.
 * initWidget then fills the views from that Site, so the Site has to be set first. The GPS button
 * checks the network, the engine-ready flag and the application's auth flag, then builds a start
 * node from the located city and an end node from the site. It launches the navigator, and the
 * listener opens GuideActivity.
 */
package com.evlerio.zyb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.bdmap.GuideActivity;
import com.evlerio.zyb.bean.LocateCity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.util.Utils;
import com.evlerio.zyb.view.AlwaysMarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class SiteDetailActivity extends BaseActivity {

	@BindView(id = R.id.tv_operation)
	private TextView tvOperation;
	@BindView(id = R.id.tv_sub_title)
	private AlwaysMarqueeTextView tvTitle;
	@BindView(id = R.id.rl_operetion)
	private RelativeLayout rlOperetion;
	@BindView(click = true, id = R.id.tv_back)
	public TextView tvBack;
	@BindView(click = true, id = R.id.imv_back)
	public ImageView imvBack;
	@BindView(click = true, id = R.id.rl_back)
	public RelativeLayout rlBack;

	//LOGO区
	@BindView(click = true, id = R.id.rl_site_detail_logo)
	private RelativeLayout rlSiteDetailLogo;
	@BindView(click = true, id = R.id.iv_site_detail_logo)
	private ImageView ivLogo;
	@BindView(id = R.id.tv_site_detail_name)
	private TextView tvName;
	@BindView(id = R.id.tv_site_detail_category)
	private TextView tvCategory;
	@BindView(id = R.id.ll_site_detail_star)
	private LinearLayout llStar;
	@BindView(click = true, id = R.id.tv_site_detail_webset)
	private TextView tvWebset;

	@BindView(id = R.id.tv_site_detail_phone)
	private TextView tvPhone;
	@BindView(click = true, id = R.id.ll_site_detail_call)
	private LinearLayout llCall;
	@BindView(click = true, id = R.id.iv_site_detail_call)
	private ImageView ivCall;
	@BindView(id = R.id.tv_site_detail_address)
	private TextView tvAddress;

	@BindView(click = true, id = R.id.btn_site_detail_gps)
	private Button btnGps;

	@BindView(id = R.id.v_divider_call)
	private View vDividerCall;

	/**
	 * Every handler and initWidget dereference this, so it must be non-null once initData has read
	 * the intent extra.
	 */
	private Site site;

	// 百度导航引擎初始化相关
	private static final String APP_FOLDER_NAME = "zyb";
	private String mSDCardPath = null;
	/**
	 * Written only by the engine init callbacks; while it stays false the GPS button shows a toast
	 * instead of planning a route.
	 */
	private boolean isInitSuccess;
	private String authinfo = null;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_site_detail);
	}

	@Override
	public void initWidget() {
		rlOperetion.setVisibility(View.INVISIBLE);
		tvOperation.setVisibility(View.INVISIBLE);
		rlBack.setVisibility(View.VISIBLE);
		imvBack.setVisibility(View.VISIBLE);

		// The title and the name view both show the site name.
		tvTitle.setText(site.getName());

		// 下载公司LOGO
		Utils.showRemote(this, ivLogo, site.getLogo(), R.drawable.img_cleck_load, R.drawable.img_load_fail);
		tvName.setText(site.getName());
		tvCategory.setText(site.getCategoryName());
		tvPhone.setText(site.getPhone());
		tvAddress.setText(site.getAddress());
		
		// With no phone number the call icon and its divider are hidden, so the row shows only the
		// empty phone text.
		if (StringUtils.isEmpty(site.getPhone())) {
			ivCall.setVisibility(View.GONE);
			vDividerCall.setVisibility(View.GONE);
		} else {
			ivCall.setVisibility(View.VISIBLE);
			vDividerCall.setVisibility(View.VISIBLE);
		}
		
		// A star value of "3" draws three stars, while a null, blank or non-numeric value leaves 0
		// and falls back to one star.
		int starCount = 0;
		try {
			starCount = Integer.parseInt(site.getStar());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (starCount != 0) {
			Utils.setStarLevel(this, llStar, starCount);
		} else {
			Utils.setStarLevel(this, llStar, 1);
		}
	}

	@Override
	public void initData() {
		super.initData();
		site = (Site) getIntent().getSerializableExtra("site");
		// The navigation engine needs a writable folder, so it is started only after initDirs
		// succeeds.
		if (initDirs()) {
			initNavi();
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.rl_site_detail_logo:
		case R.id.iv_site_detail_logo:
		case R.id.tv_site_detail_webset:
			WebViewActivity.startWebViewActivity(this, site);
			break;
		case R.id.iv_site_detail_call:
		case R.id.ll_site_detail_call:
			// ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + site.getPhone()));
			startActivity(intent);
			break;
		case R.id.btn_site_detail_gps:
			// Checks run in order: no network shows a dialog, then engine not ready, then auth not
			// done, each stopping before route planning.
			if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
				showNoNetPmt();
			} else {
				if (!isInitSuccess) {
					showToast(R.string.bd_engine_un_init);
					return;
				}
				if (!ZybApplication.isAuthSuccess) {
					showToast(R.string.bd_engine_anth_fail);
					return;
				}
				
				routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
			}
			break;
		case R.id.rl_back:
		case R.id.tv_back:
		case R.id.imv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void showNoNetPmt() {
		createConfirmDialog(getString(R.string.dlg_title_note), getString(R.string.no_network), "share_no_network");
	}

	/**
	 * 检查sd卡，创建文件夹 true means success
	 */
	private boolean initDirs() {
		// Returns true when external storage is mounted and the "zyb" folder already exists or was
		// just created.
		boolean success = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					// A folder that cannot be made makes this return false.
					if (!f.mkdir()) {
						return success;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return success;
				}
			}
			success = true;
		}
		return success;
	}

	private String getSdcardDir() {
		// Any state other than mounted, such as removed or read-only, yields null and so skips
		// engine init.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void initNavi() {
		// The native library path is set on the singleton before init so the engine can load its
		// libraries from the app's private files directory.
		BaiduNaviManager.getInstance().setNativeLibraryPath(new File(getFilesDir(), "BaiduNaviSDK_SO").getAbsolutePath());
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {

			@Override
			public void onAuthResult(int status, String msg) {
				// Status 0 is the success code; any other status keeps the SDK message in
				// authinfo.
				if (0 == status) {
					authinfo = "key auth success";
				} else {
					authinfo = "key auth fail, " + msg;
				}
				
				// The shared application flag is written on the UI thread, where widgetClick reads
				// it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZybApplication.isAuthSuccess = true;
					}
				});
			}

			public void initSuccess() {
				isInitSuccess = true;
			}

			public void initStart() {
			}

			public void initFailed() {
				isInitSuccess = false;

			}
		}, null);

	}

	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		
		LocateCity lc = ZybApplication.locateCity;
		if (lc == null) {
			showToast(R.string.current_location_fail);
			return;
		}
		
		double sLongitude = lc.getLongitude();
		double sLatitude = lc.getLatitude();
		// A coordinate of exactly 0 is treated as unknown location, so a fix of (0, 0) or (x, 0)
		// is rejected.
		if (sLongitude == 0 || sLatitude == 0) {
			showToast(R.string.no_current_coordinate_info);
			return;
		}
		
		// The same zero rule applies to the site, so a site without stored coordinates cannot be
		// navigated to.
		if (site.getLongitude() == 0 || site.getLatitude() == 0) {
			showToast(R.string.site_no_coordinate_info);
			return;
		}
		
		double eLongitude = site.getLongitude();
        double eLatitude = site.getLatitude();
        String sAddr = lc.getAddress();
        String eAddr = null;
        // A blank site address is replaced with a placeholder string so the end node always
        // carries a label.
        if (StringUtils.isEmpty(site.getAddress())) {
        	eAddr = getString(R.string.address_null);
        } else {
        	eAddr = site.getAddress();
        }
        
		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;
		
		// Each listed case passes coType through unchanged; any other type leaves both nodes null,
		// so nothing is launched.
		switch (coType) {
		case GCJ02: {
			sNode = new BNRoutePlanNode(sLongitude, sLatitude, sAddr, null, coType);
			eNode = new BNRoutePlanNode(eLongitude, eLatitude, eAddr, null, coType);
			break;
		}
		case WGS84: {
			sNode = new BNRoutePlanNode(sLongitude, sLatitude, sAddr, null, coType);
			eNode = new BNRoutePlanNode(eLongitude, eLatitude, eAddr, null, coType);
			break;
		}
		case BD09_MC: {
			sNode = new BNRoutePlanNode(sLongitude, sLatitude, sAddr, null, coType);
			eNode = new BNRoutePlanNode(eLongitude, eLatitude, eAddr, null, coType);
			break;
		}
		default:
			break;
		}

		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// The progress dialog is non-cancelable here and is dismissed by whichever listener
			// callback fires.
			showRoundProcessDialog(this, false);
			// List order matters: the first node is the start and the second is the destination.
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new SiteRoutePlanListener(sNode));
		}
	}
	
	/**
	 * Holds the start node only, because GuideActivity is handed the start point and not the
	 * destination.
	 */
	public class SiteRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public SiteRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			dismissProcessDialog();
			Intent intent = new Intent(SiteDetailActivity.this, GuideActivity.class);
			Bundle bundle = new Bundle();
			// GuideActivity reads the node under the key "routePlanNode", so the key must match on
			// both sides.
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			dismissProcessDialog();
			// On failure the user stays on this screen with a toast and no navigation page opens.
			showToast(R.string.start_nav_page_fail);
		}
	}
	
	/**
	 * Adds nothing beyond the base class teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
