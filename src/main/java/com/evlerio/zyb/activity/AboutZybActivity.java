/*
 * Shows the app version and a "new" badge, and drives the in-app update flow. Clicking the update
 * row does one of two things. With no download id saved in preferences, it asks the server for
 * update info through JsonRequest, and the reply reaches AboutHandler with msg.what UPDATE_CODE.
 * With a saved id, it checks that download in the system DownloadManager. Confirming the update
 * dialog calls download, which enqueues the APK and saves its id, so the next click checks
 * progress or installs the file. Update info is shared with ZybApplication.updateInfo: it is read
 * in initData and replaced by each successful server reply.
 */
package com.evlerio.zyb.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.bean.UpdateInfo;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.request.RequestGetUpdateInfo;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseGetUpdateInfo;
import com.evlerio.zyb.util.Utils;
import com.evlerio.zyb.view.BadgerView;

import java.io.File;
import java.lang.ref.SoftReference;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/***
 * 
 * 关于掌药宝APP
 */
public class AboutZybActivity extends BaseActivity {

	/**
	 * Passed to JsonRequest as the message code, and matched in AboutHandler.handleMessage to
	 * route the update-info reply.
	 */
	private static final int UPDATE_CODE = 0x11;
	/**
	 * Dialog tag that onPositiveButtonClicked matches to start the download; TAG_UPDATE_FAIL marks
	 * the error dialog for a non-success server reply.
	 */
	private static final String TAG_UPDATE = "tag_update";
	private static final String TAG_UPDATE_FAIL = "tag_update_fail";
	/*************************** 组件 ***************************/
	@BindView(id = R.id.view_badger)
	private View viewBadger;
	@BindView(id = R.id.tv_about_zyb_version)
	private TextView tvVersion;
	@BindView(id = R.id.tv_version_number)
	private TextView tvVersionNumber;
	@BindView(id = R.id.tv_operation)
	private TextView tvOperation;
	@BindView(id = R.id.rl_operetion)
	private RelativeLayout rlOperetion;
	@BindView(id = R.id.tv_sub_title)
	private TextView tvSubTitle;
	@BindView(click = true, id = R.id.imv_back)
	public ImageView imvBack;
	@BindView(click = true, id = R.id.rl_back)
	public RelativeLayout rlBack;
	@BindView(click = true, id = R.id.tv_back)
	public TextView tvBack;
	@BindView(click = true, id = R.id.ll_version_update)
	private LinearLayout llUpdateVersion;
	@BindView(click = true, id = R.id.ll_contact_custom)
	private LinearLayout llContactCustom;

	/*************************** 数据 ***************************/
	private DownloadManager downloadManager;
	/**
	 * Set only when showBadger runs, so hideBadger must cope with it being null.
	 */
	private BadgerView badgerView;
	private RequestGetUpdateInfo request;
	private JsonRequest jsonRequest;
	/**
	 * Latest update info; it stays null until ZybApplication holds some or a server reply arrives,
	 * so readers check for null first.
	 */
	private UpdateInfo updateInfo;
	/**
	 * Id of the queued download as a decimal string, read from preferences on each update-row
	 * click; empty means no download is tracked.
	 */
	private String downloadId;
	/**
	 * Built in setRootView, before any click can create a JsonRequest that reports to it.
	 */
	private AboutHandler handler;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_about_zyb);
		handler = new AboutHandler(this);
		// Used both to enqueue new downloads and to query the saved one.
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	}

	/**
	 * 判断是否为最新版本
	 */
	private void checkIsUpdate(Context context) {
		// Falls back to "0.0.0" when no update info or version string is known, so the comparison
		// always gets a value.
		String newestVer = updateInfo != null && updateInfo.getLastVersion() != null ? updateInfo.getLastVersion() : "0.0.0";
		boolean hasNew = Utils.hasNewVersion(SystemTool.getAppVersionName(context), newestVer);
		if (hasNew) {
			// The newest version number is shown only when it is newer; otherwise the text stays
			// as the layout sets it.
			tvVersionNumber.setText(newestVer);
			showBadger(viewBadger);
		} else {
			hideBadger();
		}
	}

	/**
	 * 版本更新
	 */
	private void update(Context context) {
		// Same comparison as checkIsUpdate but against fresh server info: a newer version opens a
		// dialog tagged TAG_UPDATE, otherwise a toast says the app is current.
		String newestVer = updateInfo != null && updateInfo.getLastVersion() != null ? updateInfo.getLastVersion() : "0.0.0";
		boolean hasNew = Utils.hasNewVersion(SystemTool.getAppVersionName(context), newestVer);
		if (hasNew) {
			createSimpleDialog(getString(R.string.dlg_title_update), getString(R.string.pmt_select_update), TAG_UPDATE, getString(R.string.pmt_update_positive), getString(R.string.pmt_select_update_negative));
		} else {
			showToast(getString(R.string.is_newest_version));
		}
	}

	@Override
	public void initData() {
		super.initData();
		// Reuses info fetched earlier in the app session, so initWidget can show the badge without
		// a network call.
		updateInfo = ZybApplication.updateInfo;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		String version = SystemTool.getAppVersionName(this);
		tvVersion.setText(version);

		// 检查更新
		checkIsUpdate(this);

		tvSubTitle.setText(getString(R.string.about_zyb));
		rlBack.setVisibility(View.VISIBLE);
		imvBack.setVisibility(View.VISIBLE);
		rlOperetion.setVisibility(View.GONE);
		tvOperation.setVisibility(View.GONE);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.ll_version_update:
			// 下载
			downloadId = PreferenceHelper.readString(this, "download_file_name", "download_status", "");
			if (StringUtils.isEmpty(downloadId)) {
				request = new RequestGetUpdateInfo();
				jsonRequest = new JsonRequest(this, "versions/public/getUpdateInfo", request, handler, UPDATE_CODE);
				// AboutHandler dismisses this dialog first thing on any reply.
				showRoundProcessDialog(this, false);
				jsonRequest.request();
			} else {
				DownloadManager.Query query = new DownloadManager.Query();
				// download writes the id as a decimal long, so it parses back here.
				query.setFilterById(Long.parseLong(downloadId));
				Cursor cursor = downloadManager.query(query);
				// 当前下载大小
				String sizeNow = "";
				// 文件大小
				String sizeTotal = "";
				// 文件在在手机上存放的路径
				String localFilename = "";
				// 下载地址和状态：没有这条下载时算作失败
				String uri = "";
				int status = DownloadManager.STATUS_FAILED;
				// The id filter matches at most one row; with no row, status stays failed and uri
				// stays empty.
				if (cursor.moveToNext()) {
					sizeNow = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					sizeTotal = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					localFilename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
					status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				}
				cursor.close();
				// The saved download is dropped when it failed or is gone, when there is no update
				// info to compare with, when its URL differs from the current link, or when the
				// app is no longer behind the latest version.
				if (status == DownloadManager.STATUS_FAILED || updateInfo == null || !uri.equals(updateInfo.getDownload())
						|| !Utils.hasNewVersion(SystemTool.getAppVersionName(this), updateInfo.getLastVersion())) {
					// 下载已删除、失败，或不是待安装的新版本（已装过或又有更新的版本）：忘掉它，重新询问服务器
					PreferenceHelper.remove(this, "download_file_name", "download_status");
					// Once the key is removed, the re-entry reads an empty id and takes the
					// server-request branch.
					widgetClick(v);
				} else if (!StringUtils.isEmpty(localFilename)) {
					// Reached only for a tracked download of the current link that already has a
					// local filename; without a filename the click does nothing.
					File file = new File(localFilename);
					if (file.exists()) {
						// 检测文件是否下载完成，如果没下载完，则继续由后台下载，如果下载完成，则提醒安装
						if (sizeNow.equals(sizeTotal)) {
							// 下载完成
							Utils.installApk(localFilename, this);
						} else {
							// Byte counts are compared as strings, e.g. "524288" of "1048576"
							// gives this toast while the download continues in the background.
							showToast(getString(R.string.pmt_app_loading));
						}
					} else {
						// 文件不存在
						if (updateInfo != null) {
							// The file is gone but the download record remains, so a new download
							// is enqueued and its id replaces the saved one.
							download(updateInfo.getDownload());
						}
					}
				}
			}
			break;
		case R.id.ll_contact_custom:
			Utils.call(this, getString(R.string.custom_phone));
			break;
		case R.id.rl_back:
		case R.id.imv_back:
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置更新提示红点
	 */
	private void showBadger(View v) {
		// Attaches a new badge on each call; badgerView keeps only the latest one for hideBadger.
		badgerView = new BadgerView(this, v);
		badgerView.setText("new");
		badgerView.setTextColor(getResources().getColor(R.color.white));
		badgerView.setBadgePosition(BadgerView.POSITION_CENTER);
		badgerView.show();
	}

	/**
	 * 隐藏更新提示红点
	 */
	private void hideBadger() {
		if (badgerView != null) {
			badgerView.hide();
		}
	}

	@Override
	public void onPositiveButtonClicked(String tag, int requestCode) {
		if (tag.equals(TAG_UPDATE)) {
			// Disabled so a second tap cannot queue another copy of the download.
			llUpdateVersion.setEnabled(false);
			if (updateInfo != null) {
				download(updateInfo.getDownload());
			}
		}
	}

	/**
	 * 下载
	 * @param url
	 */
	private void download(String url) {
		DownloadManager.Request downRequest = new DownloadManager.Request(Uri.parse(url));
		// 设置在通知栏标题下显示进度
		downRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// 同时会在通知栏显示一条通知
		downRequest.setTitle(getString(R.string.app_name));
		// 不允许在漫游的时候下载
		downRequest.setAllowedOverRoaming(false);
		StringBuffer sb = new StringBuffer();
		// The file is named after the installed version, e.g. "zyb_1.2.0.apk" when the app is at
		// 1.2.0.
		sb.append("zyb_").append(SystemTool.getAppVersionName(this)).append(".apk");
		downRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, sb.toString());
		long downloadId = downloadManager.enqueue(downRequest);
		// Saving the id switches later clicks from the server request to the DownloadManager
		// check.
		PreferenceHelper.write(this, "download_file_name", "download_status", downloadId + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class AboutHandler extends Handler {
		/**
		 * A soft reference, so a pending reply does not by itself hold the activity; when the
		 * reference is cleared, the reply is dropped.
		 */
		SoftReference<AboutZybActivity> reference;

		public AboutHandler(AboutZybActivity activity) {
			reference = new SoftReference<AboutZybActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutZybActivity activity = reference.get();
			if (activity != null) {
				// Dismissed before the code checks, so the spinner from widgetClick closes on
				// every reply.
				activity.dismissProcessDialog();
				Response response = (Response) msg.obj;
				// "000999" shows the message as a toast and "999999" as a confirm dialog, both
				// ahead of any per-request handling; other codes go to the switch on msg.what.
				if (response.getCode().equals("000999")) {
					activity.showToast(response.getMsg());
				} else if (response.getCode().equals("999999")) {
					createConfirmDialog(getString(R.string.dlg_title_note), response.getMsg(), "");
				} else {
					Gson gson = new Gson();
					switch (msg.what) {
					case UPDATE_CODE:
						if (response.getCode().equals("000000")) {
							// The data arrives as a generic object, so it is turned back into JSON
							// and re-read as ResponseGetUpdateInfo to get a typed result.
							String json = gson.toJson(response.getData());
							ResponseGetUpdateInfo data = gson.fromJson(json, ResponseGetUpdateInfo.class);
							// Stored in both the activity and the application, so later checks and
							// later visits see the same info.
							activity.updateInfo = data.getUpdateInfo();
							// 设置更新信息
							ZybApplication.updateInfo = data.getUpdateInfo();
							activity.update(activity);
						} else {
							// Any other code shows the server message followed by the code in
							// brackets.
							activity.createConfirmDialog(activity.getString(R.string.dlg_title_note), response.getMsg() + "(" + response.getCode() + ")", TAG_UPDATE_FAIL);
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
