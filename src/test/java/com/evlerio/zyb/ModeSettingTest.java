/*
 * Checks the mode-setting screen, its search-result screen and the default site kept by
 * ModeSettingDBHelper under Robolectric. Every activity is built through start, which records its
 * controller so that tearDown can destroy each one. next builds whatever screen an activity has
 * just started, and search types a key, taps search and returns the result list once it has a
 * reply. Rows are read by asking the unwrapped adapter for a fresh view, so checks see the
 * adapter's current data even for rows that are not laid out. savedDefaults reads the database to
 * tell which sites are marked as default.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.ModeSearchResultActivity;
import com.evlerio.zyb.activity.ModeSettingActivity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.db.ModeSettingDBHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Mode setting: the saved sites, the search for a site and the default site that Home opens. */
@RunWith(RobolectricTestRunner.class)
public class ModeSettingTest {

	/**
	 * Controllers in start order, so a test can reach a screen by index; index 2 is the third
	 * screen built.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
	}

	/** Destroyed, so that no screen of this test stays on the shared EventBus and receiver list. */
	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Builds the activity through resume and records its controller for tearDown.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Starts the screen that the activity has just opened, which must be of the given type. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the recorded start, so each started screen is built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The mode-setting rows (without the pull-to-refresh header row), or null before the reply. */
	private static Adapter rows(ListView lv) {
		Adapter a = lv.getAdapter();
		// With a header view attached, the ListView wraps its adapter in a HeaderViewListAdapter
		// whose positions count the header. Unwrapping makes position 0 the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter build a new row from its current data, with the
		// listeners the button clicks below rely on.
		return rows(lv).getView(position, null, lv);
	}

	/** "name|button text" of a row. */
	private static String shown(ListView lv, int position) {
		// Name and button text are joined with '|', so one assertion checks both, e.g.
		// "胡同茶社|设为默认".
		View row = row(lv, position);
		return ((TextView) row.findViewById(R.id.tv_mode_setting_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.btn_mode_setting_set_default)).getText();
	}

	private static void clickButton(ListView lv, int position) {
		row(lv, position).findViewById(R.id.btn_mode_setting_set_default).performClick();
	}

	private static ListView settingList(Activity a) {
		return (ListView) a.findViewById(R.id.lv_mode_setting);
	}

	/** Opens the result screen for key from the setting screen's search button and waits for its reply. */
	private ListView search(Activity setting, String key) throws Exception {
		((TextView) setting.findViewById(R.id.et_mode_setting_search)).setText(key);
		setting.findViewById(R.id.tv_mode_setting_search).performClick();
		// The started screen must be ModeSearchResultActivity; it is built and its list is
		// returned once ready.
		return resultList(next(setting, ModeSearchResultActivity.class));
	}

	private static ListView resultList(Activity result) throws Exception {
		// getRefreshableView gives the real ListView inside the PullToRefreshListView.
		final ListView lv = ((PullToRefreshListView) result.findViewById(R.id.lv_micro_site_list)).getRefreshableView();
		// Ready when rows are set or the empty text is visible, which is where a key with no
		// matches ends.
		assertTrue(TestSupport.waitUntil(() -> rows(lv) != null
				|| result.findViewById(R.id.tv_data_empty).getVisibility() == View.VISIBLE));
		return lv;
	}

	/** Drags the list's end up by touch (the list scrolled to its end first); lets go if release. */
	private static void pullUp(PullToRefreshListView ptr, boolean release) throws Exception {
		ListView lv = ptr.getRefreshableView();
		// The list is scrolled to its last row first, and the wait confirms it is in view before
		// the pull starts.
		lv.setSelection(lv.getCount() - 1);
		assertTrue(TestSupport.waitUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1));
		long t = SystemClock.uptimeMillis();
		// The finger starts 5 px above the bottom edge and moves up in 40 px steps from 20 to 300,
		// which makes eight moves.
		float y = ptr.getHeight() - 5;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int dy = 20; dy <= 300; dy += 40) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y - dy, 0));
		}
		// Without release the pull is held, so the footer label can be read while the list is
		// still being dragged.
		if (release) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y - 300, 0));
		}
	}

	/** The ids of the saved default sites. */
	private static String savedDefaults() {
		// Ids are separated by spaces with the trailing one trimmed, e.g. "6" for a single
		// default, and an empty string when none is marked.
		StringBuilder sb = new StringBuilder();
		for (Site s : ModeSettingDBHelper.getInstance(RuntimeEnvironment.getApplication()).queryModes()) {
			if (s.isIsdefault()) {
				sb.append(s.getId()).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void searchFromMainSavesTheDefault() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.tv_tab_me).performClick();
		main.findViewById(R.id.tv_mode_setting).performClick();
		ModeSettingActivity setting = next(main, ModeSettingActivity.class);
		// With no saved sites, the setting screen shows its nothing-saved text.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.tv_mode_setting_nothing).getVisibility());

		ListView result = search(setting, "胡同");
		// The stub has three matches for this key.
		assertEquals(3, rows(result).getCount());
		assertEquals("胡同茶社|设为默认", shown(result, 2));
		clickButton(result, 2);
		// started holds main, setting and result, so index 2 is the result screen, which closes
		// once a default is set.
		assertTrue(started.get(2).get().isFinishing());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, setting.findViewById(R.id.tv_mode_setting_nothing).getVisibility());
		// The setting list now starts with the chosen site, marked as the default.
		assertEquals("胡同茶社|取消默认", shown(settingList(setting), 0));
		// saved as the default that Home opens (HomeTest checks the opening)
		assertEquals("28", savedDefaults());
	}

	@Test
	public void resultPagesByTwelveMarksTheDefaultAndShowsEmpty() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModeSearchResultActivity.class);
		ModeSearchResultActivity result = start(ModeSearchResultActivity.class,
				intent.putExtra("KEY", "北京市").putExtra("DEFAULT_ID", "16"));
		ListView lv = resultList(result);
		PullToRefreshListView ptr = (PullToRefreshListView) result.findViewById(R.id.lv_micro_site_list);
		// type 00: institutions, companies and merchants alike
		assertEquals(12, rows(lv).getCount());
		assertEquals("东城区政务服务中心|设为默认", shown(lv, 0));
		// a page that the server refuses comes on the next pull
		try (AutoCloseable server = TestSupport.answering(() -> "{\"code\":\"100009\",\"msg\":\"系统维护中\"}")) {
			// The refused page opens the tag_search_fail dialog.
			pullUp(ptr, true);
			assertTrue(TestSupport.waitUntil(() -> result.getSupportFragmentManager().findFragmentByTag("tag_search_fail") != null));
		}
		// The retried page brings the count to 24, and a third page of six brings it to 30.
		pullUp(ptr, true);
		assertTrue(TestSupport.waitUntil(() -> rows(lv).getCount() == 24));
		assertEquals("云帆信息技术有限公司|取消默认", shown(lv, 15));
		assertEquals("京城精密机械有限公司|设为默认", shown(lv, 14));
		pullUp(ptr, true);
		assertTrue(TestSupport.waitUntil(() -> rows(lv).getCount() == 30));
		assertEquals("安驰汽车维修中心|设为默认", shown(lv, 29));
		// The fourth pull finds no further page.
		pullUp(ptr, true);
		// FinishRefresh, run in the background, ends that pull: its label row goes
		String loading = result.getString(R.string.is_loading);
		// The pull has ended once neither the loading label nor the all-loaded label shows.
		assertTrue(TestSupport.waitUntil(() -> !TestSupport.shows(ptr, loading) && !TestSupport.shows(ptr, "已全部加载")));
		pullUp(ptr, false);
		// A held pull now shows the all-loaded label, and no rows are added.
		assertTrue(TestSupport.shows(ptr, "已全部加载"));
		assertEquals(30, rows(lv).getCount());

		ModeSearchResultActivity none = start(ModeSearchResultActivity.class,
				new Intent(intent).putExtra("KEY", "没有这个站点"));
		resultList(none);
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_data_empty).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.lv_micro_site_list).getVisibility());
	}

	@Test
	public void savedSitesToggleOneDefaultAtATime() throws Exception {
		ModeSettingDBHelper db = ModeSettingDBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createData(RuntimeEnvironment.getApplication());
		// Eleven saved sites with timestamps 1000 to 11000, so site 11 is the newest. With ten
		// shown, row i is site 11 - i and site 1 is left out.
		for (int i = 1; i <= 11; i++) {
			Site s = new Gson().fromJson("{\"id\":\"" + i + "\",\"name\":\"旧名称" + i + "\"}", Site.class);
			s.setTimestamp(i * 1000L);
			db.saveMode(s);
		}
		ModeSettingActivity setting = start(ModeSettingActivity.class, null);
		ListView lv = settingList(setting);
		assertTrue(TestSupport.waitUntil(() -> lv.getAdapter() != null));
		// ten, newest first, with the server's names
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("交道口社区卫生服务中心|设为默认", shown(lv, 0));
		assertEquals("东华门派出所|设为默认", shown(lv, 9));

		// Row 3 is site 8; made default, it moves to row 0 with the cancel text.
		clickButton(lv, 3);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("长安职业培训学校|取消默认", shown(lv, 0));
		// After that move the rows run 8, 11, 10, 9, 7, 6, so row 5 is site 6. The new default
		// goes to the top, and the old one drops to row 1 unmarked.
		clickButton(lv, 5);
		assertEquals("景山实验小学|取消默认", shown(lv, 0));
		assertEquals("长安职业培训学校|设为默认", shown(lv, 1));
		assertEquals("6", savedDefaults());
		// Tapping the default's own button cancels it and leaves no default.
		clickButton(lv, 0);
		assertEquals("已取消默认", ShadowToast.getTextOfLatestToast());
		assertEquals("", savedDefaults());

		// a saved site chosen on the result screen becomes the default and moves to the top
		ListView result = search(setting, "派出所");
		clickButton(result, 0);
		// The setting list updates while the result screen is open. Its count stays at ten because
		// site 2 was already saved.
		assertEquals("东华门派出所|取消默认", shown(lv, 0));
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("2", savedDefaults());
		// the result screen marks the current default; cancelling it there leaves none marked
		result = search(setting, "派出所");
		assertEquals("东华门派出所|取消默认", shown(result, 0));
		clickButton(result, 0);
		assertEquals("已取消默认", ShadowToast.getTextOfLatestToast());
		assertEquals("", savedDefaults());
		// A fresh search shows site 2 unmarked.
		assertEquals("东华门派出所|设为默认", shown(search(setting, "派出所"), 0));
	}

	@Test
	public void aSavedSiteSetDefaultAfterTheRefreshFailedIsSaved() throws Exception {
		ModeSettingDBHelper db = ModeSettingDBHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createData(RuntimeEnvironment.getApplication());
		// One saved site under an old name. The screen then opens offline, so its refresh of the
		// saved sites fails with tag_query_fail.
		db.saveMode(new Gson().fromJson("{\"id\":\"2\",\"name\":\"旧名称\"}", Site.class));
		NearbyTest.setOnline(false);
		ModeSettingActivity setting = start(ModeSettingActivity.class, null);
		assertTrue(TestSupport.waitUntil(() -> setting.getSupportFragmentManager().findFragmentByTag("tag_query_fail") != null));
		// Back online, making the same site default from a search still saves it.
		NearbyTest.setOnline(true);
		clickButton(search(setting, "派出所"), 0);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", savedDefaults());
	}

	@Test
	public void offlineResultShowsTheNoNetworkPromptAndDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A null active network leaves the app with no connection; the broadcast tells the
		// registered receivers.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestSupport.sendConnectivity();
		ModeSearchResultActivity result = start(ModeSearchResultActivity.class,
				new Intent(app, ModeSearchResultActivity.class).putExtra("KEY", "北京市"));
		assertTrue(TestSupport.waitUntil(() -> result.getSupportFragmentManager().findFragmentByTag("tag_no_network") != null));
		DialogFragment f = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("tag_no_network");
		assertEquals(app.getString(R.string.no_network),
				((TextView) f.getDialog().findViewById(R.id.tv_custom_alert_message)).getText().toString());
		// the system's next network broadcast reaches the screen
		TestSupport.sendConnectivity();
		shadowOf(Looper.getMainLooper()).idle();
		// The offline prompt layout is visible once the broadcast has been handled on the main
		// looper.
		assertEquals(View.VISIBLE, result.findViewById(R.id.i_net_pmt_layout).getVisibility());
	}

	@Test
	public void keyboardSearchActionAndEnterOpenTheResultOnce() throws Exception {
		ModeSettingActivity setting = start(ModeSettingActivity.class, null);
		TextView et = (TextView) setting.findViewById(R.id.et_mode_setting_search);
		et.setText("银行");
		// The IME search action starts the result screen with the typed text in "KEY".
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals("银行", intent.getStringExtra("KEY"));
		// Enter, as a down and up pair, starts the result screen once: the next recorded start is
		// that screen and nothing follows it.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(ModeSearchResultActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}
}
