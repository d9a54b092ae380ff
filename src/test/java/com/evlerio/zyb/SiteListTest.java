/*
 * Tests MicroSiteListActivity as a search opens it, against the stub ApiServer. It covers paging
 * 12 results at a time, the empty result, a failed page fetched again, and follow and unfollow
 * labels that come back from the server on the next search. It also covers WebViewActivity opened
 * from a result row or a Home banner, with the visits ApiServer records. Every screen built
 * through open is kept in the opened list; back destroys them all before each new search and after
 * each test.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.stub.api.ApiServer;
import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.MicroSiteListActivity;
import com.evlerio.zyb.activity.WebViewActivity;
import com.evlerio.zyb.util.CommonConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The site list (search results): paging, follow / unfollow; the web view. */
@RunWith(RobolectricTestRunner.class)
public class SiteListTest {
	/**
	 * The two labels the follow button switches between.
	 */
	private static final String FOLLOW = "关注", UNFOLLOW = "取消关注";
	/**
	 * Every controller built through open, in order, until back destroys them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		// Reset before each test, since the tests read what the stub server recorded (visits) and
		// what it keeps (follows).
		ApiServer.reset();
		CommonConstants.spaceTime = 0;
	}

	@After
	public void tearDown() {
		back();
	}

	/** Leaves the screens opened so far, as back does. */
	private void back() {
		for (ActivityController<?> c : opened) {
			// pause, stop, destroy: the order an activity goes through on leaving.
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The results screen as the search opens it, once its first reply is shown. */
	private MicroSiteListActivity search(String key) throws Exception {
		// The previous results screen is destroyed before the new one opens.
		back();
		MicroSiteListActivity a = open(MicroSiteListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MicroSiteListActivity.class)
						.putExtra("KEY", key).putExtra("TYPE", "00").putExtra("IS_FROM_SEARCH", true));
		// The first reply has arrived once either the empty text shows or there is a row beyond
		// the header.
		assertTrue(TestSupport.waitUntil(() -> a.findViewById(R.id.tv_data_empty).getVisibility() == View.VISIBLE
				|| rows(a).getChildCount() > 1));
		return a;
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** The follow button of the list's row at that position (0 is the pull header). */
	private static TextView button(Activity a, int position) {
		// Child indices count from the first visible row.
		return (TextView) rows(a).getChildAt(position - rows(a).getFirstVisiblePosition())
				.findViewById(R.id.btn_site_follow);
	}

	private static void tapFollow(Activity a, int position) throws Exception {
		String before = text(button(a, position));
		button(a, position).performClick();
		// The label changes only once the server's answer has been applied, so wait for that.
		assertTrue(TestSupport.waitUntil(() -> !before.equals(text(button(a, position)))));
	}

	/** Scrolls to the end and drags the list up; lets go if release. */
	private static void pullUp(Activity a, boolean release) throws Exception {
		rows(a).setSelection(rows(a).getCount() - 1);
		// Idle so the list lays out at its last row before the drag.
		shadowOf(a.getMainLooper()).idle();
		View p = a.findViewById(R.id.lv_micro_site_list);
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// The finger starts at 400 and moves up in ten steps of 30, from 370 to 100.
		for (int y = 370; y >= 100; y -= 30) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Without ACTION_UP the finger stays down, so the label row stays on screen for the
		// checks.
		if (release) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		}
	}

	/** How many shown views of the list say text. */
	private static int labels(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects the views under the list whose text contains the given text, case ignored.
		a.findViewById(R.id.lv_micro_site_list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsComeTwelveAPageUntilAllAreLoaded() throws Exception {
		// 30 sites in pages of 12.
		MicroSiteListActivity a = search("北京市"); // in every address: 30 sites
		assertEquals("北京市", text(a, R.id.tv_search_key));
		// The header plus 12 sites.
		assertEquals(13, rows(a).getCount()); // with the pull header
		pullUp(a, true);
		// 25 rows is the header plus 24 sites; 31 rows is the header plus all 30.
		assertTrue(TestSupport.waitUntil(() -> rows(a).getCount() == 25));
		pullUp(a, true);
		assertTrue(TestSupport.waitUntil(() -> rows(a).getCount() == 31));
		// 100 ms on, the "loaded" label goes back to the pull label, before a finger could pull again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullUp(a, true);
		// FinishRefresh, run in the background, ends that pull: its label row goes
		assertTrue(TestSupport.waitUntil(() -> labels(a, a.getString(R.string.is_loading)) == 0
				&& labels(a, "已全部加载") == 0));
		pullUp(a, false);
		// A drag still held on the full list shows the "loaded all" label once and adds no rows.
		assertEquals(1, labels(a, "已全部加载"));
		assertEquals(31, rows(a).getCount());

		MicroSiteListActivity none = search("不存在的站点");
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_data_empty).getVisibility());
		assertEquals("没有找到相关站点", text(none, R.id.tv_data_empty));
	}

	@Test
	public void aPageThatFailedComesOnTheNextPull() throws Exception {
		MicroSiteListActivity a = search("北京市");
		// While the try block runs, every request gets this error reply and the failure dialog
		// opens.
		try (AutoCloseable server = TestSupport.answering(() -> "{\"code\":\"100009\",\"msg\":\"系统维护中\"}")) {
			pullUp(a, true);
			assertTrue(TestSupport.waitUntil(
					() -> a.getSupportFragmentManager().findFragmentByTag("tag_option_failure") != null));
		}
		// The failed page was not counted, so this pull fetches page 2 and brings the list to 25
		// rows.
		pullUp(a, true);
		assertTrue(TestSupport.waitUntil(() -> rows(a).getCount() == 25));
	}

	@Test
	public void followAndUnfollowRelabelTheRowAndComeBackFromTheServer() throws Exception {
		MicroSiteListActivity a = search("信息技术"); // three companies
		assertEquals(FOLLOW, text(button(a, 1)));
		tapFollow(a, 1);
		assertEquals(UNFOLLOW, text(button(a, 1)));
		// the first follow stores the messages' last-update time; later ones move it forward only
		// while no unread dot shows
		assertEquals("2025-06-20 09:00:00", PreferenceHelper.readString(a, "dynamic_file_name", "last_update_time"));
		PreferenceHelper.write(a, "dynamic_file_name", "last_update_time", "2025-06-01 00:00:00");
		PreferenceHelper.write(a, "dynamic_file_name", "isShow", true);
		tapFollow(a, 2);
		assertEquals("2025-06-01 00:00:00", PreferenceHelper.readString(a, "dynamic_file_name", "last_update_time"));
		PreferenceHelper.write(a, "dynamic_file_name", "isShow", false);
		tapFollow(a, 3);
		assertEquals("2025-06-20 09:00:00", PreferenceHelper.readString(a, "dynamic_file_name", "last_update_time"));

		// A new search gets each row's follow state from the server; row 3 was followed above.
		a = search("信息技术");
		assertEquals(UNFOLLOW, text(button(a, 3)));
		tapFollow(a, 3);
		assertEquals(FOLLOW, text(button(a, 3)));
		a = search("信息技术");
		assertEquals(UNFOLLOW, text(button(a, 2)));
		// Unfollowing row 3 is also kept: row 2 is still followed and row 3 is not.
		assertEquals(FOLLOW, text(button(a, 3)));
	}

	@Test
	public void aSiteOpensItsPageWithItsNameAndRecordsAVisit() throws Exception {
		MicroSiteListActivity a = search("银行");
		// Position 1 is the first site, below the header.
		rows(a).performItemClick(rows(a).getChildAt(1), 1, 0);
		WebViewActivity web = open(WebViewActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("和泰银行东单支行", text(web, R.id.tv_sub_title));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/site/18.html"));
		// The server records exactly one visit for site 18.
		assertTrue(TestSupport.waitUntil(() -> ApiServer.visits("18") == 1));
	}

	@Test
	public void aBannerLinkOpensWithItsTitle() throws Exception {
		ZybApplication.carrousels = null; // not loaded by the splash: Home loads them itself
		MainActivity main = open(MainActivity.class, null);
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_home_banner);
		assertTrue(TestSupport.waitUntil(() -> banner.getChildCount() > 0));
		banner.getChildAt(0).performClick();
		WebViewActivity web = open(WebViewActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("政务服务一网通办", text(web, R.id.tv_sub_title));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/site/1.html"));
		// Waits for the requests in flight, so a visit that was going to be sent would already be
		// counted.
		assertTrue(TestSupport.waitForReplies());
		assertEquals(0, ApiServer.visits("1")); // a link is no visit
	}
}
