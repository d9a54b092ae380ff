/*
 * Shows a paged list of sites that loads more when the user pulls up at the bottom. The list comes
 * either from a keyword/type search or from a category query, and the header depends on whether
 * the screen was opened from search. Page requests go through JsonRequest, and each reply arrives
 * as a Message on MicroSiteListHandler, which appends results to sites, updates total and rebuilds
 * or refreshes the adapter. pageNo is the shared cursor: the refresh listener advances it, the
 * handler rolls it back on a failed page, and setPagerShow reads it to choose between a new
 * adapter and a refresh. Follow and unfollow start from EventBus events that carry a row position,
 * and connectivity changes toggle an offline prompt and paging.
 */
package com.evlerio.zyb.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.adapter.MicroSiteAdapter;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;
import com.evlerio.zyb.request.Request;
import com.evlerio.zyb.request.RequestFollowSite;
import com.evlerio.zyb.request.RequestQuerySites;
import com.evlerio.zyb.request.RequestQuerySitesByCategoryCode;
import com.evlerio.zyb.request.RequestUnfollowSite;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseFollowSite;
import com.evlerio.zyb.response.ResponseQuerySites;
import com.evlerio.zyb.util.CommonConstants;
import com.evlerio.zyb.util.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Implements NetEventHandler so the activity can be added to NetBroadcastReceiver.mListeners in
 * register; onNetChange reacts to connectivity changes.
 */
public class MicroSiteListActivity extends BaseActivity implements
		NetBroadcastReceiver.NetEventHandler {

	/**
	 * rlFromSearch and rlFromOther are alternative header bars; initWidget shows exactly one of
	 * them based on isFromSearch.
	 */
	@BindView(id = R.id.rl_from_search)
	public RelativeLayout rlFromSearch;

	@BindView(id = R.id.imv_back, click = true)
	public ImageView imvBack;

	@BindView(id = R.id.lv_micro_site_list)
	public PullToRefreshListView lvMicroSiteList;

	@BindView(id = R.id.tv_search_key, click = true)
	public TextView tvSearchKey;
	@BindView(id = R.id.tv_data_empty)
	public TextView tvDataEmpty;
	@BindView(id = R.id.rl_from_other)
	public RelativeLayout rlFromOther;
	@BindView(id = R.id.rl_operetion, click = true)
	public TextView rlOperation;

	@BindView(id = R.id.rl_back, click = true)
	public RelativeLayout rlBack;
	@BindView(id = R.id.imv_search, click = true)
	public ImageView imvSearch;
	@BindView(id = R.id.rl_search_enter, click = true)
	public RelativeLayout rlSearchEnter;
	@BindView(id = R.id.tv_back, click = true)
	public TextView tvBack;
	@BindView(id = R.id.tv_operation, click = true)
	public TextView tvOperation;
	@BindView(id = R.id.tv_sub_title, click = true)
	public TextView tvSubTitle;
	@BindView(id = R.id.rl_site_list_back, click = true)
	public RelativeLayout rlSiteListBack;
	@BindView(id = R.id.imv_site_list_back, click = true)
	public ImageView imvSiteListBack;
	@BindView(id = R.id.tv_site_list_back, click = true)
	public TextView tvSiteListBack;

	private MicroSiteAdapter adapter;
	/**
	 * Backing list shared with the adapter. Pages are appended to it in place, so the adapter
	 * built for page 1 sees later pages after notifyDataSetChanged. It must exist before the first
	 * reply arrives, because the handler calls addAll on it.
	 */
	private ArrayList<Site> sites;
	/*************** 变量 ***************************/
	private boolean isFromSearch;
	/**
	 * total is the server's total site count, not a page count: it is divided by pageSize to find
	 * the last page and compared with sites.size(). A non-null categoryCode switches every page
	 * load to the category query.
	 */
	private String key, total, type, categoryCode;
	private int pageSize = 12;
	/**
	 * One-based page cursor; a value of 1 means the first page, which gets a fresh adapter in
	 * setPagerShow.
	 */
	private int pageNo = 1;
	/**
	 * Index in sites of the row whose follow/unfollow request is pending; the handler reads it
	 * when the reply arrives.
	 */
	private int operationPosition;
	private MicroSiteListHandler mHandler;
	/*************** JsonRequest ************************/
	private JsonRequest mJsonRequest;
	private Request mRequest;
	/**
	 * Message codes given to JsonRequest and switched on in the handler. Search and category
	 * queries both use MESSAGE_CODE_SEARCH, so their replies are handled identically.
	 */
	private static final int MESSAGE_CODE_FOLLOW = 0x0101;
	private static final int MESSAGE_CODE_SEARCH = 0x0102;
	private static final int MESSAGE_CODE_UN_FOLLOW = 0x0103;
	private static final int SET_NET_CONNECTION = 0x0006;
	/**
	 * Tag of the confirm dialog raised for reply code "999999".
	 */
	private static final String TAG_NO_NETWORK = "tag_no_network";
	private NetBroadcastReceiver netReceiver;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_micro_site_list);
		mHandler = new MicroSiteListHandler(this);
		// Without an intent or extras, key, type and categoryCode stay null and isFromSearch stays
		// false, so the screen uses the non-search header and the keyword query.
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				key = b.getString("KEY");
				type = b.getString("TYPE");
				categoryCode = b.getString("CATEGORY_CODE");
				isFromSearch = b
						.getBoolean("IS_FROM_SEARCH", false);
			}
		}
		// Both the EventBus registration and the connectivity receiver set up here are released in
		// onDestroy.
		EventBus.getDefault().register(this);
		register();

	}

	@Override
	public void initWidget() {
		super.initWidget();
		if (isFromSearch) {
			rlFromSearch.setVisibility(View.VISIBLE);
			rlFromOther.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(key))
				tvSearchKey.setText(key);
		} else {
			rlFromSearch.setVisibility(View.GONE);
			rlFromOther.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(key))
				tvSubTitle.setText(key);
		}
		initPullToRefreshListView();
	}

	@Override
	public void initData() {
		sites = new ArrayList<Site>();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Both groups of ids end in finish(); the search-bar views close this list just as the
		// back views do.
		switch (v.getId()) {
		case R.id.rl_search_enter:
		case R.id.imv_search:
		case R.id.tv_search_key:
			finish();
			break;
		case R.id.rl_site_list_back:
		case R.id.imv_site_list_back:
		case R.id.tv_back:
		case R.id.rl_back:
		case R.id.imv_back:
		case R.id.tv_site_list_back:
			finish();
			break;
		}
	}

	private void search() {
		// Asks for page pageNo of pageSize sites by key and type. The modal progress dialog shown
		// next is dismissed in handleMessage whatever the reply code.
		mRequest = new RequestQuerySites(String.valueOf(pageSize),
				String.valueOf(pageNo), key, type);
		mJsonRequest = new JsonRequest(this,
				"site/public/querySites", mRequest, mHandler,
				MESSAGE_CODE_SEARCH);
		showRoundProcessDialog(this, false);
		mJsonRequest.request();
	}

	private void querySitesByCategoryCode() {
		// Same paging as search, but filtered by categoryCode; the reply uses MESSAGE_CODE_SEARCH,
		// so the handler treats it exactly like a search page.
		mRequest = new RequestQuerySitesByCategoryCode(String.valueOf(pageSize),
				String.valueOf(pageNo), categoryCode);
		mJsonRequest = new JsonRequest(this,
				"site/public/querySitesByCategoryCode", mRequest, mHandler,
				MESSAGE_CODE_SEARCH);
		showRoundProcessDialog(this, false);
		mJsonRequest.request();
	}

	private void setPagerShow() {
		// Call only after sites has been extended. The empty branch runs only when no site is
		// loaded at all, so an empty later page keeps the existing list visible.
		if (sites != null && sites.size() > 0) {
			tvDataEmpty.setVisibility(View.GONE);
			lvMicroSiteList.setVisibility(View.VISIBLE);
			lvMicroSiteList.onRefreshComplete();
			if (pageNo > 1) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new MicroSiteAdapter(this, sites);
				lvMicroSiteList.setAdapter(adapter);
			}
		} else {
			tvDataEmpty.setVisibility(View.VISIBLE);
			if (isFromSearch)
				tvDataEmpty.setText(getString(R.string.search_data_empty));
			else
				tvDataEmpty.setText(getString(R.string.site_data_empty));
			lvMicroSiteList.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化PullListView控件
	 */
	private void initPullToRefreshListView() {

		// PULL_FROM_END makes only a pull at the bottom fire onRefresh, which loads the next page;
		// there is no pull-down reload of page 1.
		lvMicroSiteList.setMode(Mode.PULL_FROM_END);

		final ILoadingLayout downLoading = lvMicroSiteList
				.getLoadingLayoutProxy();
		downLoading.setPullLabel(getString(R.string.is_pull_down_load));
		downLoading.setReleaseLabel(getString(R.string.is_pull_load_more));
		downLoading.setRefreshingLabel(getString(R.string.is_loading));

		downLoading.setLoadingDrawable(getResources().getDrawable(
				R.drawable.default_ptr_flip));
		// The first page is requested here, once, and the category query is used whenever
		// categoryCode is non-null.
		if (categoryCode == null)
			search();
		else
			querySitesByCategoryCode();
		lvMicroSiteList.setOnRefreshListener(new onRefreshListener());
		lvMicroSiteList.setOnItemClickListener(new onItemClickListener());
	}

	/**
	 * Loads the next page, or shows the "all loaded" state once every page has been fetched.
	 */
	private class onRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// pageNo is advanced before the request is sent; a failed or offline page load rolls
			// it back (see the handler), so the next pull asks for that page again.
			pageNo += 1;
			// A null or unparseable total, for example before any reply has set it, leaves
			// pageTotal at 0, so the pull ends as fully loaded.
			int pageTotal = 0;
			try {
				pageTotal = Integer.parseInt(total);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: total "30" with pageSize 12 gives ceil(2.5) = 3 pages. When this pull has
			// advanced pageNo to 4, it ends with the loaded-all labels; at 3 it fetches the last
			// page. On the loaded-all branch pageNo stays advanced.
			if (pageNo > Math.ceil(((float) pageTotal) / pageSize)) {
				new FinishRefresh().execute();
			} else {
				if (categoryCode == null)
					search();
				else
					querySitesByCategoryCode();
			}
		}
	}

	/**
	 * The empty background step only defers onPostExecute to a later turn of the UI thread, so
	 * onRefreshComplete runs after onRefresh has returned rather than inside it.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// All three labels switch to the loaded-all text and the drawable is removed; a later
			// successful page resets only the pull label.
			ILoadingLayout loading = lvMicroSiteList.getLoadingLayoutProxy();
			loading.setReleaseLabel(getString(R.string.is_loaded_all));
			loading.setPullLabel(getString(R.string.is_loaded_all));
			loading.setRefreshingLabel(getString(R.string.is_loaded_all));
			loading.setLoadingDrawable(null);
			lvMicroSiteList.onRefreshComplete();
		}
	}

	private class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tap guard: a tap opens the site only if more than 1500 ms have passed since the
			// previous recorded tap. The timestamp is updated on every tap, including ignored
			// ones, so rapid taps stay ignored until there is a 1500 ms pause.
			if (System.currentTimeMillis() - CommonConstants.spaceTime > 1500) {
				Site site = (Site) parent.getItemAtPosition(position);
				WebViewActivity.startWebViewActivity(MicroSiteListActivity.this, site);
			}
			CommonConstants.spaceTime = System.currentTimeMillis();
		}
	}

	/**
	 * Static and holding the activity through a SoftReference, so queued replies do not keep it
	 * strongly reachable. Once it has been collected, a reply is dropped without dismissing any
	 * dialog.
	 */
	static class MicroSiteListHandler extends Handler {
		SoftReference<MicroSiteListActivity> reference;

		public MicroSiteListHandler(MicroSiteListActivity activity) {
			reference = new SoftReference<MicroSiteListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MicroSiteListActivity activity = reference.get();
			if (activity != null) {
				// Dismissing first closes the progress dialog of any request, whatever the reply
				// code.
				activity.dismissProcessDialog();
				Response response = (Response) msg.obj;
				// A page that failed to load ends its pull and is asked for again on the next one.
				if (msg.what == MESSAGE_CODE_SEARCH && !response.getCode().equals("000000")) {
					activity.pageNo -= 1;
					activity.lvMicroSiteList.onRefreshComplete();
				}
				// Code "000999" shows the server message and, if every site counted by total is
				// already loaded, switches paging off. Example: total "24" with 24 loaded sites
				// disables the pull; with 23 it stays on.
				if (response.getCode().equals("000999")) {
					activity.showToast(response.getMsg());
					if (!StringUtils.isEmpty(activity.total)
							&& activity.sites != null
							&& activity.sites.size() == Integer
									.parseInt(activity.total)) {
						activity.adapter.notifyDataSetChanged();
						activity.lvMicroSiteList.onRefreshComplete();
						activity.lvMicroSiteList.setMode(Mode.DISABLED);
					}
				} else if (response.getCode().equals("999999")) {
					if (activity.adapter != null
							&& activity.lvMicroSiteList != null) {
						activity.adapter.notifyDataSetChanged();
						activity.lvMicroSiteList.onRefreshComplete();
					}
					activity.createConfirmDialog(
							activity.getString(R.string.dlg_title_note),
							response.getMsg(), TAG_NO_NETWORK);
				} else {
					// Other codes are dispatched by request kind. In each kind, a code other than
					// "000000" shows a failure dialog with the code appended to the message, as
					// "msg(123456)".
					Gson mGson = new Gson();
					switch (msg.what) {
					case MESSAGE_CODE_FOLLOW:
						if (response.getCode().equals("000000")) {
							// The generic data object is serialised back to JSON and parsed again
							// to obtain the typed response class.
							String data = mGson.toJson(response.getData());
							ResponseFollowSite rfs = mGson.fromJson(data,
									ResponseFollowSite.class);
							Site site = activity.sites
									.get(activity.operationPosition);
							// In this list "0" marks a followed site, which is why
							// onEventMainThread sends an unfollow request when follow is "0".
							site.setFollow("0"); // 关注
							activity.sites.set(activity.operationPosition, site);
							activity.adapter.notifyDataSetChanged();

							boolean isShow = PreferenceHelper
									.readBoolean(
											activity,
											"dynamic_file_name",
											"isShow");
							String lastUpdateTime = PreferenceHelper
									.readString(
											activity,
											"dynamic_file_name",
											"last_update_time");
							// last_update_time is stored from the reply when nothing is saved yet.
							// Otherwise it is replaced only when isShow is false and the server
							// time is newer; a ParseException from either value leaves the stored
							// time unchanged.
							if (StringUtils.isEmpty(lastUpdateTime)) {
								PreferenceHelper
										.write(activity,
												"dynamic_file_name",
												"last_update_time",
												rfs.getLastUpdateTime());
							} else {
								// 后台的时间大于前台的时间才更新
								try {
									if (!isShow
											&& Utils.String2Long(rfs
													.getLastUpdateTime()) > Utils
													.String2Long(lastUpdateTime)) {
										PreferenceHelper
												.write(activity,
														"dynamic_file_name",
														"last_update_time",
														rfs.getLastUpdateTime());
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

						} else {
							activity.createConfirmDialog(
									activity.getString(R.string.dlg_title_note),
									response.getMsg() + "("
											+ response.getCode() + ")",
									"tag_option_failure");
						}
						break;
					case MESSAGE_CODE_SEARCH:
						if (response.getCode().equals("000000")) {
							String data = mGson.toJson(response.getData());
							ResponseQuerySites rqs = mGson.fromJson(data,
									ResponseQuerySites.class);
							if (rqs != null) {
								// total is refreshed from every page, and the page's sites are
								// appended after those already loaded.
								activity.total = rqs.getTotal();
								activity.sites.addAll(rqs.getSites());
								// 刷新列表
								activity.setPagerShow();
								final ILoadingLayout downLoading = activity.lvMicroSiteList
										.getLoadingLayoutProxy();
								// The pull label briefly shows the success text and is set back to
								// the load-more text 100 ms later through mHandler; the Runnable
								// holds activity strongly for that delay.
								downLoading.setPullLabel(activity
										.getString(R.string.loading_success));
								activity.mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										downLoading
												.setPullLabel(activity
														.getString(R.string.is_pull_load_more));
									}
								}, 100);

							}
						} else {
							activity.createConfirmDialog(
									activity.getString(R.string.dlg_title_note),
									response.getMsg() + "("
											+ response.getCode() + ")",
									"tag_option_failure");
						}
						break;
					case MESSAGE_CODE_UN_FOLLOW:
						if (response.getCode().equals("000000")) {
							Site site = activity.sites
									.get(activity.operationPosition);
							// "1" is the not-followed state; a later tap on this row will send a
							// follow request.
							site.setFollow("1"); // 取消关注
							activity.sites.set(activity.operationPosition, site);
							activity.adapter.notifyDataSetChanged();
						} else {
							activity.createConfirmDialog(
									activity.getString(R.string.dlg_title_note),
									response.getMsg() + "("
											+ response.getCode() + ")",
									"tag_option_failure");
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Replaces every row whose id matches the posted site, so follow state changed elsewhere shows
	 * here, then refreshes the adapter.
	 */
	public void onEvent(Event event) {
		if (event != null && event.getEventFlag().equals("event_follow_site")) {
			Site site = (Site) event.getData();
			for (int i = 0; i < sites.size(); i++) {
				if (sites.get(i).getId().equals(site.getId())) {
					sites.set(i, site);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(Event event) {
		if (event != null && "event_follow".equals(event.getEventFlag())) {
			// The event data is a row index. It is kept in operationPosition because the handler's
			// follow and unfollow branches use it to find the row to update; another event before
			// the reply replaces it.
			operationPosition = (Integer) event.getData();
			Site site = sites.get(operationPosition);
			if (site != null) {
				showRoundProcessDialog(this, false);
				String follow = site.getFollow();
				// Follow state picks the request: "0" sends an unfollow with the id, and anything
				// else, including null or empty, sends a follow with the id and name.
				if (!StringUtils.isEmpty(follow) && follow.equals("0")) {
					RequestUnfollowSite rus = new RequestUnfollowSite(
							site.getId());
					mJsonRequest = new JsonRequest(this,
							"attention/public/unfollowSite", rus, mHandler,
							MESSAGE_CODE_UN_FOLLOW);
					mJsonRequest.request();
				} else {
					RequestFollowSite rfs = new RequestFollowSite(
							site.getId(), site.getName());
					mJsonRequest = new JsonRequest(this,
							"attention/public/followSite", rfs, mHandler,
							MESSAGE_CODE_FOLLOW);
					mJsonRequest.request();
				}
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(String tag, int requestCode) {
		super.onNegativeButtonClicked(tag, requestCode);
	}

	@Override
	public void onNegativeButtonClicked(String tag, int requestCode) {
		super.onNegativeButtonClicked(tag, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int activityCode,
			Intent data) {
		super.onActivityResult(requestCode, activityCode, data);
		switch (requestCode) {
		case SET_NET_CONNECTION:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Releases the EventBus registration and the connectivity receiver from setRootView, and
		// calls removeHandler for the entry added in register.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(netReceiver);
		netReceiver.removeHandler(this);
	}

	/**
	 * 监听网络
	 */
	private void register() {
		// Each activity gets its own receiver for CONNECTIVITY_ACTION, while the activity itself
		// is added to the static mListeners list.
		netReceiver = new NetBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, intentFilter);
		// 添加到接口回调集合
		NetBroadcastReceiver.mListeners.add(this);
	}

	@Override
	public void onNetChange() {
		// NETWORK_NONE is treated as offline: the prompt is shown and paging is disabled
		// until the connection returns.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			findViewById(R.id.i_net_pmt_layout).setVisibility(View.VISIBLE);
			lvMicroSiteList.onRefreshComplete();
			lvMicroSiteList.setMode(Mode.DISABLED);
		} else {
			// Coming back online sets the mode to PULL_FROM_END again, even if an earlier "000999"
			// reply had disabled paging.
			findViewById(R.id.i_net_pmt_layout).setVisibility(View.GONE);
			lvMicroSiteList.setMode(Mode.PULL_FROM_END);
		}

	}

}
