/*
 * Checks the Me tab's grid of followed sites under Robolectric. It covers opening a followed site,
 * long-press delete marks, unfollowing through a mark, and the empty text shown when nothing is
 * followed. openTab follows the requested sites straight through the stub API via DynamicTest.api
 * before MainActivity is built, so the tab's first getFollowSite reply already contains them. The
 * controller, activity and grid fields are filled by openTab and read by the view helpers, and
 * tearDown destroys the activity after each test.
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evlerio.stub.api.ApiServer;
import com.evlerio.zyb.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Me tab: the followed sites (getFollowSite), the delete marks, unfollow, the empty text. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Set by openTab; still null if a test fails before building the activity, which tearDown
	 * checks.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private GridView grid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		ApiServer.reset();
		TestSupport.sendConnectivity();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Follows the sites as this device, then opens MainActivity's Me tab and waits for the reply. */
	private void openTab(String... siteIds) throws Exception {
		// Follows are stored on the server before the activity exists, so the tab's first load
		// returns them in this order.
		for (String id : siteIds) {
			JsonObject req = new JsonObject();
			req.addProperty("siteId", id);
			DynamicTest.api("attention/public/followSite", req);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.tv_tab_me).performClick();
		// The Me fragment's views exist only after the tab click is handled, so the grid is looked
		// up after this wait.
		assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.gv_me_follow_site) != null));
		grid = (GridView) main.findViewById(R.id.gv_me_follow_site);
		// Ready when there is one grid child per followed site. With no ids, it also needs the
		// empty text shown, because zero children alone holds before the reply.
		assertTrue(TestSupport.waitUntil(() -> grid.getChildCount() == siteIds.length
				&& (siteIds.length > 0 || main.findViewById(R.id.tv_me_none_follows).isShown())));
	}

	private View logo(int i) {
		// Child i of the grid is the cell of the i-th followed site in the reply.
		return grid.getChildAt(i).findViewById(R.id.iv_follow_site_logo);
	}

	private View mark(int i) {
		return grid.getChildAt(i).findViewById(R.id.ll_follow_site_delete);
	}

	private String name(int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_follow_site_name)).getText().toString();
	}

	@Test
	public void followedSitesShowAndTapOpensSite() throws Exception {
		openTab("1", "9");
		assertTrue(grid.isShown());
		assertEquals("东城区政务服务中心", name(0));
		assertEquals("东单仁和综合医院", name(1));
		// Delete marks stay hidden until a long press.
		assertFalse(mark(0).isShown());
		logo(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("com.evlerio.zyb.activity.WebViewActivity", web.getComponent().getClassName());
		// The url ends with the site's page under /site/, and the title is the site's name.
		assertTrue(web.getStringExtra("url").endsWith("/site/9.html"));
		assertEquals("东单仁和综合医院", web.getStringExtra("title"));
	}

	@Test
	public void longPressShowsMarksAndMarkUnfollows() throws Exception {
		openTab("1", "9");
		// performLongClick returns true only when a listener handled the long press.
		assertTrue(logo(0).performLongClick());
		assertTrue(mark(0).isShown());
		assertTrue(mark(1).isShown());
		// a tap on a logo while the marks show only hides them
		logo(1).performClick();
		assertFalse(mark(0).isShown());
		assertFalse(mark(1).isShown());
		assertNull(shadowOf(main).getNextStartedActivity());

		logo(1).performLongClick();
		// With the marks shown again, the first mark unfollows site 1 and the grid shrinks to one
		// cell.
		mark(0).performClick();
		assertTrue(TestSupport.waitUntil(() -> grid.getChildCount() == 1));
		assertEquals("东单仁和综合医院", name(0));
		// The server agrees: getFollowSite now lists only site 9.
		JsonArray left = DynamicTest.api("attention/public/getFollowSite", new JsonObject()).getAsJsonArray("sites");
		assertEquals(1, left.size());
		assertEquals("9", left.get(0).getAsJsonObject().get("id").getAsString());

		// Removing the last follow swaps the grid for the empty text and leaves the server list
		// empty.
		mark(0).performClick();
		assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.tv_me_none_follows).isShown()));
		assertFalse(grid.isShown());
		assertEquals(0, DynamicTest.api("attention/public/getFollowSite", new JsonObject())
				.getAsJsonArray("sites").size());
	}

	@Test
	public void noFollowsShowsEmptyText() throws Exception {
		openTab();
		assertTrue(main.findViewById(R.id.tv_me_none_follows).isShown());
		assertFalse(grid.isShown());
	}
}
