/*
 * Shows the paged results of a site search for the keyword passed in by
 * startModeSearchResultActivity, and marks the site whose id matches the passed default id.
 * setRootView reads the extras and registers a connectivity receiver. initData sets paging to page
 * 1 of 12, and initWidget sends the first request. Each reply reaches ModeResultHandler on the
 * main thread, which either builds the adapter from the first page or appends a later page to the
 * same list. Pulling from the end of the list asks for the next page until the server's total is
 * used up, and losing the network turns pulling off.
 */
package com.evlerio.zyb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.adapter.ModeSettingAdapter;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;
import com.evlerio.zyb.request.RequestQuerySites;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseQuerySites;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 搜索微点结果
 */
public class ModeSearchResultActivity extends BaseActivity implements NetBroadcastReceiver.NetEventHandler {

    /**
     * Passed to JsonRequest as the message code, and checked in the handler to tell a site-search
     * reply from any other message.
     */
    private static final int SEARCH_CODE = 17;
    /**
     * Tags handed to createConfirmDialog so the dialog for a failed search and the one for a lost
     * connection can be told apart.
     */
    private static final String TAG_SEARCH_FAIL = "tag_search_fail";
    private static final String TAG_NO_NETWORK = "tag_no_network";
    private static final int SET_NET_CONNECTION = 6;
    @BindView(id = R.id.lv_micro_site_list)
    private PullToRefreshListView lvResult;
    @BindView(click = true, id = R.id.imv_site_list_back)
    public ImageView imvSiteListBack;
    @BindView(click = true, id = R.id.tv_site_list_back)
    public TextView tvSiteListBack;
    @BindView(click = true, id = R.id.tv_back)
    public TextView tvBack;
    @BindView(click = true, id = R.id.rl_site_list_back)
    public RelativeLayout rlSiteListBack;
    /**
     * Registered in register() and released in onDestroy. The activity is also put in the
     * receiver's static listener list, which is how onNetChange gets called.
     */
    private NetBroadcastReceiver netReceiver;
    @BindView(click = true, id = R.id.rl_back)
    public RelativeLayout rlBack;
    @BindView(click = true, id = R.id.imv_back)
    public ImageView imvBack;
    // 空数据
    @BindView(id = R.id.tv_data_empty)
    private TextView tvEmpty;
    @BindView(id = R.id.rl_from_search)
    private RelativeLayout rlFromSearch;
    @BindView(click = true, id = R.id.tv_search_key)
    private TextView tvSearchKey;
    private RequestQuerySites requestQuerySites;
    /**
     * total is the server's result count as text. It is kept from the latest successful page and
     * parsed only when the user pulls for more.
     */
    private String key, total;
    private JsonRequest jsonRequest;
    private ModeResultHandler handler;
    /**
     * Stays null until the first non-empty page arrives. The handler uses null to tell the first
     * page (replace the list and build the view) from later ones (append).
     */
    private ModeSettingAdapter adapter;
    private ArrayList<Site> modeList;
    /**
     * pageNo is the 1-based page last asked for. It is raised before each pull request and lowered
     * again when that request fails.
     */
    private int pageNo, pageSize;
    /**
     * Id of the site to flag as default; a null or unmatched value flags no site.
     */
    private String defaultId;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.aty_micro_site_list);
        Intent intent = getIntent();
        // Both extras are set by startModeSearchResultActivity and are read here, before
        // initWidget uses key for the first search.
        key = intent.getStringExtra("KEY");
        defaultId = intent.getStringExtra("DEFAULT_ID");
        register();
    }

    private void register() {
        netReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
        // The static list keeps a reference to this activity, so onDestroy passes it to
        // removeHandler as the matching cleanup.
        NetBroadcastReceiver.mListeners.add(this);
    }


    @Override
    public void initData() {
        modeList = new ArrayList<Site>();
        handler = new ModeResultHandler(this);
        pageNo = 1;
        // Twelve sites per page. The same value sizes each request and divides the total when the
        // last page is worked out.
        pageSize = 12;
    }

    public static void startModeSearchResultActivity(Context context, String key, String id) {
        Intent intent = new Intent(context,ModeSearchResultActivity.class);
        intent.putExtra("KEY", key);
        intent.putExtra("DEFAULT_ID", id);
        context.startActivity(intent);
    }

    private void initPullRefreshView() {
        ILoadingLayout downLoading = lvResult.getLoadingLayoutProxy();
        downLoading.setPullLabel(getString(R.string.is_pull_down_load));
        downLoading.setReleaseLabel(getString(R.string.is_pull_load_more));
        downLoading.setRefreshingLabel(getString(R.string.is_loading));
        downLoading.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_flip));
    }

    @Override
    public void initWidget() {
        // Only pulling from the end is allowed, and that is how the next page is asked for.
        // onNetChange may switch this off and back on.
        lvResult.setMode(Mode.PULL_FROM_END);
        rlFromSearch.setVisibility(View.VISIBLE);
        initPullRefreshView();
        
        if (!StringUtils.isEmpty(key)) {
            tvSearchKey.setText(key);
        }
        // The first request goes out with pageNo 1, and its reply decides through updateUI whether
        // the list or the empty text is shown.
        search();
    }

    /**
     * Runs for the first page only. The refresh listener is attached only here, so an empty first
     * result shows the empty text and leaves no way to pull for more.
     */
    private void updateUI() {
        if (modeList != null && modeList.size() > 0) {
            adapter = new ModeSettingAdapter(this, modeList,"result");
            lvResult.setAdapter(adapter);
            lvResult.setOnRefreshListener(refreshListener);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            lvResult.setVisibility(View.GONE);
        }
    }

    private class ModeResultHandler extends Handler {
        /**
         * A soft reference lets the activity be collected while a request is in flight; a reply
         * that finds it gone is dropped.
         */
        SoftReference<ModeSearchResultActivity> reference;

        public ModeResultHandler(ModeSearchResultActivity resultActivity) {
            reference = new SoftReference<ModeSearchResultActivity>(resultActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModeSearchResultActivity activity = reference.get();
            if (activity != null) {
                activity.dismissProcessDialog();
                Response response = (Response) msg.obj;
                // A page that failed to load ends its pull and is asked for again on the next one.
                if (msg.what == SEARCH_CODE && !response.getCode().equals("000000")) {
                    activity.pageNo--;
                    activity.lvResult.onRefreshComplete();
                }
                // 000999 only shows the server's message as a toast, and 999999 shows it in a
                // dialog. Neither touches the list.
                if (response.getCode().equals("000999")) {
                    activity.showToast(response.getMsg());
                } else if (response.getCode().equals("999999")) {
                    activity.createConfirmDialog(activity.getString(R.string.dlg_title_note),response.getMsg(),TAG_NO_NETWORK);
                }else{
                    Gson gson = new Gson();
                    switch (msg.what) {
                        case SEARCH_CODE:
                            if (response.getCode().equals("000000")) {
                                String data = gson.toJson(response.getData());
                                ResponseQuerySites querySites = gson.fromJson(data,ResponseQuerySites.class);
                                activity.total = querySites.getTotal();
                                ArrayList<Site> results = new ArrayList<Site>();
                                // Each site whose id equals defaultId is flagged as default, so
                                // the results mark the same site the caller holds as default.
                                for (Site s : querySites.getSites()){
                                    if (s.getId().equals(activity.defaultId)) {
                                        s.setIsdefault(true);
                                    }
                                    results.add(s);
                                }
                                // With no adapter yet, this is the first page: it becomes the list
                                // and updateUI builds the view. A later page is appended to that
                                // same list, the pull indicator is stopped and the adapter
                                // redraws.
                                if (activity.adapter == null) {
                                    activity.modeList = results;
                                    updateUI();
                                } else {
                                    activity.modeList.addAll(results);
                                    activity.lvResult.onRefreshComplete();
                                    activity.adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Reached only when the code is none of 000000, 000999 or 999999.
                                // The code is shown in brackets after the message.
                                activity.createConfirmDialog(activity.getString(R.string.dlg_title_note), response.getMsg()+"("+response.getCode()+")", TAG_SEARCH_FAIL);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.tv_search_key:
            finish();
            break;
        case R.id.rl_back:
        case R.id.imv_back:
        case R.id.tv_back:
        case R.id.rl_site_list_back:
        case R.id.imv_site_list_back:
        case R.id.tv_site_list_back:
            finish();
            break;
        default:
            break;
        }
    }

    private void search() {
        // Arguments go as pageSize, pageNo, key and the fixed value "00", in that order, with both
        // numbers sent as strings.
        requestQuerySites = new RequestQuerySites(String.valueOf(pageSize), String.valueOf(pageNo), key,"00");
        // The reply comes back to handler tagged SEARCH_CODE, and the handler closes the progress
        // dialog shown here.
        jsonRequest = new JsonRequest(this, "site/public/querySites", requestQuerySites, handler, SEARCH_CODE);
        showRoundProcessDialog(this, false);
        jsonRequest.request();
    }

    private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNo++;
            int pages = 0;
            try {
                // A missing or unparsable total leaves pages at 0, so every pull ends at once, as
                // if all pages were loaded.
                pages = Integer.parseInt(total);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last page is the total divided by pageSize, rounded up. With total 30: 30/12 =
            // 2.5 rounds up to 3, so pulls for pages 2 and 3 send requests and the pull for page 4
            // finishes instead.
            if (pageNo > Math.ceil((float) pages / pageSize)) {
                new FinishRefresh().execute();
            } else {
                search();
            }
        }
    };

    /**
     * Does nothing in the background. It only moves the end-of-list work to a later main-thread
     * callback, instead of running it inside onRefresh.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Every label becomes the all-loaded text and the icon is removed, so any later pull
            // shows that nothing is left. Nothing resets these labels.
            ILoadingLayout loading = lvResult.getLoadingLayoutProxy();
            loading.setReleaseLabel(getString(R.string.is_loaded_all));
            loading.setPullLabel(getString(R.string.is_loaded_all));
            loading.setRefreshingLabel(getString(R.string.is_loaded_all));
            loading.setLoadingDrawable(null);
            lvResult.onRefreshComplete();
        }

    }
    @Override
    public void onNetChange() {
        // NETWORK_NONE counts as no network. The refresh is stopped and pulling is turned off
        // until a connection returns.
        if (NetUtil.getNetworkState(ModeSearchResultActivity.this) == NetUtil.NETWORK_NONE) {
            findViewById(R.id.i_net_pmt_layout).setVisibility(View.VISIBLE);
            lvResult.onRefreshComplete();
            lvResult.setMode(Mode.DISABLED);
        } else {
            findViewById(R.id.i_net_pmt_layout).setVisibility(View.GONE);
            lvResult.setMode(Mode.PULL_FROM_END);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both steps of register(): the listener entry and the system receiver
        // registration.
        netReceiver.removeHandler(this);//注销当前界面的handler
        unregisterReceiver(netReceiver);
    }
}
