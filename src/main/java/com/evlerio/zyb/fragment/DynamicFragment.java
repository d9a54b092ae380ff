/*
 * Shows a paged list of press messages fetched from the server, with pull-down to reload page 1
 * and pull-up to append the next page of 12. Each request goes through JsonRequest, and its reply
 * comes back to DynamicHandler on the main thread with the request code as msg.what. The handler
 * merges server items with the read state kept in DynamicDBHelper and updates the shared presses
 * list that the adapter displays. A long press records deletePosition and opens a dialog, and an
 * EventBus event then sends the delete request. A connectivity receiver turns pulling off while
 * offline and starts the first load once a connection is present.
 */
package com.evlerio.zyb.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlerio.zyb.BaseFragment;
import com.evlerio.zyb.R;
import com.evlerio.zyb.activity.WebViewActivity;
import com.evlerio.zyb.adapter.DynamicAdapter;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.Press;
import com.evlerio.zyb.db.DynamicDBHelper;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;
import com.evlerio.zyb.request.RequestDeletePress;
import com.evlerio.zyb.request.RequestGetPresses;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseGetPresses;
import com.evlerio.zyb.util.CommonConstants;
import com.evlerio.zyb.util.Utils;
import com.ypy.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.ArrayList;

import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 新消息界面
 * @ClassName DynamicFragment
 */
public class DynamicFragment extends BaseFragment implements NetBroadcastReceiver.NetEventHandler {
	/**
	 * Created lazily on the first non-empty page and bound to the presses list itself, so later
	 * changes to presses only need notifyDataSetChanged.
	 */
	private DynamicAdapter 				adapter;
	private PullToRefreshListView 		lvDynamic;
	private DynamicHandler 				handler;
	private ArrayList<Press> 			presses;
	private RequestGetPresses 			requestPresses;
	private RequestDeletePress 			requestDelete;
	private JsonRequest 				jsonRequest;
	private DynamicDBHelper 			db;

	private Activity 					activity;
	/**
	 * Index into presses, set by the last long click and read both when the delete is sent and
	 * when its success reply arrives.
	 */
	private int 						deletePosition;
	private TextView 					tvDynamicNothing;
	/**
	 * Total item count from the last refresh reply, kept as a string and parsed only when paging
	 * up.
	 */
	private String 						total;
	/**
	 * One-based number of the last page requested.
	 */
	private int 						page;

	/**
	 * The three codes below are passed to JsonRequest and return as msg.what, which selects the
	 * branch in DynamicHandler.
	 */
	private static final int 			SET_NET_CONNECTION 		= 6;
	private static final int 			DYNAMIC_REFRESH_CODE 	= 1;
	private static final int 			DYNAMIC_LOADING_CODE 	= 2;
	private static final int 			DELETE_CODE 			= 3;
	private static final String 		TAG_DYNAMIC_FAIL 		= "tag_dynamic_fail";
	private static final String 		TAG_DELETE_DYNAMIC 		= "tag_delete_dynamic";
	private static final String 		TAG_NO_NETWORK 			= "tag_no_network";

	private View 						rootView;
	private NetBroadcastReceiver netReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so EventBus, the list setup and the
		// network receiver are registered once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
			EventBus.getDefault().register(this);
			initView();
			register();
		} else {
			// A reused view is still attached to its old container, and it must be detached before
			// the caller can add it to a new parent.
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		page = 1;
		// While adapter is null, no non-empty page has been shown yet, and loading is left to
		// onNetChange; after that, every resume reloads page 1.
		if(adapter != null) {
			initRefreshText();
			getDynamicData(page, true, DYNAMIC_REFRESH_CODE);
		}
    }

	// 记录较新的更新时间，并标记红点不再显示
	private void setRedDot(String pressTime) {
		// A stored time that is missing or fails to parse leaves 0, and then no time is written; a
		// stored time is only replaced by a strictly later one.
		long pressUpdateTime = 0;
		try {
			pressUpdateTime = Utils.String2Long(PreferenceHelper.readString(activity, "dynamic_file_name", "last_update_time"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		long updateTime = 0;
		try {
			updateTime = Utils.String2Long(pressTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (pressUpdateTime != 0) {
			if (updateTime > pressUpdateTime) {
				PreferenceHelper.write(activity, "dynamic_file_name", "last_update_time", pressTime);
			}
		}

		// Written on every call, whatever the time comparison gave.
		PreferenceHelper.write(activity, "dynamic_file_name", "isShow", false);
	}

	private void initView() {
		activity = getActivity();

		presses = new ArrayList<Press>();
		db = DynamicDBHelper.getInstance(activity);
		// Must run before any reply arrives, because isSaveDynamicData and the click handlers
		// query this helper.
		db.createData(activity);
		handler = new DynamicHandler(this);
		tvDynamicNothing = (TextView)rootView.findViewById(R.id.tv_dynamic_nothing);
		lvDynamic = (PullToRefreshListView) rootView.findViewById(R.id.lv_dynamic);
		lvDynamic.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshText();
		initData();
		lvDynamic.setOnRefreshListener(new onRefreshListener());
	}

	private void initRefreshText() {
		ILoadingLayout upLoading = lvDynamic.getLoadingLayoutProxy(true, false);
		upLoading.setPullLabel(getString(R.string.is_pull_down_refresh));
		upLoading.setReleaseLabel(getString(R.string.is_refresh_start));
		upLoading.setRefreshingLabel(getString(R.string.is_loading));

		ILoadingLayout downLoading = lvDynamic.getLoadingLayoutProxy(false, true);
		downLoading.setPullLabel(getString(R.string.is_pull_down_load));
		downLoading.setReleaseLabel(getString(R.string.is_pull_load_more));
		downLoading.setRefreshingLabel(getString(R.string.is_loading));
	}

	private void initData() {
		lvDynamic.setOnItemClickListener(new onItemClickListener());
		lvDynamic.setOnItemLongClickListener(new onItemLongClickListener());
	}

	private void getDynamicData(int pageNo, boolean isclearData, int msgCode) {
		// The page size "12" must match the 12.0F divisor in onPullUpToRefresh, or the last-page
		// check will be off.
		requestPresses = new RequestGetPresses(pageNo + "", "12");
		jsonRequest = new JsonRequest(activity, "message/public/getPresses", requestPresses, handler, msgCode);
		// Only a refresh shows the blocking progress dialog; the handler dismisses it on every
		// reply.
		if(msgCode == DYNAMIC_REFRESH_CODE){
			showRoundProcessDialog(activity, false);
		}
		jsonRequest.request();
	}

	/**
	 * Appends each server item to presses with a state that is true for unread and false for read,
	 * because a click sets it false. A press not in the database is unread. A stored press keeps
	 * its stored state unless the server's createDate is later. For example, with a stored time of
	 * 1000 and a server time of 2000, the item becomes unread and its row is deleted. If a date
	 * fails to parse, time stays 0 and the stored state is kept.
	 */
	private void isSaveDynamicData(ArrayList<Press> list){
		ArrayList<Press> pressesFromDB = db.queryPresses();
		for(Press p : list){
			boolean isSave = db.isExistPress(p.getId(), pressesFromDB);
			if(isSave){
				Press pressFromDB = db.queryOnePress(p.getId());
				long timeFromDB = 0;
				long time = 0;
				try {
					timeFromDB = Utils.String2Long(pressFromDB.getCreateDate());
					time = Utils.String2Long(p.getCreateDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if(time > timeFromDB){
					p.setState(true);
					db.deletePressById(p.getId());
					presses.add(p);
				}else{
					p.setState(pressFromDB.isState());
					presses.add(p);
				}
			}else{
				p.setState(true);
				presses.add(p);
			}
		}
	}

	static class DynamicHandler extends Handler {
		/**
		 * A soft reference, so a pending reply does not strongly hold the fragment; when it has
		 * been cleared, the message is ignored.
		 */
		SoftReference<DynamicFragment> reference;

		public DynamicHandler(DynamicFragment fragment){
			reference = new SoftReference<DynamicFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			DynamicFragment fragment = reference.get();
			if (fragment != null) {
				fragment.dismissDialog();
				Response response = (Response)msg.obj;
				String jsonResponse = null;
				// These two codes are checked before msg.what, so they end any pending refresh and
				// disable pulling for every request type; onNetChange sets the mode back to BOTH.
				if (response.getCode().equals("000999")){
					fragment.showToast(response.getMsg());
					fragment.dismissDialog();
					fragment.lvDynamic.onRefreshComplete();
					fragment.lvDynamic.setMode(PullToRefreshBase.Mode.DISABLED);
				} else if(response.getCode().equals("999999")){
					fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note), response.getMsg(), TAG_NO_NETWORK);
					fragment.lvDynamic.onRefreshComplete();
					fragment.lvDynamic.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					Gson mGson = new Gson();
					try {
						switch (msg.what) {
						case DYNAMIC_REFRESH_CODE:
							if (response.getCode().equals("000000")) {
								try{
									// Response data arrives as a generic object, so it is written
									// back to JSON and read again as ResponseGetPresses.
									jsonResponse = mGson.toJson(response.getData());
									ResponseGetPresses pressesList = mGson.fromJson(jsonResponse, ResponseGetPresses.class);
									// Clears the list only after parsing succeeds, so a reply that
									// cannot be parsed leaves the old rows visible.
									fragment.presses.clear();
									fragment.total = pressesList.getHoleCount();
									if (pressesList.getPresses().size() == 0){
										fragment.tvDynamicNothing.setVisibility(View.VISIBLE);
										fragment.lvDynamic.setVisibility(View.GONE);
									}else{
										fragment.isSaveDynamicData(pressesList.getPresses());
										fragment.setRedDot(pressesList.getLastUpdateTime());
										fragment.tvDynamicNothing.setVisibility(View.GONE);
										fragment.lvDynamic.setVisibility(View.VISIBLE);
										if(fragment.adapter == null){
											fragment.adapter = new DynamicAdapter(fragment.activity, fragment.presses);
											fragment.lvDynamic.setAdapter(fragment.adapter);
										}else{
											// Shows the success label briefly and puts the normal
											// pull label back 100 ms later.
											ILoadingLayout upLoading = fragment.lvDynamic.getLoadingLayoutProxy(true, false);
											upLoading.setPullLabel(fragment.getString(R.string.refresh_success));
											fragment.adapter.notifyDataSetChanged();
											fragment.handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													upLoading.setPullLabel(fragment.getString(R.string.is_pull_down_refresh));
												}
											}, 100);
										}
										fragment.lvDynamic.onRefreshComplete();
									}
								} catch (Exception e) {
									fragment.showToast(fragment.getString(R.string.pmt_date_syntax_ex));
									fragment.lvDynamic.onRefreshComplete();
								}
							} else {
								fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note), 
										fragment.getString(R.string.is_load_fail)+ "(" + response.getMsg() + ")", TAG_DYNAMIC_FAIL);
								fragment.lvDynamic.onRefreshComplete();
							}
							break;

						case DYNAMIC_LOADING_CODE:
							if (response.getCode().equals("000000")) {
								jsonResponse = mGson.toJson(response.getData());
								ResponseGetPresses presses = null;
								try {
									presses = mGson.fromJson(jsonResponse, ResponseGetPresses.class);
								} catch (Exception e) {
									e.printStackTrace();
									fragment.showToast(fragment.getString(R.string.pmt_date_syntax_ex));
								}
								// If parsing fails or there is no data, presses stays null: nothing
								// is added and the footer is only reset below.
								if (presses != null && presses.getPresses() != null && presses.getPresses().size() > 0){
									fragment.isSaveDynamicData(presses.getPresses());
									if(fragment.adapter == null){
										fragment.adapter = new DynamicAdapter(fragment.activity, fragment.presses);
										fragment.lvDynamic.setAdapter(fragment.adapter);
									}else{
										ILoadingLayout downLoading = fragment.lvDynamic.getLoadingLayoutProxy(false, true);
										downLoading.setPullLabel(fragment.getString(R.string.loading_success));
										fragment.adapter.notifyDataSetChanged();
										fragment.handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												downLoading.setPullLabel(fragment.getString(R.string.is_pull_down_load));
											}
										}, 100);
									}
									fragment.lvDynamic.onRefreshComplete();
								}
								fragment.lvDynamic.onRefreshComplete();
							}else{
								fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note), 
										fragment.getString(R.string.is_load_fail) + "(" + response.getMsg() + ")", TAG_DYNAMIC_FAIL);
								fragment.lvDynamic.onRefreshComplete();
							}
							break;

						case DELETE_CODE:
							if (response.getCode().equals("000000")) {
								// Removes by the index stored at long-click time, so it relies on
								// presses not changing between the dialog and this reply.
								fragment.presses.remove(fragment.deletePosition);
								fragment.adapter.notifyDataSetChanged();
								if (fragment.presses.size() == 0) {
									fragment.tvDynamicNothing.setVisibility(View.VISIBLE);
									fragment.lvDynamic.setVisibility(View.GONE);
								} else {
									fragment.tvDynamicNothing.setVisibility(View.GONE);
									fragment.lvDynamic.setVisibility(View.VISIBLE);
								}
							} else {
								fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note), 
										fragment.getString(R.string.dlg_delete_dynamic_fail) + "(" + response.getMsg() + ")", TAG_DYNAMIC_FAIL);
							}
							break;
						}
					} catch (JsonSyntaxException e) {
						fragment.showToast(R.string.pmt_date_syntax_ex);
						fragment.lvDynamic.onRefreshComplete();
					}
				}
			}
		}
	}

	private class onRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page = 1;
			initRefreshText();
			getDynamicData(page, true, DYNAMIC_REFRESH_CODE);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			page++;
			// If total is null or not a number, pageTotal stays 0. Every pull-up then counts as
			// past the end.
			int pageTotal = 0;
			try {
				pageTotal = Integer.parseInt(total);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 每页12条，超出总页数时提示已全部加载
			if(page > Math.ceil(pageTotal / 12.0F)){
				new FinishTask().execute();
			}else{
				initRefreshText();
				getDynamicData(page, false, DYNAMIC_LOADING_CODE);
			}
		}
	}

	/**
	 * The background step does nothing, so onPostExecute runs on the main thread after the pull-up
	 * callback has returned. This lets onRefreshComplete take effect outside the refresh listener.
	 */
	private class FinishTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ILoadingLayout loading = lvDynamic.getLoadingLayoutProxy(false, true);
			loading.setPullLabel(getString(R.string.is_loaded_all));
			// The empty refreshing label and the null drawable stay until initRefreshText restores
			// the labels on the next refresh or load.
			loading.setRefreshingLabel("");
			loading.setLoadingDrawable(null);
			lvDynamic.onRefreshComplete();
		}
	}

	private class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last-click time is shared through CommonConstants and is updated even when a
			// click is ignored, so repeated taps less than 1500 ms apart keep being dropped.
			if(System.currentTimeMillis() - CommonConstants.spaceTime > 1500) {
				// List positions are one greater than indexes in presses, so position - 1 selects
				// the item.
				Press press = presses.get(position - 1); 
				press.setState(false);
				// Saves the read state as a row that is inserted or updated, so isSaveDynamicData
				// will show this press as read later, until its createDate changes.
				if(db.isSavePress(press.getId())){
					db.updatePressById(press, press.getId());
				}else{
					db.savePress(press);
				}
				presses.set(position - 1, press);
				adapter.notifyDataSetChanged(); 
				WebViewActivity.startWebViewActivity(activity, press.getMessageLink(), press.getMessageTitle());
			}
			CommonConstants.spaceTime = System.currentTimeMillis();
		}
	}

	private class onItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			deletePosition = position - 1;
			createSimpleDialog(getString(R.string.dlg_title_note), getString(R.string.dlg_delete_dynamic), TAG_DELETE_DYNAMIC);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}


	/**
	 * EventBus calls this method through its onEvent name. The "itemLongClick" flag triggers the
	 * delete of the press at deletePosition, and its id is sent as a one-element bracketed list.
	 */
	public void onEvent(Event event) {
		if (event != null && event.getEventFlag().equals("itemLongClick")) {
			requestDelete = new RequestDeletePress("[" + presses.get(deletePosition).getId() + "]");
			jsonRequest = new JsonRequest(activity, "message/public/deletePress", requestDelete, handler, DELETE_CODE);
			jsonRequest.request();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		// netReceiver is only set after register has run in the first onCreateView, so this null
		// check covers a fragment whose view was never created.
		if(netReceiver != null) {
			netReceiver.removeHandler(this);
			activity.unregisterReceiver(netReceiver);
		}
	}

	private void register(){
		netReceiver = new NetBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(netReceiver , filter);
		// The fragment is added to the receiver's static listener list; onDestroy removes it with
		// removeHandler and unregisters the receiver.
		NetBroadcastReceiver.mListeners.add(this);
	}

	@Override
	public void onNetChange() {
		// NETWORK_NONE is treated as offline: the offline notice is shown and pulling is
		// disabled.
		if(NetUtil.getNetworkState(activity) == NetUtil.NETWORK_NONE) {
			rootView.findViewById(R.id.i_net_pmt_layout).setVisibility(View.VISIBLE);
			lvDynamic.onRefreshComplete();
			lvDynamic.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			rootView.findViewById(R.id.i_net_pmt_layout).setVisibility(View.GONE);
			lvDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			// Loads the current page only when nothing is listed yet; if rows are already shown,
			// reconnecting just enables pulling again.
			if(adapter == null) {
				initRefreshText();
				getDynamicData(page, true, DYNAMIC_REFRESH_CODE);
			}
		}
	}
}
