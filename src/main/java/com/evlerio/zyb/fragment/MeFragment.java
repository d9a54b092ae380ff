/*
 * Shows the sites the user follows in a grid, or a "none" text when there are none. Each onStart
 * sends the follow-site request behind a progress dialog. MeHandler applies the reply: a non-empty
 * list replaces followSite and rebuilds the adapter through updateUI, while an empty one shows the
 * empty text. The adapter gets the same handler with UN_FOLLOW_SITE_CODE, so unfollow replies also
 * reach MeHandler, which removes the entry at the adapter's deletePosition. onResume rebuilds the
 * adapter from whatever followSite holds at that moment.
 */
package com.evlerio.zyb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlerio.zyb.BaseFragment;
import com.evlerio.zyb.R;
import com.evlerio.zyb.adapter.FollowSiteAdater;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.request.RequestGetFollowSite;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseGetFollowSite;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class MeFragment extends BaseFragment implements View.OnTouchListener {
	
	private View rootView;
	/**
	 * Backing list for the grid; each successful load replaces it and each successful unfollow
	 * shrinks it.
	 */
	private ArrayList<Site> followSite;
	private GridView gvFollowSite;
	private TextView tvNoneFollow;
	private LinearLayout llFollowSite;
	private RelativeLayout rlMe;
	private FollowSiteAdater adapter;
	
	private Activity activity;
	/**
	 * Tags passed to createConfirmDialog to say which failure a dialog reports.
	 */
	private static final String TAG_NO_NETWORK = "tag_no_network";
	private static final String TAG_FOLLOW_SITE_FAIL = "tag_follow_site_fail";
	private static final String TAG_UNFOLLOW_SITE_FAIL = "TAG_UNFLLOW_SITE_FAIL";
	
	private MeHandler handler;
	private RequestGetFollowSite request;
	private JsonRequest jsonRequest;
	/**
	 * What values for the load and unfollow requests; MeHandler switches on them.
	 */
	private static final int FOLLOW_SITE_CODE = 17;
	private static final int UN_FOLLOW_SITE_CODE = 18;
	private static final int SET_NET_CONNECTION = 6;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_me, container, false);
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
		// The list is requested on every start, not only on first creation, so it refreshes each
		// time the fragment comes back.
		super.onStart();
		initData();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	/**
	 * The list and the empty text both start hidden until the first reply decides which to show.
	 * handler is built here because initData, run later from onStart, passes it to the request.
	 */
	private void initView() {
		activity = getActivity();
		gvFollowSite = (GridView) rootView.findViewById(R.id.gv_me_follow_site);
		llFollowSite = (LinearLayout) rootView.findViewById(R.id.ll_me_follow_site);
		tvNoneFollow = (TextView) rootView.findViewById(R.id.tv_me_none_follows);
		
		rlMe = (RelativeLayout) rootView.findViewById(R.id.rl_me);
		// Touches on the background go to onTouch.
		rlMe.setOnTouchListener(this);
		tvNoneFollow.setVisibility(View.GONE);
		llFollowSite.setVisibility(View.GONE);
		followSite = new ArrayList<Site>();
		handler = new MeHandler(this);
	}
	
	private void initData() {
		request = new RequestGetFollowSite();
		jsonRequest = new JsonRequest(activity, "attention/public/getFollowSite", request, handler, FOLLOW_SITE_CODE);
		showRoundProcessDialog(activity, true);
		jsonRequest.request();
	}
	
	private void updateUI() {
		// A new adapter each call, given the handler and UN_FOLLOW_SITE_CODE so an unfollow
		// started from a grid item reports back to MeHandler.
		adapter = new FollowSiteAdater(activity, followSite, handler, UN_FOLLOW_SITE_CODE);
		gvFollowSite.setAdapter(adapter);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On touch-down while adapter.showDelete is false, every visible layout in adapter.llList
		// is hidden and the event is consumed; any other case lets the touch pass on.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (adapter != null && !adapter.showDelete) {
				adapter.showDelete = false;
				for (LinearLayout ll: adapter.llList) {
					if (ll.getVisibility() == View.VISIBLE) {
						ll.setVisibility(View.GONE);
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, with a soft reference: a message is ignored once the referenced fragment is gone.
	 */
	private static class MeHandler extends Handler {
		private SoftReference<MeFragment> reference;

		public MeHandler(MeFragment fragment) {
			reference = new SoftReference<MeFragment>(fragment);
		}
		
		public void handleMessage(Message msg) {
			MeFragment fragment = reference.get();
			if (fragment != null) {
				fragment.dismissDialog();
				Response response = (Response) msg.obj;
				// "000999" on a load also switches to the empty state, so a failed load shows "no
				// follows" rather than a stale list; a failed unfollow keeps the list.
				if (response.getCode().equals("000999")) {
					fragment.showToast(response.getMsg());
					if (msg.what == FOLLOW_SITE_CODE) {
						fragment.tvNoneFollow.setVisibility(View.VISIBLE);
						fragment.llFollowSite.setVisibility(View.GONE);
					}
				} else if (response.getCode().equals("999999")) {
					// "999999" opens a confirm dialog tagged TAG_NO_NETWORK and leaves the list as
					// it is.
					fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note),
							response.getMsg(), TAG_NO_NETWORK);
				} else {
					Gson gson = new Gson();
					try {
						switch (msg.what) {
						case FOLLOW_SITE_CODE:
							if (response.getCode().equals("000000")) {
								// The data object is re-serialized to JSON and parsed as
								// ResponseGetFollowSite; a JsonSyntaxException ends in the toast
								// below.
								String data = gson.toJson(response.getData());
								ResponseGetFollowSite followSites = gson.fromJson(data, ResponseGetFollowSite.class);
								// A null or empty site list shows the empty text and keeps the old
								// followSite.
								if (followSites.getSites()!=null&&followSites.getSites().size()>0) {
									fragment.tvNoneFollow.setVisibility(View.GONE);
									fragment.llFollowSite.setVisibility(View.VISIBLE);
									fragment.followSite = followSites.getSites();
									fragment.updateUI();
								} else {
									fragment.tvNoneFollow.setVisibility(View.VISIBLE);
									fragment.llFollowSite.setVisibility(View.GONE);
								}
							} else {
								// Other codes show the server message with the code in
								// parentheses.
								fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note)
										, response.getMsg() + "(" + response.getCode() + ")", TAG_FOLLOW_SITE_FAIL);
							}
							break;
						case UN_FOLLOW_SITE_CODE:
							if (response.getCode().equals("000000")) {
								// Removes the entry at the index the adapter recorded for the
								// unfollowed item, then redraws; when the list becomes empty, the
								// empty text replaces the grid.
								fragment.followSite.remove(fragment.adapter.deletePosition);
								fragment.adapter.notifyDataSetChanged();
								if (fragment.followSite.size() == 0) {
									fragment.tvNoneFollow.setVisibility(View.VISIBLE);
									fragment.llFollowSite.setVisibility(View.GONE);
								}
							} else {
								fragment.createConfirmDialog(fragment.getString(R.string.dlg_title_note), response.getMsg() + "("
										+ response.getCode() + ")", TAG_UNFOLLOW_SITE_FAIL);
							}						
							break;
						}
					} catch (JsonSyntaxException e) {
						fragment.showToast(R.string.pmt_date_syntax_ex);
					}
				}
			}
		}
	}

}
