/*
 * Lets the user keep up to ten saved sites, mark one as default and search for more. initData
 * reads at most ten stored sites from the local database and notes the flagged default. initWidget
 * then asks the server for fresh copies of those ids, and SearchHandler swaps them into the list
 * while keeping the local default flag and timestamp. The search button, an editor action or the
 * Enter key opens ModeSearchResultActivity with the keyword and the current default id. Default
 * changes arrive as EventBus events and go through setDefault, which updates the list, the
 * database and the adapter together.
 */
package com.evlerio.zyb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.adapter.ModeSettingAdapter;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.db.ModeSettingDBHelper;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.request.RequestQuerySitesByIds;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseQuerySitesByIds;
import com.evlerio.zyb.view.ClearEditText;
import com.ypy.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

import org.kymjs.kjframe.ui.BindView;

/**
 * 微点设置
 */
public class ModeSettingActivity extends BaseActivity implements TextView.OnEditorActionListener,View.OnKeyListener {

    @BindView(id = R.id.lv_mode_setting)
    private ListView lvModeSearch;
    @BindView(id = R.id.et_mode_setting_search)
    private ClearEditText etModeSearch;
    @BindView(click = true, id = R.id.tv_mode_setting_search)
    private TextView tvModeSearch;
    @BindView(id = R.id.tv_mode_setting_nothing)
    private TextView tvSettingNothing;
    @BindView(id = R.id.rl_operetion)
    private RelativeLayout rlOperetion;
    @BindView(click = true, id = R.id.tv_back)
    public TextView tvBack;
    @BindView(click = true, id = R.id.imv_back)
    public ImageView imvBack;
    @BindView(click = true, id = R.id.rl_back)
    public RelativeLayout rlBack;
    @BindView(id = R.id.tv_sub_title)
    private TextView tvSubTitle;
    private JsonRequest jsonRequest;
    private SearchHandler handler;
    /**
     * Message code given to JsonRequest and matched in SearchHandler.
     */
    private static final int QUERY_CODE = 18;
    private static final String TAG_QUERY_FAIL = "tag_query_fail";
    private ModeSettingAdapter adapter;
    /**
     * Local store of saved sites. initData reads from it, and setDefault writes to it on every
     * default change.
     */
    private ModeSettingDBHelper db;
    private RequestQuerySitesByIds requestQueryByIds;
    private String[] siteIds;
    /**
     * defaultId is the id of the current default site. It is null when no stored site is flagged
     * and empty after one is cleared, and it is passed on to each search.
     */
    private String keyword, defaultId;
    /**
     * In-memory copy of at most ten saved sites, with the most recently changed site first. The
     * adapter shares this list, so edits show after notifyDataSetChanged.
     */
    private ArrayList<Site> modeList;
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.aty_mode_setting);
        handler = new SearchHandler(this);
        db = ModeSettingDBHelper.getInstance(this);
        db.createData(this);//创建本地数据库
        // Lets EventBus deliver default changes to onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initWidget() {
        rlOperetion.setVisibility(View.GONE);
        rlBack.setVisibility(View.VISIBLE);
        imvBack.setVisibility(View.VISIBLE);
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(getString(R.string.mode_setting));
        
        // Relies on initData having filled modeList. The list view is shown now but gets its
        // adapter only when the server's reply arrives.
        if (modeList != null && modeList.size() > 0) {
            siteIds = new String[modeList.size()];
            tvSettingNothing.setVisibility(View.GONE);
            lvModeSearch.setVisibility(View.VISIBLE);
            for (int i = 0; i <modeList.size(); i++) {
                siteIds[i] = modeList.get(i).getId();
            }
            requestQueryByIds = new RequestQuerySitesByIds(siteIds);
            jsonRequest = new JsonRequest(this, "site/public/querySitesByIds",
                    requestQueryByIds, handler, QUERY_CODE);
            showRoundProcessDialog(this, false);
            jsonRequest.request();
        } else {
            tvSettingNothing.setVisibility(View.VISIBLE);
            lvModeSearch.setVisibility(View.GONE);
        }
        etModeSearch.setOnEditorActionListener(this);
        etModeSearch.setOnKeyListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        modeList = new ArrayList<Site>(10);
        db = ModeSettingDBHelper.getInstance(this);
        db.createData(this);//创建本地数据库
        // i is raised before the check, so the loop stops on the eleventh site and keeps ten. If
        // several stored sites are flagged, the last one read becomes defaultId.
        int i = 0;
        for (Site s : db.queryModes()){
            i++;
            if (i > 10) break;
            if (s.isIsdefault()) {
                defaultId = s.getId();
            }
            modeList.add(s);
        }
    }

    @Override
    public void widgetClick(View v) {
        // The keyboard is hidden for every tap, including back.
        hideSoftInputFromWindow();
        switch (v.getId()) {
        case R.id.tv_mode_setting_search:
            // The keyword is passed exactly as typed, even when it is empty.
            keyword = etModeSearch.getText().toString();
            ModeSearchResultActivity.startModeSearchResultActivity(ModeSettingActivity.this, keyword,defaultId);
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
    
    private class SearchHandler extends Handler {
        SoftReference<ModeSettingActivity> reference;

        public SearchHandler(ModeSettingActivity modeSettingActivity) {
            reference = new SoftReference<ModeSettingActivity>(modeSettingActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModeSettingActivity activity = reference.get();
            if (activity != null) {
                activity.dismissProcessDialog();
                Response response = (Response) msg.obj;
                // 000999 only shows a toast and builds no adapter, so the list view stays empty.
                if (response.getCode().equals("000999")) {
                    activity.showToast(response.getMsg());
                } else {
                    Gson gson = new Gson();
                    switch (msg.what) {
                    case QUERY_CODE:
                        if (response.getCode().equals("000000")) {
                            String data = gson.toJson(response.getData());
                            ResponseQuerySitesByIds queryByIds = gson.fromJson(data,ResponseQuerySitesByIds.class);
                            ArrayList<Site> site = queryByIds.getSites();
                            // refresh each locally stored site with the server's copy, keeping local flags
                            for (int i = 0; i < activity.modeList.size(); i++) {
                                Site s1 = activity.modeList.get(i);
                                // A stored site missing from the reply keeps its local copy, and
                                // the first server site with a matching id is used.
                                for (Site s2 : site) {
                                    if (s2.getId().equals(s1.getId())) {
                                        s2.setIsdefault(s1.isIsdefault());
                                        s2.setTimestamp(s1.getTimestamp());
                                        activity.modeList.set(i, s2);
                                        break;
                                    }
                                }
                            }
                            // The adapter wraps the same modeList object, so later edits in
                            // setDefault reach the view through notifyDataSetChanged.
                            activity.adapter = new ModeSettingAdapter(activity, activity.modeList,"setting");
                            activity.lvModeSearch.setAdapter(activity.adapter);
                        } else {
                            activity.createConfirmDialog(activity.getString(R.string.dlg_title_note), response.getMsg()+"("+response.getCode()+")", TAG_QUERY_FAIL);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called by EventBus for each posted Event; other flags are ignored. event_set_default
     * toggles: a site that is already default is cleared and defaultId becomes empty, while any
     * other site becomes the default. event_adapter_set_default carries the wanted state in a
     * Bundle under "site" and "default".
     */
    public void onEvent(Event event){
        if (event != null) {
            if (event.getEventFlag().equals("event_set_default")){
                Site site = (Site) event.getData();
                defaultId = site.isIsdefault() ? "" : site.getId();
                etModeSearch.setText("");
                etModeSearch.clearFocus();
                setDefault(site, !site.isIsdefault());
            }else  if (event.getEventFlag().equals("event_adapter_set_default")){
                Bundle bundle = (Bundle) event.getData();
                Site site = (Site) bundle.getSerializable("site");
                boolean isDefault = bundle.getBoolean("default");
                setDefault(site, isDefault);
                if (isDefault) {
                    defaultId = site.getId();
                }else{
                    defaultId = "";
                }
            }
        }
    }
    
    /**
     * Leaves at most one default among the listed sites and moves the changed site to the front of
     * the list, capped at ten entries. Every listed site is first cleared and written back to the
     * database, and only then does the given site get isDefault and a new timestamp.
     */
    private void setDefault(Site site,boolean isDefault){
        for (int i = 0; i < modeList.size(); i++) {
            Site s = modeList.get(i);
            s.setIsdefault(false);
            modeList.set(i, s);
            db.updateModeById(s.getId(), s);
        }
        // A site already in the database is moved to the front of the list, or added there if it
        // was stored but not among the ten shown.
        if (db.isExistById(site.getId())){
            
            site.setIsdefault(isDefault);
            site.setTimestamp(new Date().getTime());
            db.updateModeById(site.getId(), site);
            int count = 0;
            int i = 0;
            for (i = 0;i < modeList.size();i++){
                // count ends as the last index checked. Example: with ten listed sites and no
                // match, count is 9, so the site goes to index 0, the list grows to eleven and the
                // last entry is dropped. With fewer than ten sites and no match, count stays below
                // 9 and the site is not added to the list.
                count = i;
                if (modeList.get(i).getId().equals(site.getId())) {
                    modeList.remove(i);
                    modeList.add(0, site);
                    break;
                }
            }
            if (count == 9 && !modeList.get(0).getId().equals(site.getId())) {
                modeList.add(0, site);
            }
            if (modeList.size()>10) {
                modeList.remove(modeList.size()-1);
            }
            // Before the server's refresh has built the adapter (or after it failed) there is no
            // list to redraw; the refresh shows the changed list when it comes.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }else{
            // A site not in the database is new: it goes to the front, the tail is trimmed to keep
            // ten, and it is saved.
            site.setIsdefault(isDefault);
            site.setTimestamp(new Date().getTime());

            modeList.add(0, site);
            if(modeList.size()>10){
                modeList.remove(modeList.size()-1);
            }

            db.saveMode(site);
            // The first site added to an empty screen also builds the adapter and replaces the
            // empty text with the list.
            if (adapter == null) {
                tvSettingNothing.setVisibility(View.GONE);
                lvModeSearch.setVisibility(View.VISIBLE);
                adapter = new ModeSettingAdapter(ModeSettingActivity.this, modeList,"setting");
                lvModeSearch.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
        // The toast reports the state that was asked for, not whether anything changed.
        if (isDefault) {
            showToast(getString(R.string.set_success));
        }else{
            showToast(getString(R.string.cancel_success));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
        // Each of these editor actions starts the same search as the search button, and any other
        // action is left unhandled.
        case EditorInfo.IME_ACTION_SEARCH:
        case EditorInfo.IME_ACTION_SEND:
        case EditorInfo.IME_ACTION_DONE:
        case EditorInfo.IME_ACTION_GO:
        case EditorInfo.IME_ACTION_NEXT:
            keyword = etModeSearch.getText().toString();
            ModeSearchResultActivity.startModeSearchResultActivity(ModeSettingActivity.this, keyword,defaultId);
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER){
            // search once per key press, not again on key release
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                keyword = etModeSearch.getText().toString();
                ModeSearchResultActivity.startModeSearchResultActivity(ModeSettingActivity.this, keyword,defaultId);
            }
            // Enter is consumed on both press and release, so neither reaches other handlers.
            handled = true;
        }
        return handled;
    }
}
