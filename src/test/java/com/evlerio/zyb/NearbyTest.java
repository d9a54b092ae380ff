/*
 * Robolectric tests of the Nearby tab of MainActivity, run against the test server that
 * TestSupport starts. openNearby builds the activity, switches to the tab and resends
 * connectivity. The helpers then read the pull-to-refresh list, drag it with synthetic touch
 * events, and pick categories from the popup. Each test first calls start, which drops listeners
 * that earlier tests' screens left in static lists. SiteDetailTest reuses start, openNearby, list,
 * text, waitFor and setOnline, so their behaviour is shared by both classes.
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.evlerio.zyb.activity.*;
import com.evlerio.zyb.bean.*;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;
import com.evlerio.zyb.util.CommonConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ypy.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.function.BooleanSupplier;

/** The Nearby tab: located city, nearby sites by distance, paging, category popup, offline. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Before
	public void setUp() {
		// SiteDetailTest calls this too, so both classes begin from the same static state.
		start();
	}

	/** As a fresh process: server, network, no screens of earlier tests in static lists; touch mode. */
	static void start() {
		// Each listener left by an earlier test is unregistered from the default EventBus before
		// the list is emptied, so an old screen no longer receives posted events.
		for (Object old : NetBroadcastReceiver.mListeners) {
			EventBus.getDefault().unregister(old);
		}
		NetBroadcastReceiver.mListeners.clear();
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		// Zeroed here, and again by choose before each popup click, so every test starts with the
		// same value.
		CommonConstants.spaceTime = 0;
		// Touch mode as under a finger, since pull drives the list with touch events.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** The Nearby tab; the sticky broadcast is sent again, as Robolectric gives it inside registerReceiver. */
	static MainActivity openNearby(boolean waitForSites) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_nearby).performClick();
		// Idle once so the tab switch runs, then idle again after the resent broadcast so its
		// handlers run too.
		ShadowLooper.idleMainLooper();
		TestSupport.sendConnectivity();
		ShadowLooper.idleMainLooper();
		if (waitForSites) {
			// 11 rows is the header row plus the first page of 10 sites; later pages bring it to
			// 21 and 31.
			waitFor(() -> list(main).getCount() == 11);
		}
		return main;
	}

	static void waitFor(BooleanSupplier shown) throws InterruptedException {
		// Fails the test when TestSupport.waitUntil reports that the condition never held.
		assertTrue(TestSupport.waitUntil(shown));
	}

	static ListView list(MainActivity main) {
		// The inner ListView, whose position 0 is the header row and whose sites start at position
		// 1.
		return ((PullToRefreshListView) main.findViewById(R.id.lv_micro_site_list)).getRefreshableView();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Holds the active network info saved while offline, so that going online can restore it.
	 */
	private static NetworkInfo network;

	static void setOnline(boolean online) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Going offline saves the current info; going online reuses the saved one, so
		// setOnline(true) only restores a network after a setOnline(false).
		network = online ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
		TestSupport.sendConnectivity();
	}

	/** Scrolls the list to its top (down) or bottom, then drags a finger on past that end. */
	private static void pull(MainActivity main, boolean down) throws Exception {
		View v = main.findViewById(R.id.lv_micro_site_list);
		ListView lv = list(main);
		// 0 for a pull down, or the last position for a pull up.
		int end = down ? 0 : lv.getCount() - 1;
		lv.setSelection(end);
		// The drag only counts as a pull when the list already shows that end, so wait until it is
		// on screen.
		assertTrue(TestSupport.waitUntil(() -> (down ? lv.getFirstVisiblePosition() : lv.getLastVisiblePosition()) == end));
		// For a view 800 high, a pull down moves the finger from 5 through 400 to 795, and a pull
		// up from 795 to 5.
		float h = v.getHeight(), from = down ? 5 : h - 5, to = h - from;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, h / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static boolean shows(View view, String text) {
		// True when this view, or any view beneath it, is a TextView whose whole text equals the
		// given text.
		boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			// |= keeps visiting the remaining children after a match, and the result stays true.
			found |= shows(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}

	/** The sites listed (after the header row), checked to be nearest first. */
	private static Site[] sites(MainActivity main) {
		// One slot per site: the count less the header row.
		Site[] sites = new Site[list(main).getCount() - 1];
		for (int i = 0; i < sites.length; i++) {
			sites[i] = (Site) list(main).getItemAtPosition(i + 1);
			// Distances may only stay equal or grow, checked across every page joined so far.
			assertTrue(i == 0 || sites[i - 1].getDistace() <= sites[i].getDistace());
		}
		return sites;
	}

	/** Picks 全部 / 机构 / 企业 / 商户 in the category popup. */
	private static void choose(MainActivity main, int type) {
		// Zeroed again before every click on the category button.
		CommonConstants.spaceTime = 0;
		main.findViewById(R.id.tv_category).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list)).performItemClick(null, type, type);
	}

	/** Clicks a sub-category in the groups that 机构 / 企业 / 商户 show. */
	private static void chooseSub(MainActivity main, int group, int index) throws Exception {
		ListView groups = (ListView) main.findViewById(R.id.lv_category_detail);
		// Only rows on screen have child views, so scroll the group into view and wait for layout
		// first.
		groups.setSelection(group);
		assertTrue(TestSupport.waitUntil(() -> groups.getChildCount() > 0 && groups.getLastVisiblePosition() >= group));
		// Child indices count from the first visible row, so group 3 with row 1 first visible is
		// child 2.
		GridView grid = (GridView) groups.getChildAt(group - groups.getFirstVisiblePosition())
				.findViewById(R.id.gv_item_coategory_item_name);
		grid.getChildAt(index).findViewById(R.id.tv_category_detail_name).performClick();
	}

	@Test
	public void listsNearbySitesNearestFirstAndPages() throws Exception {
		MainActivity main = openNearby(true);
		assertEquals("北京市附近您可能感兴趣的站点", text(main, R.id.tv_interest_pmt));
		// The row for position 1, the nearest site, found among the visible children.
		View row = list(main).getChildAt(1 - list(main).getFirstVisiblePosition());
		assertEquals("东华门派出所 距离 339m", ((TextView) row.findViewById(R.id.tv_site_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_site_distance)).getText());

		// pull up: the next pages join, nearest first; then "loaded all"
		pull(main, false);
		// Page 2 joins: the header plus 20 sites.
		waitFor(() -> list(main).getCount() == 21);
		// The nearest site stays first after the join.
		assertEquals("东华门派出所", sites(main)[0].getName());
		pull(main, false);
		waitFor(() -> list(main).getCount() == 31);
		sites(main);
		pull(main, false);
		// A third pull finds nothing more; the list shows the "loaded all" label and keeps 31
		// rows.
		waitFor(() -> shows(main.findViewById(R.id.lv_micro_site_list), "已全部加载"));
		assertEquals(31, list(main).getCount());

		// pull down: page 1 again
		pull(main, true);
		// A pull down drops the later pages and shows the header and page 1 again.
		waitFor(() -> list(main).getCount() == 11);

		// a tap opens the site's detail
		list(main).performItemClick(null, 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SiteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("东华门派出所", ((Site) next.getSerializableExtra("site")).getName());
	}

	@Test
	public void aServerErrorEndsThePull() throws Exception {
		MainActivity main = openNearby(true);
		// While the try block runs, the server answers with this error body; closing it ends that
		// reply.
		try (AutoCloseable server = TestSupport.answering(() -> "{\"code\":\"100009\",\"msg\":\"系统维护中\"}")) {
			pull(main, false);
			assertTrue(TestSupport.waitForReplies());
		}
		// The failed pull leaves no loading label behind and adds no rows.
		assertFalse(TestSupport.shows(main.findViewById(R.id.lv_micro_site_list), main.getString(R.string.is_loading)));
		assertEquals(11, list(main).getCount());
	}

	@Test
	public void categoryPopupFiltersTheList() throws Exception {
		MainActivity main = openNearby(true);
		ListView groups = (ListView) main.findViewById(R.id.lv_category_detail);
		// 机构: the four institution groups, without the merchants
		choose(main, 1);
		assertTrue(groups.isShown());
		// Four groups under 机构.
		assertEquals(4, groups.getCount());

		// 商户 -> 餐饮美食: the nearby restaurants only
		choose(main, 3);
		// Under 商户 there is one group, and its first cell is used below.
		assertEquals(1, groups.getCount());
		chooseSub(main, 0, 0);
		// Three rows: the header and the two restaurants, nearest first.
		waitFor(() -> list(main).isShown() && list(main).getCount() == 3);
		assertEquals("王府井烤鸭店", sites(main)[0].getName());
		assertEquals("老胡同炸酱面馆", sites(main)[1].getName());

		// 机构 -> 公共服务 -> 水电燃气 has no sites: the empty text
		choose(main, 1);
		chooseSub(main, 3, 0);
		// With no sites the empty text replaces the list.
		waitFor(() -> main.findViewById(R.id.tv_data_empty).isShown());
		assertFalse(list(main).isShown());
		// and the map button has nothing to show
		main.findViewById(R.id.imv_map).performClick();
		assertEquals("附近暂无站点", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// 全部 reloads every category
		choose(main, 0);
		// 全部 brings back the header and the full first page.
		waitFor(() -> list(main).isShown() && list(main).getCount() == 11);
		assertEquals("全部", text(main, R.id.tv_category));
	}

	@Test
	public void withoutLocationShowsThePrompt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the fix never came
		ZybApplication.locateCity = null;
		PreferenceHelper.remove(main, "activity_data_cache", CommonConstants.PREF_KEY_LOCATE_CITY);
		main.findViewById(R.id.tv_tab_nearby).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("定位失败，暂时无法获取附近的站点", text(main, R.id.tv_interest_pmt));
		assertFalse(main.findViewById(R.id.rl_category_layout).isShown());
	}

	@Test
	public void offlineShowsPromptThenOnlineReloads() throws Exception {
		// Offline before opening, so openNearby is told not to wait for the sites.
		setOnline(false);
		MainActivity main = openNearby(false);
		assertTrue(main.findViewById(R.id.i_net_pmt_layout).isShown());
		pull(main, true);
		// The pull made while offline leaves the list with no rows at all.
		assertTrue(TestSupport.waitForReplies());
		assertEquals(0, list(main).getCount());

		// Restoring the network reloads the list without a pull.
		setOnline(true);
		waitFor(() -> list(main).getCount() == 11);
		assertFalse(main.findViewById(R.id.i_net_pmt_layout).isShown());
	}
}
