/*
 * Checks the Home tab of MainActivity under Robolectric against the stub API server. It covers the
 * banner pager and its dot row, the recommended-site grids, the fallback load when ZybApplication
 * holds no start data, and the default site opened at start. setUp runs before each test so that
 * every activity built in it finds the server running, its state reset and a connectivity
 * broadcast already sent. The helpers locate the visible banner page, read a dot's colour, take
 * the next WebViewActivity start and simulate a finger swipe on the pager.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evlerio.stub.api.ApiServer;
import com.google.gson.Gson;
import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.SplashActivity;
import com.evlerio.zyb.activity.WebViewActivity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.db.ModeSettingDBHelper;
import com.evlerio.zyb.fragment.HomeFragment;
import com.evlerio.zyb.net.NetConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Home tab: banners with dots, recommended sites, and what it does without start data. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * ARGB value expected on the dot of the banner in view; every other dot must differ from it.
	 */
	private static final int FOCUS = 0xFF1E88E5;

	@Before
	public void setUp() {
		TestSupport.startServer();
		ApiServer.reset();
		TestSupport.sendConnectivity();
	}

	/**
	 * Runs create through resume with no intent, so MainActivity gets none of the splash's start
	 * data.
	 */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The page the pager shows now. */
	private static View currentPage(ViewPager pager) {
		// A ViewPager scrolls by whole page offsets, so the page in view is the child whose left
		// edge equals scrollX. For example, with width 1080 and scrollX 2160, it is the child laid
		// out at left 2160.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Null when no child sits exactly at the scroll offset, as can happen mid-scroll.
		return null;
	}

	private static int dotColor(Activity a, int index) {
		// The dots are children of the dot row in banner order, so index 0 is the first banner's
		// dot.
		View dot = ((ViewGroup) a.findViewById(R.id.ll_home_banner_points)).getChildAt(index);
		// Relies on each dot's background being a GradientDrawable with one colour, read as the
		// default of its colour state list.
		return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
	}

	private static Intent opened(Activity a) {
		// getNextStartedActivity consumes the recorded start, so a second call gives the next one
		// or null.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void homeShowsBannersAndRecommendedSites() throws Exception {
		// The splash run fills ZybApplication.carrousels, which the click check below reads, and
		// it finishes once it has started MainActivity.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(TestSupport.waitUntil(splash::isFinishing));
		Intent start = shadowOf(splash).getNextStartedActivity();
		// with the splash's data Home draws everything within setup()
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, start).setup();
		MainActivity a = c.get();

		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager_home_banner);
		// Three dots, one for each banner in the start data.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.ll_home_banner_points)).getChildCount());
		assertEquals(FOCUS, dotColor(a, 0));
		assertEquals(0, pager.getCurrentItem());
		// Clicking the page in view opens that banner's link in WebViewActivity, with the link in
		// the "url" extra and the title in the "title" extra.
		currentPage(pager).performClick();
		Intent web = opened(a);
		assertEquals(ZybApplication.carrousels.get(0).getAdLink(), web.getStringExtra("url"));
		assertEquals("政务服务一网通办", web.getStringExtra("title"));

		// the banners advance by themselves every 4 seconds, and the dot follows
		assertTrue(TestSupport.waitUntil(() -> pager.getCurrentItem() == 1));
		assertEquals(FOCUS, dotColor(a, 1));
		assertTrue(FOCUS != dotColor(a, 0));
		// a finger swipes on to the next banner; after a drag that is cancelled the loop goes on
		drag(pager, MotionEvent.ACTION_UP);
		// The ACTION_UP drag covers more than half the width, so the pager settles on the next
		// page, moving from 1 to 2.
		assertEquals(2, pager.getCurrentItem());
		drag(pager, MotionEvent.ACTION_CANCEL);
		// This wait passes only if the timed advance carries on after the cancelled drag.
		assertTrue(TestSupport.waitUntil(() -> pager.getCurrentItem() == 3));

		GridView gov = (GridView) a.findViewById(R.id.gv_home_recommend_mechanism);
		GridView enter = (GridView) a.findViewById(R.id.gv_home_recommend_company);
		// Five institution sites and four company sites come from the recommended lists.
		assertEquals(5, gov.getCount());
		assertEquals(4, enter.getCount());
		// getCount is the adapter size; a child count above zero shows that the cells were also
		// laid out.
		assertTrue(gov.getChildCount() > 0);
		enter.getChildAt(1).findViewById(R.id.tv_site_name).performClick();
		web = opened(a);
		assertEquals("云帆信息技术有限公司", web.getStringExtra("title"));
		// A company site's url is the micro-station base followed by its page name.
		assertEquals(NetConstants.URL_MICRO_STATION_OFFICIAL_WEBSITE + "16.html", web.getStringExtra("url"));

		// leaving the screen ends the banner loop's thread
		Field loop = HomeFragment.class.getDeclaredField("loopService");
		// loopService is private, so reflection reads it from the HomeFragment in the main content
		// frame before the screen goes away.
		loop.setAccessible(true);
		ExecutorService service = (ExecutorService) loop.get(a.getSupportFragmentManager().findFragmentById(R.id.fl_main_content));
		c.pause().stop().destroy();
		// awaitTermination returns true only if the fragment shut the executor down during pause,
		// stop or destroy.
		assertTrue(service.awaitTermination(TestSupport.TIMEOUT_MS, TimeUnit.MILLISECONDS));
	}

	/** A finger drags the pager from right to left over half its width, then ends with action. */
	private static void drag(ViewPager pager, int action) {
		// Every event shares down time t, and the moves follow 30 ms apart.
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 50, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 7% of the width each. With w = 1000 the finger goes from 990 to 290 and
			// then ends at 200, a leftward drag of 790 px.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, w - 10 - i * w * 0.07f, 50, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, action, w * 0.2f, 50, 0));
		// Idling the main looper lets the pager finish its settle scroll before the caller reads
		// the current item.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutStartDataHomeLoadsItself() throws Exception {
		// With no banners held, Home has no start data and must load its own.
		ZybApplication.carrousels = null;
		MainActivity a = main();
		GridView gov = (GridView) a.findViewById(R.id.gv_home_recommend_mechanism);
		assertTrue(TestSupport.waitUntil(() -> gov.getAdapter() != null));
		assertEquals(5, gov.getCount());
		// Home's own load stores the three banners back into ZybApplication.carrousels.
		assertEquals(3, ZybApplication.carrousels.size());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.ll_home_banner_points)).getChildCount());

		// start data without banners: no dots
		ZybApplication.carrousels = null;
		// For this block the stub replies with a success code and an empty data object; closing it
		// ends that answer.
		try (AutoCloseable server = TestSupport.answering(() -> "{\"code\":\"000000\",\"msg\":\"成功\",\"data\":{}}")) {
			MainActivity b = main();
			assertTrue(TestSupport.waitForReplies());
			assertEquals(0, ((ViewGroup) b.findViewById(R.id.ll_home_banner_points)).getChildCount());
		}
	}

	@Test
	public void emptyListHidesItsTitleAndTheDefaultSiteOpens() throws Exception {
		// A site with a page, marked as default and saved to the mode database, is what Home opens
		// when it starts.
		Site site = new Gson().fromJson("{\"id\":\"9\",\"name\":\"东单仁和综合医院\",\"page\":\"9.html\"}", Site.class);
		site.setIsdefault(true);
		ModeSettingDBHelper db = ModeSettingDBHelper.getInstance(RuntimeEnvironment.getApplication());
		// createData prepares the database before saveMode writes the default site.
		db.createData(RuntimeEnvironment.getApplication());
		db.saveMode(site);
		ArrayList<Site> gov = new ArrayList<Site>();
		gov.add(site);
		// Only the institution list holds a site, so its title stays visible and the company title
		// is hidden.
		ZybApplication.recGovSites = gov;
		// ZybApplication starts with empty lists: no request, and the company title is hidden
		MainActivity a = main();
		assertTrue(TestSupport.waitForReplies());
		assertEquals("东单仁和综合医院", opened(a).getStringExtra("title"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_reco_mech_title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_reco_comp_title).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_home_banner_points)).getChildCount());
	}
}
