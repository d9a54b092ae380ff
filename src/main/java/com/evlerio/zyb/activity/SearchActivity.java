/*
 * Runs a search screen: the user picks an item type from a drop-down list, then types a key or
 * taps a hot key or a past key, and each search opens MicroSiteListActivity with that key and the
 * type's code. Past keys are loaded from SearchRecordDBHelper by a background task into
 * mSearchRecord, the same list the history adapter shows, so saves and deletes change the database
 * and that list together. Hot keys come from the app-wide ZybApplication.keys or, when that is
 * empty, from a JSON request whose reply SearchHandler turns into pages of six keys in a
 * ViewPager. setRootView builds the label-to-code map that initData and every search read, so it
 * must run before them.
 */
package com.evlerio.zyb.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.adapter.CategoryPopAdapter;
import com.evlerio.zyb.adapter.HotKeyAdapter;
import com.evlerio.zyb.adapter.PageAdapter;
import com.evlerio.zyb.adapter.SearchRecordAdapter;
import com.evlerio.zyb.bean.SearchRecord;
import com.evlerio.zyb.db.SearchRecordDBHelper;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.request.Request;
import com.evlerio.zyb.request.RequestGetKeys;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.response.ResponseGetKeys;
import com.evlerio.zyb.util.Utils;
import com.evlerio.zyb.view.ClearEditText;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Both listener interfaces feed one search path, so the keyboard's action button and a hardware
 * enter key behave like the search icon.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener , View.OnKeyListener{
	private static final String TAG_CLEAR_RECORD = "tag_clear_record";
	private static final String TAG_DELETE_RECORD = "tag_delete_record";
	/**
	 * Passed to JsonRequest as the message code; SearchHandler switches on msg.what to route the
	 * reply.
	 */
	private static final int MESSAGE_CODE_GET_KEYS = 0x101;
	@BindView(click=true , id=R.id.rl_back) public RelativeLayout rlBack;
	@BindView(click=true , id=R.id.imv_back) public ImageView imvBack;
	@BindView(click=true , id=R.id.tv_back) public TextView tvBack;
	@BindView(id=R.id.et_search_key) private ClearEditText etSearchKey;
	@BindView(click=true , id=R.id.imv_adown) private ImageView imvAdown;
	@BindView(click=true , id=R.id.rl_catergory_down) private RelativeLayout rlCatergoryDown;
	@BindView(click=true , id=R.id.tv_category) private TextView tvCategory;
	@BindView(click=true , id=R.id.imv_search) private ImageView imvSearch;
	@BindView(id=R.id.ll_hot_key) private LinearLayout llHotKey;
	@BindView(id=R.id.adv_pager) private ViewPager advPager;
	@BindView(id=R.id.tv_none_record) private TextView tvNoneRecord;
	@BindView(id=R.id.lv_search_record) private ListView lvSearchRecord;
	private PopupWindow popupWindow;
	private CategoryPopAdapter adapter;
	
	private SearchRecordAdapter searchRecordAdapter;
	
	/**
	 * Set to the same array as ZybApplication.keys once the keys are known, and read by
	 * setHotKeyView to build the pages.
	 */
	private String[] mHotKey;
	private String[] searchItemType;
	/**
	 * Newest key first; the history adapter wraps this very list, and the list footer sits at
	 * index size().
	 */
	private ArrayList<String> mSearchRecord;
	private GetNoticeFromDbTask getNoticeFromDb;
	private SearchRecordDBHelper mSearchRecordDBHelper;
	private SearchHandler mHandler;
	/**
	 * Holds the key picked by a long click until the user confirms the delete dialog.
	 */
	private String tDeleteKey;
	private Request mRequest;
	private JsonRequest mJsonRequest;
	/**
	 * Maps each item-type label to its code, made of "0" followed by the label's index, so index 2
	 * gives "02" and index 12 gives "012".
	 */
	private Map<String, String> itemType;

	/**
	 * Code sent as the TYPE extra; it is reread from the category label before each search.
	 */
	private String type;
	private int popwidth;
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_search);
		searchItemType = getResources().getStringArray(R.array.item_type);
		itemType = new HashMap<String, String>(searchItemType.length);
		// Codes follow the order of the item_type array, so reordering that array changes which
		// code each label sends.
		for (int i = 0; i < searchItemType.length; i++) {
			itemType.put(searchItemType[i], "0" + i);
		}
		// Replies from getKeys arrive on this handler.
		mHandler = new SearchHandler(this);
		mSearchRecordDBHelper = SearchRecordDBHelper.getInstance(this);
		mSearchRecordDBHelper.createData(this);
		// Starts the background load; mSearchRecord is only filled later, in the task's
		// onPostExecute.
		getSearchRecord();
	}
	
	@Override
	public void initData() {
		super.initData();
		// The search type starts as the first label's code, "00".
		type = itemType.get(searchItemType[0]);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		lvSearchRecord.setOnItemClickListener(new RecordItemClickListener());
		lvSearchRecord.setOnItemLongClickListener(new RecordItemLongClickListener());
		// The network request is made only when no hot keys are cached app-wide; otherwise the
		// cached array is shown at once.
		if (ZybApplication.keys == null || ZybApplication.keys.length <= 0) {
			getKeys();
		} else {
			mHotKey = ZybApplication.keys;
			setHotKeyView();
		}
		// This can run before the background load has finished, showing the empty-record text
		// until onPostExecute calls it again.
		setLvSearchRecord();
		
		etSearchKey.setOnEditorActionListener(this);
		etSearchKey.setOnKeyListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tv_category:
		case R.id.imv_adown:
		case R.id.rl_catergory_down:
			// Tapping the category control toggles the popup; a dismissed popup is dropped, so the
			// next tap builds a fresh one.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				initPopWindow();
			}
			break;
		case R.id.imv_search:
			saveSearchRecord();
			type = itemType.get(tvCategory.getText().toString());
			startMicroSiteAty(etSearchKey.getText().toString());
			break;
		case R.id.rl_back:
		case R.id.imv_back:
		case R.id.tv_back:
			// exitCurrentPage hides the keyboard and calls onBackPressed before finish is called
			// here.
			exitCurrentPage();
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads history from the database; the next line shows the current list until the task's
		// onPostExecute refreshes it.
		getSearchRecord();
		setLvSearchRecord();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void startMicroSiteAty(String key) {
		// The type shown is the one searched, also for a hot key or a history row.
		type = itemType.get(tvCategory.getText().toString());
		// The list screen reads the extras KEY, TYPE and IS_FROM_SEARCH.
		Intent intent = new Intent(this , MicroSiteListActivity.class);
		Bundle b = new Bundle();
		b.putString("KEY", key);
		b.putString("TYPE", type);
		b.putBoolean("IS_FROM_SEARCH", true);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * 产品目录选择菜单
	 */
	private void initPopWindow() {

        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow, null);
        contentView.setBackgroundResource(R.drawable.bg_white_fillet);
        // The popup is as wide as the label plus its arrow, and the adapter gets the same width so
        // rows fit it.
        popwidth = tvCategory.getWidth() + imvAdown.getWidth();
        popupWindow = new PopupWindow(findViewById(R.id.search_Layout),
        		popwidth , LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);

        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);

        // Dims the window while the list is open; the dismiss listener below puts alpha back to 1.
        setBackgroundAlpha(0.7f);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_list);

        listView.setDivider(getResources().getDrawable(R.drawable.divider));

        adapter = new CategoryPopAdapter(this, searchItemType , popwidth);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            	

            	// Only the label changes here; it becomes the search type when the next search
            	// reads it through itemType.
            	tvCategory.setText(searchItemType[position]);
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        // Drops below the category label, shifted 10 pixels left.
        popupWindow.showAsDropDown(tvCategory, -10, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }
	
	private void loadData() {
		mHotKey = new String[30];
		for (int i = 0; i < 30; i++) {
			mHotKey[i] = i + "关键字";
		}
	}

	private void getKeys() {
		mRequest = new RequestGetKeys(null);
		// The reply is posted to mHandler with MESSAGE_CODE_GET_KEYS; the progress dialog stays up
		// until the handler dismisses it.
		mJsonRequest = new JsonRequest(this, "keyWord/public/getKeys", mRequest, mHandler, MESSAGE_CODE_GET_KEYS);
		showRoundProcessDialog(this, false);
		mJsonRequest.request();
	}

	private void saveSearchRecord() {
		SearchRecord record = new SearchRecord();
		String key = etSearchKey.getText().toString();
		// An empty key is neither saved nor added to the list.
		if(StringUtils.isEmpty(key)){
			return;
		}
		if (mSearchRecord == null) {
			mSearchRecord = new ArrayList<String>();
		}

		// A key already in the list is not saved again and keeps its place.
		if (!mSearchRecord.contains(key)) {// 当前列表未包含此关键字
			if (!StringUtils.isEmpty(key)) {
				record.setKey(etSearchKey.getText().toString());
				record.setDate(System.currentTimeMillis());
				mSearchRecordDBHelper.saveOneRecord(record);
			}

			// New keys go to the top, matching newest-first order.
			mSearchRecord.add(0, key);

			if (searchRecordAdapter == null) {
				// The footer is added before setAdapter; it becomes the row at index
				// mSearchRecord.size(), which RecordItemClickListener treats as "clear all".
				lvSearchRecord.addFooterView(LayoutInflater.from(this).inflate(R.layout.v_footer_listview,null));
				searchRecordAdapter = new SearchRecordAdapter(this,mSearchRecord);
				lvSearchRecord.setAdapter(searchRecordAdapter);
			} else {
				searchRecordAdapter.notifyDataSetChanged();
			}
		}

	}

	private void clearSearchRecord() {
		// The in-memory list is cleared only when the database delete succeeds; on failure a toast
		// shows and the list stays.
		if (mSearchRecordDBHelper.deleteAllRecord()) {
			if (mSearchRecord != null) {
				mSearchRecord.clear();
			}

			lvSearchRecord.setVisibility(View.GONE);
			tvNoneRecord.setVisibility(View.VISIBLE);

		} else {
			showToast(getString(R.string.delete_fail));
		}
	}

	private void deleteSingleSearchRecord(String key) {
		// The key is removed from the database first; the list and views change only if that
		// succeeds, and the empty text shows once the last key is gone.
		if (mSearchRecordDBHelper.deleteRecord(key)) {
			if (mSearchRecord == null) {
				lvSearchRecord.setVisibility(View.GONE);
				tvNoneRecord.setVisibility(View.VISIBLE);
			} else {
				mSearchRecord.remove(key);
				if (mSearchRecord.size() > 0) {
					lvSearchRecord.setVisibility(View.VISIBLE);
					tvNoneRecord.setVisibility(View.GONE);
					if (searchRecordAdapter != null) {
						searchRecordAdapter = new SearchRecordAdapter(this,
								mSearchRecord);
						lvSearchRecord.setAdapter(searchRecordAdapter);
					} else {
						searchRecordAdapter.notifyDataSetChanged();
					}
				} else {
					lvSearchRecord.setVisibility(View.GONE);
					tvNoneRecord.setVisibility(View.VISIBLE);
				}
			}
		} else {
			showToast(getString(R.string.delete_fail));
		}
	}

	private void getSearchRecord() {
		// Each call starts a new task, whose result replaces the whole list.
		getNoticeFromDb = new GetNoticeFromDbTask();
		getNoticeFromDb.execute();
	}

	private void setLvSearchRecord() {
		// Shows the list when it has keys, or else the empty-record text.
		if (mSearchRecord != null && mSearchRecord.size() > 0) {
			tvNoneRecord.setVisibility(View.GONE);
			lvSearchRecord.setVisibility(View.VISIBLE);
			if (searchRecordAdapter == null) {
				lvSearchRecord.addFooterView(LayoutInflater.from(this).inflate(R.layout.v_footer_listview,null));
				searchRecordAdapter = new SearchRecordAdapter(this,mSearchRecord);
				lvSearchRecord.setAdapter(searchRecordAdapter);
			} else {
				searchRecordAdapter.notifyDataSetChanged();
			}
		} else {
			lvSearchRecord.setVisibility(View.GONE);
			tvNoneRecord.setVisibility(View.VISIBLE);
		}

	}

	private int totalPager;
	private static final int PAGESIZE = 6;
	private AtomicInteger what = new AtomicInteger(0);
	private void setHotKeyView() {
		if (mHotKey == null || mHotKey.length <= 0) {
			llHotKey.setVisibility(View.GONE);
		} else {
			llHotKey.setVisibility(View.VISIBLE);

			List<View> contentGridViews = new ArrayList<View>();

			if(mHotKey.length > PAGESIZE){
				// Page count is the ceiling of keys over PAGESIZE: 14 keys give 14 / 6 + 1 = 3
				// pages, 12 keys give 2, and 4 keys give 1.
				totalPager = mHotKey.length % PAGESIZE > 0 ? mHotKey.length / PAGESIZE + 1
						: mHotKey.length / PAGESIZE;
			}else{
				totalPager = 1;
			}
			for (int i = 0; i < totalPager; i++) {
				GridView gridView = new GridView(this);
				gridView.setHorizontalSpacing(2);
				gridView.setVerticalSpacing(2);
				gridView.setVerticalScrollBarEnabled(false);
				// Each page takes keys from start up to end, cut at the array length: with 14 keys
				// the third page gets start 12 and end 14.
				int start = i * PAGESIZE;
				int end = i * PAGESIZE + PAGESIZE;
				if (end > mHotKey.length) {
					end = mHotKey.length;
				}
				gridView.setAdapter(new HotKeyAdapter(this, Utils.<String> getSubValue(mHotKey,
						start, end)));
				gridView.setNumColumns(2);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The cast relies on HotKeyAdapter's items being the key strings.
						String hotKey = (String) parent.getItemAtPosition(position);
						
						etSearchKey.setText(hotKey);
						etSearchKey.setSelection(hotKey.length());
						
						// The list screen opens before the key is saved; saveSearchRecord reads
						// the key from the text field set just above.
						startMicroSiteAty(hotKey);
						saveSearchRecord();
					}
				});
				contentGridViews.add(gridView);
			}

			advPager.setAdapter(new PageAdapter(contentGridViews));
			advPager.setOnPageChangeListener(new GuidePageChangeListener());

		}
	}
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Records the index of the shown hot-key page.
			what.getAndSet(position);
		}

	}

	private void exitCurrentPage() {
		// The keyboard is hidden before leaving.
		hideSoftInputFromWindow();
		onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exitCurrentPage as well, so the keyboard is hidden on that
		// path too.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exitCurrentPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads records on a worker thread; onPostExecute runs on the main thread, where mSearchRecord
	 * and the views may be touched.
	 */
	private class GetNoticeFromDbTask extends
			AsyncTask<Void, Integer, ArrayList<SearchRecord>> {

		@Override
		protected ArrayList<SearchRecord> doInBackground(Void... params) {
			ArrayList<SearchRecord> noticeList = mSearchRecordDBHelper
					.queryRecord();
			return noticeList;
		}

		@Override
		protected void onPostExecute(ArrayList<SearchRecord> result) {
			super.onPostExecute(result);
			if (mSearchRecord == null) {
				mSearchRecord = new ArrayList<String>();
			}
			// The same list instance is cleared and refilled, so an adapter built on it keeps
			// showing current data.
			mSearchRecord.clear();
			if ((result != null) && (result.size() > 0)) {
				for (SearchRecord searchRecord : result) {
					mSearchRecord.add(searchRecord.getKey());
				}
			}
			setLvSearchRecord();

		}

	}

	private class RecordItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {

			// A tap on the footer row asks to clear all records instead of searching.
			if (position == mSearchRecord.size()) {// 最后的footView清空
				createSimpleDialog(getString(R.string.dlg_title_note),
						getString(R.string.pmt_clear_search_record),
						TAG_CLEAR_RECORD);
			} else {
				String k = mSearchRecord.get(position);
				etSearchKey.setText(k);
				etSearchKey.setSelection(k.length());
				
				startMicroSiteAty(k);
			}
		}

	}

	private class RecordItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View v,
				int position, long id) {
			// A long click on the footer returns false, so that click is not consumed.
			if (position >= mSearchRecord.size()) {
				return false;
			}
			if ((mSearchRecord != null) && (mSearchRecord.size() > 0)) {
				tDeleteKey = mSearchRecord.get(position);
				createSimpleDialog(getString(R.string.dlg_title_note),
						getString(R.string.pmt_delete_search_record),
						TAG_DELETE_RECORD);
			}

			return true;
		}

	}
	
	@Override
	public void onPositiveButtonClicked(String tag, int requestCode) {
		super.onPositiveButtonClicked(tag, requestCode);
		// The dialog tag tells which action the user confirmed.
		if (tag.equals(TAG_CLEAR_RECORD)) {
			clearSearchRecord();
		} else if (tag.equals(TAG_DELETE_RECORD)) {
			deleteSingleSearchRecord(tDeleteKey);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Static, holding the activity through a SoftReference, so a pending message does not keep a
	 * strong reference to it; once the activity is collected, messages are dropped.
	 */
	private static class SearchHandler extends Handler {
		SoftReference<SearchActivity> reference;
		public SearchHandler(SearchActivity searchActivity) {
			reference = new SoftReference<SearchActivity>(searchActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivity activity = reference.get();
			if(activity != null){
				activity.dismissProcessDialog();
				// Every message is expected to carry a Response in obj.
				Response response = (Response) msg.obj;
				// This code is checked for any request before msg.what is read, and only the
				// server message is shown.
				if (response.getCode().equals("000999")) {
					activity.showToast(response.getMsg());
				} else {
					Gson mGson = new Gson();
					switch (msg.what) {
					case MESSAGE_CODE_GET_KEYS:
						if (response.getCode().equals("000000")) {
							// The data is written back to JSON and read as ResponseGetKeys, so
							// Gson can map it whatever object type getData returns.
							String data = mGson.toJson(response.getData());
							ResponseGetKeys rgk = mGson.fromJson(data,
									ResponseGetKeys.class);
							// Caching the keys app-wide lets later visits skip the request.
							ZybApplication.keys = rgk.getKeys();
							activity.mHotKey = ZybApplication.keys;
							activity.setHotKeyView();
						} else {
							// Other codes show the message followed by the code in brackets.
							activity.createConfirmDialog(activity.getString(R.string.dlg_title_note),
									response.getMsg() + "(" + response.getCode() + ")",
									"tag_option_failure");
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
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// These five editor actions all run a search and consume the event; any other action
		// returns false for default handling.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_GO:
			saveSearchRecord();
			type = itemType.get(tvCategory.getText().toString());
			startMicroSiteAty(etSearchKey.getText().toString());
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// One press of enter sends a down and an up event: the search runs once, on the down.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			saveSearchRecord();
			type = itemType.get(tvCategory.getText().toString());
			startMicroSiteAty(etSearchKey.getText().toString());
			return true;
		default:
			break;
		}
		return false;
	}

}
