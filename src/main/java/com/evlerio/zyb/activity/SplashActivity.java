/*
 * Launch screen that prepares the local database, listens for connectivity changes and asks the
 * server for app init data. SplashHandler receives the reply, copies its contents into static
 * fields of ZybApplication and records the server's last update time in preferences. It then
 * compares app versions and either opens MainActivity or, for a forced update, shows a blocking
 * update dialog. Update downloads go through DownloadManager, with the download id kept in
 * preferences so a later launch can keep polling a matching download instead of enqueuing a new
 * one. A single-thread scheduler polls progress every two seconds until downloaded bytes equal the
 * total, then installs the APK and exits.
 */
package com.evlerio.zyb.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.db.DynamicDBHelper;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;
import com.evlerio.zyb.request.RequestGetAppInitData;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseGetAppInitData;
import com.evlerio.zyb.util.ActivityHelper;
import com.evlerio.zyb.util.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class SplashActivity extends BaseActivity implements
		NetBroadcastReceiver.NetEventHandler {
	/**
	 * The message code JsonRequest is given for the init request and the case SplashHandler
	 * switches on.
	 */
	private static final int APPINITDATA_CODE = 1;
	private static final int SET_NET_CONNECTION = 6;
	/**
	 * These tags travel through createConfirmDialog and come back in onPositiveButtonClicked,
	 * where they pick between exiting the app and finishing this screen.
	 */
	private static final String TAG_APPINITDATA_FAIL = "tag_app_init_data_fail";
	private static final String TAG_NO_NETWORK = "tag_no_network";
	
	private SplashHandler handler;
	private JsonRequest jsonRequest;
	private RequestGetAppInitData request;
	private ProgressBar pbUpdate;
	private DownloadManager downManager;
	private DownloadManager.Request downloadRequest;
	/**
	 * Download id as a string, where empty means there is no download to reuse; both polling
	 * runnables parse it with Long.parseLong.
	 */
	private String id;
	private ScheduledExecutorService ses;// 定时查询下载进度
	private NetBroadcastReceiver netReceiver;// 广播监听对象
	private DynamicDBHelper dbHelper;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_splash);
		// The handler is created here because getAppInitData passes it to JsonRequest as the
		// target for the reply.
		handler = new SplashHandler(this);
		dbHelper = DynamicDBHelper.getInstance(this);
		dbHelper.createData(this);
		downManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		register();	
	}

	/** 申请注册网络监听广播 */
	private void register() {
		netReceiver = new NetBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);
		// Adds this activity to the receiver's static listener list; onDestroy removes it and
		// unregisters the receiver.
		NetBroadcastReceiver.mListeners.add(this);
	}

	/**
	 * Opens MainActivity and finishes the splash, so pressing back from the main screen does not
	 * return here.
	 */
	private void startActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void initData() {
		// 获取APP初始化信息
		getAppInitData();
	}

	/** 获取APP初始化信息 */
	private void getAppInitData() {
		request = new RequestGetAppInitData();
		// The reply arrives at handler with what equal to APPINITDATA_CODE.
		jsonRequest = new JsonRequest(this, "init/public/getAppInitData",
				request, handler, APPINITDATA_CODE);
		jsonRequest.request();
	}

	/**
	 * Used by the update dialog: the first back press (repeat count 0) sends the task to the
	 * background instead of closing the dialog; other keys return false and keep their default
	 * handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean handle = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				moveTaskToBack(true);
				handle = true;
			}

			return handle;

		}

	};

	/** 创建更新dialog */
	private void createDialog(Context context) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dlg_update, null);
		AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.CustomAlertDialog).create();

		// Together with keylistener, this leaves the dialog's buttons as the only way to close it.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(keylistener);
		dialog.show();

		// The custom layout is applied after show(), because AlertDialog installs its own layout
		// when first shown and would override an earlier setContentView.
		dialog.getWindow().setContentView(layout);

		// 取消按钮：退出应用
		Button btnCancel = (Button) layout
				.findViewById(R.id.btn_update_negative);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper.getInstance().exitApplication();
			}

		});
		// 更新按钮：开始下载并显示进度条
		final LinearLayout llBtn = (LinearLayout) layout
				.findViewById(R.id.ll_udate_btn);
		pbUpdate = (ProgressBar) layout.findViewById(R.id.pb_update);
		Button btnUpdate = (Button) layout
				.findViewById(R.id.btn_update_positive);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llBtn.setVisibility(View.INVISIBLE);
				pbUpdate.setVisibility(View.VISIBLE);
				download(llBtn, ZybApplication.updateInfo.getDownload());
			}
		});
		Button btnNegative = (Button) layout
				.findViewById(R.id.btn_update_negative);
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper.getInstance().exitApplication();
			}
		});
	}

	/**
	 * Checks that the system download provider is enabled, builds the download request, then
	 * either polls a stored download whose URI matches downloadUrl or enqueues a new one.
	 */
	private void download(final LinearLayout llBtn, String downloadUrl) {
		// 判断DownloadManager当前是否可用
		
		int state = getPackageManager().getApplicationEnabledSetting(
				"com.android.providers.downloads");
		
		// Any of the three disabled states opens the provider's settings page and aborts; default
		// and enabled states continue.
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {

			String packageName = "com.android.providers.downloads";
			
			// If the app details screen cannot be opened, the generic applications list is shown
			// instead.
			try {
				// Open the specific App Info page:
				Intent intent = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);

			} catch (ActivityNotFoundException e) {
				// Open the generic Apps page:
				Intent intent = new Intent(
						android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				startActivity(intent);

			}
			showToast("Cannot download using download manager");
			return;
		}
		// 创建下载请求
		downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
		StringBuffer sBfName = new StringBuffer("zyb_");
		sBfName.append(SystemTool.getAppVersionName(this));
		sBfName.append(".apk");
		downloadRequest
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		downloadRequest.setTitle(getString(R.string.app_name));
		downloadRequest.setAllowedOverRoaming(false);
		
		
		
		// 查询更新存储卡是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast("no SDCard!");
		} else {

			// The saved id lives under the "download_file_name" preferences with key
			// "download_status".
			id = PreferenceHelper.readString(this, "download_file_name","download_status");
			if (!StringUtils.isEmpty(id)) {
				// 存着的是别的地址（更早版本）的下载时，重新下载这个版本
				Cursor cursor = downManager.query(new DownloadManager.Query().setFilterById(Long.parseLong(id)));
				// A stored id is dropped when DownloadManager has no row for it or its URI
				// differs, e.g. a download saved for an older version's URL, so the current
				// version is downloaded again.
				if (!cursor.moveToFirst() || !downloadUrl.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
					id = "";
				}
				cursor.close();
			}
			if (StringUtils.isEmpty(id)) {
				updateProgressbarStatus(downloadRequest);
			} else {
				// Reuse path: the existing download is polled every two seconds starting at once,
				// with nothing new enqueued.
				llBtn.setVisibility(View.INVISIBLE);
				pbUpdate.setVisibility(View.VISIBLE);
				ses = Executors.newSingleThreadScheduledExecutor();
				ses.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						queryTaskByIdandUpdateView(Long.parseLong(id));
					}
				}, 0, 2, TimeUnit.SECONDS);
			}
		}
	}
	/** 加入下载队列并定时更新进度条状态 */
	private void updateProgressbarStatus(DownloadManager.Request downloadRequest) {
		// Both callers reach this point with id empty, so the new id from enqueue is always saved
		// to preferences and to the field.
		long idPro = downManager.enqueue(downloadRequest);
		if (StringUtils.isEmpty(id)) {
			PreferenceHelper.write(this, "download_file_name", "download_status",String.valueOf(idPro));
			id = String.valueOf(idPro);
		}
		// A new executor per call; when the previous poller finishes, queryTaskByIdandUpdateView
		// shuts it down before calling back in here.
		ses = Executors.newSingleThreadScheduledExecutor();
		ses.scheduleAtFixedRate(updatePbRunnable, 0, 2, TimeUnit.SECONDS);
	}
	private Runnable updatePbRunnable = new Runnable() {

		@Override
		public void run() {
			queryTaskByIdandUpdateView(Long.parseLong(id));
		}
	};

		/**根据下载ID 查询下载信息 并设置进度条*/
	private void queryTaskByIdandUpdateView(long downId) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downId);
		Cursor cursor = downManager.query(query);
		// These defaults apply when the query returns no row: max and progress both become 0,
		// which counts as finished, and the empty fileName names no existing file, so the download
		// is enqueued again.
		String size = "0", sizeTotal = "0", fileName = "";
		if (cursor.moveToNext()) {

			size = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			sizeTotal = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			fileName = cursor
					.getString(cursor
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		}
		cursor.close();
		pbUpdate.setMax(Integer.valueOf(sizeTotal));
		pbUpdate.setProgress(Integer.valueOf(size));
		// Completion is when progress equals the total, e.g. 5242880 of 5242880 bytes.
		if (pbUpdate.getProgress() == Integer.valueOf(sizeTotal)) {
			// 下载已结束：停止查询（重新下载时另起一个）
			ses.shutdown();
			File f = new File(fileName);
			// A finished file is handed to Utils.installApk and the app then exits; a missing file
			// clears id so updateProgressbarStatus stores the new download's id.
			if (fileName != null && f.exists()) {
				Utils.installApk(fileName, this);
				ActivityHelper.getInstance().exitApplication();
			} else {
				this.id = "";
				updateProgressbarStatus(downloadRequest);
			}
		}
	}

	/**
	 * Holds the activity through a SoftReference; once it has been cleared, incoming replies are
	 * ignored.
	 */
	private static class SplashHandler extends Handler {
		SoftReference<SplashActivity> reference;

		public SplashHandler(SplashActivity activity) {
			reference = new SoftReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = reference.get();
			if (activity != null) {
				activity.dismissProcessDialog();
				Response response = (Response) msg.obj;
				// Codes 000999 and 999999 are handled before the switch on msg.what: the first
				// shows the message and finishes, the second shows a confirm dialog tagged
				// TAG_NO_NETWORK.
				if (response.getCode().equals("000999")) {
					activity.showToast(response.getMsg());
					activity.finish();
					return;
				} else if (response.getCode().equals("999999")) {
					activity.createConfirmDialog(activity.getString(R.string.dlg_title_note), response.getMsg(),TAG_NO_NETWORK);
					return;
				}
				final Gson mGson = new Gson();
				ResponseGetAppInitData initDatas = null;
				switch (msg.what) {
				case APPINITDATA_CODE:
					if (response.getCode().equals("000000")) {
						// Converts the untyped data into ResponseGetAppInitData by writing it back
						// to JSON and parsing it again.
						String data = mGson.toJson(response.getData());
						try {
							initDatas = mGson.fromJson(data,
									ResponseGetAppInitData.class);
						} catch (Exception e) {
							e.printStackTrace();
							activity.showToast(activity
									.getString(R.string.pmt_date_syntax_ex));
						}
						// When parsing fails, the app opens MainActivity without the init data
						// being stored.
						if (initDatas == null) {
							activity.startActivity();
							return;
						}
						ZybApplication.carrousels = initDatas.getCarrousels();
						ZybApplication.recEnterSites = initDatas
								.getRecEnterSites();
						ZybApplication.recGovSites = initDatas.getRecGovSites();
						ZybApplication.updateInfo = initDatas.getUpdateInfo();
						ZybApplication.keys = initDatas.getKeys();
						String updateTime;
						updateTime = PreferenceHelper.readString(activity, "dynamic_file_name", "last_update_time");
						// On the first reply with a time, the time is saved and the isShow flag
						// set; afterwards both are written only when the server time parses to a
						// later value, and a ParseException leaves the preferences unchanged.
						if (StringUtils.isEmpty(updateTime)
								&& !StringUtils.isEmpty(initDatas.getLastUpdateTime())) {
							PreferenceHelper.write(activity,"dynamic_file_name", "last_update_time",initDatas.getLastUpdateTime());
							PreferenceHelper.write(activity,"dynamic_file_name","isShow",true);
						}else if (!StringUtils.isEmpty(initDatas.getLastUpdateTime())){
							long newTime;
							try {
								newTime = Utils.String2Long(initDatas.getLastUpdateTime());
								long oldTime = Utils.String2Long(updateTime);
								if (newTime > oldTime) {
									PreferenceHelper.write(activity, "dynamic_file_name", "last_update_time",initDatas.getLastUpdateTime());
									PreferenceHelper.write(activity,"dynamic_file_name","isShow",true);
								}
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						// Used when the server sends no update info or no version string.
						String newestVer = "0.0.0";
						if (initDatas.getUpdateInfo() != null
								&& initDatas.getUpdateInfo().getLastVersion() != null) {
							newestVer = initDatas.getUpdateInfo().getLastVersion();
						}
						if (Utils.hasNewVersion(SystemTool.getAppVersionName(activity), newestVer)) {
							ZybApplication.updateInfo = initDatas
									.getUpdateInfo();
							// 是否强制更新
							if (initDatas.getUpdateInfo().getForceUpdate().equals("1")) {
								activity.createDialog(activity);
							} else {
								activity.startActivity();
							}

						} else {
							activity.startActivity();
						}
					} else {
						// Formats the failure as message followed by code in parentheses, e.g.
						// "Server busy(100001)".
						StringBuffer sb = new StringBuffer();
						sb.append(response.getMsg());
						sb.append("(").append(response.getCode()).append(")");
						activity.createConfirmDialog(activity.getString(R.string.dlg_title_note),sb.toString(),TAG_APPINITDATA_FAIL);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(String tag, int requstCode) {
		super.onNegativeButtonClicked(tag, requstCode);
		// An init failure exits the whole application, while the no-network tag only finishes this
		// screen.
		if (tag.equals(TAG_APPINITDATA_FAIL)) {
			ActivityHelper.getInstance().exitApplication();
		} else if (TAG_NO_NETWORK.equals(tag)) {
			finish();
		}
	}

	@Override
	public void onNegativeButtonClicked(String tag, int requstCode) {
		super.onNegativeButtonClicked(tag, requstCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case SET_NET_CONNECTION:

			break;

		default:
			break;
		}
	}

	/**
	 * Back clears the handler field, finishes the splash and consumes the key; other keys return
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handle = false;
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			handler = null;
			finish();
			handle = true;
			break;
		}

		return handle;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netReceiver);
		netReceiver.removeHandler(this);
	}

	/** 网络变化回调 **/
	@Override
	public void onNetChange() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_MOBILE) {
			NetUtil.getNetworkState(this);
		}
	}
}
