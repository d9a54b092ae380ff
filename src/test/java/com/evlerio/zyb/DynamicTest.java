/*
 * Robolectric tests cover the Dynamic tab's message list against ApiServer, which is reset before
 * each test. openTab() builds MainActivity through a controller that is kept for teardown, opens
 * the tab, re-sends connectivity and waits for the first page. row(), text() and unread() then
 * read adapter views for message indexes shifted past the pull header. pull() simulates a finger
 * drag to refresh or load another page, and api() posts JSON straight to the server as this device
 * to delete messages or read the total count. Local read state is kept in DynamicDBHelper and the
 * "dynamic_file_name" preferences, which one test seeds before opening the tab.
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.stub.api.ApiServer;
import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.bean.Press;
import com.evlerio.zyb.db.DynamicDBHelper;
import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.util.CommonConstants;
import com.evlerio.zyb.view.SimpleDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

/** Dynamic tab: the messages (getPresses), read state, delete, paging, empty text, red-dot time. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

	/**
	 * Kept so that tearDown can destroy the activity. It stays null when openTab() never ran.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The ListView inside the PullToRefreshListView; its position 0 is the pull header.
	 */
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startServer();
		ApiServer.reset();
		TestSupport.sendConnectivity();
	}

	@After
	public void tearDown() {
		// the fragment leaves EventBus and the static network listeners only when destroyed
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** MainActivity, then a click on the Dynamic tab, and the first page shown. */
	private void openTab() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.tv_tab_dynamic).performClick();
		// The tab's view is created after the click, so the test polls until lv_dynamic exists.
		assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.lv_dynamic) != null));
		// a device hands the sticky broadcast to a new receiver after registerReceiver returns;
		// Robolectric does it inside, before the fragment has joined the listeners
		TestSupport.sendConnectivity();
		// Adapter positions and children are read from this inner view, not from the
		// pull-to-refresh wrapper.
		list = ((PullToRefreshListView) main.findViewById(R.id.lv_dynamic)).getRefreshableView();
		if (NetUtil.getNetworkState(main) != NetUtil.NETWORK_NONE) {
			// With a network, the test waits for more than the header or for the empty text.
			// Without one, it waits for nothing.
			assertTrue(TestSupport.waitUntil(() -> list.getCount() > 1 || main.findViewById(R.id.tv_dynamic_nothing).isShown()));
		}
	}

	/** The row the list shows for message i (0 = newest); the list's row 0 is the pull header. */
	private View row(int i) {
		// Builds a fresh view (null convertView), so the result does not depend on which rows are
		// visible.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean unread(int i) {
		return row(i).findViewById(R.id.iv_item_dynamic_red_dot).getVisibility() == View.VISIBLE;
	}

	/** A finger drag on the pull-to-refresh view, down (dy > 0) or up (dy < 0), and maybe lifted. */
	static void pull(PullToRefreshListView p, int dy, boolean lift) {
		// Down drags start high (y 50) and up drags start low (y 350), so the whole drag stays
		// within the view.
		long t = SystemClock.uptimeMillis();
		float y = dy > 0 ? 50 : 350;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of dy/10 each, sharing one down time. For dy 400, y goes 90, 130 and so on
			// up to 450. i * dy is computed in int before the division.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + i * dy / 10, 0));
		}
		// Without the lift the gesture stays open, and the caller must end it, as
		// pullUpLoadsNextPageThenLoadedAll does with ACTION_CALCEL.
		if (lift) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
		}
	}

	/** Calls the API stand-in as this device (the imei the app sends). */
	static JsonObject api(String method, JsonObject req) throws Exception {
		// The server's host and port are read from config.properties on the classpath.
		Properties p = new Properties();
		InputStream in = DynamicTest.class.getResourceAsStream("/config.properties");
		p.load(in);
		in.close();
		// The request object passed in gains the imei property, so the caller's object is changed.
		req.addProperty("imei", SystemTool.getPhoneIMEI(RuntimeEnvironment.getApplication()));
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + p.getProperty("server_ip") + ":"
				+ p.getProperty("server_port") + "/zyb/api/" + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(req.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// Any reply code other than "000000" fails the test, and the whole reply is the failure
		// message. Only the "data" object is returned.
		assertEquals(reply.toString(), "000000", reply.get("code").getAsString());
		return reply.getAsJsonObject("data");
	}

	private static int serverCount() throws Exception {
		// getPresses is sent without paging fields and is used only for its holeCount total.
		return api("message/public/getPresses", new JsonObject()).get("holeCount").getAsInt();
	}

	@Test
	public void listsNewestFirstAndTapMarksReadAndOpensLink() throws Exception {
		openTab();
		// 12 messages on the first page, plus the header.
		assertEquals(12, list.getCount() - 1);
		View first = row(0);
		assertEquals("2025-06-20", text(first, R.id.tv_item_dynamic_date));
		assertEquals("政务服务中心周末延时服务通知", text(first, R.id.tv_item_dynamic_title));
		assertEquals("来源：东城区政务服务中心", text(first, R.id.tv_item_dynamic_source));
		assertEquals("2025-06-19", text(row(1), R.id.tv_item_dynamic_date));
		assertTrue(unread(0));

		CommonConstants.spaceTime = 0; // no tap in the last 1.5 s (another test's would count)
		// Adapter position 1 is message 0, because position 0 is the header.
		list.performItemClick(first, 1, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("com.evlerio.zyb.activity.WebViewActivity", web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/msg/101.html"));
		assertEquals("政务服务中心周末延时服务通知", web.getStringExtra("title"));
		assertFalse(unread(0));

		// pull down reloads page 1; the read state comes back from the local database
		Object shown = list.getAdapter().getItem(1);
		pull((PullToRefreshListView) main.findViewById(R.id.lv_dynamic), 400, true);
		assertTrue(TestSupport.waitUntil(() -> list.getAdapter().getItem(1) != shown));
		assertFalse(unread(0));
		// After the reload, message 0 is still read because that state comes from the local
		// database, while message 1 is still unread.
		assertTrue(unread(1));
	}

	@Test
	public void changedSinceReadIsUnreadAndUpdateTimeMovesOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DynamicDBHelper db = DynamicDBHelper.getInstance(app);
		// Creates the local database before the records are seeded into it.
		db.createData(app);
		Gson gson = new Gson();
		// 102 was read before it changed on the server; 103 was read as it is
		db.savePress(gson.fromJson("{id:'102',createDate:'2025-06-01 10:30:00',state:false}", Press.class));
		// 103's stored createDate matches the server's, so it stays read.
		db.savePress(gson.fromJson("{id:'103',createDate:'2025-06-18 14:00:00',state:false}", Press.class));
		// The last update time and the red-dot flag are seeded before the tab opens.
		PreferenceHelper.write(app, "dynamic_file_name", "last_update_time", "2025-06-01 00:00:00");
		PreferenceHelper.write(app, "dynamic_file_name", "isShow", true);
		openTab();
		assertTrue(unread(0));
		assertTrue(unread(1));
		assertFalse(unread(2));
		// The outdated record for 102 is deleted instead of being kept as read.
		assertNull(db.queryOnePress("102"));
		// Once the page is loaded, the last update time moves on to the newest message's
		// createDate.
		assertEquals("2025-06-20 09:00:00", PreferenceHelper.readString(app, "dynamic_file_name", "last_update_time"));
		assertFalse(PreferenceHelper.readBoolean(app, "dynamic_file_name", "isShow"));
	}

	@Test
	public void longPressAndConfirmDeletesOnServerAndFromList() throws Exception {
		openTab();
		// a finger held on the second message (the list sits at the top of its pull-to-refresh view)
		View p = main.findViewById(R.id.lv_dynamic);
		// The child at adapter position 2, which holds the second message.
		View held = list.getChildAt(2 - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		float y = held.getTop() + held.getHeight() / 2;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The finger is held for one second so that the long-press timeout fires before ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		SimpleDialogFragment dialog = (SimpleDialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("tag_delete_dynamic");
		assertNotNull(dialog);
		// button1 confirms the "tag_delete_dynamic" dialog.
		dialog.getDialog().findViewById(R.id.button1).performClick();
		// 12 means the header plus 11 messages, one fewer than before.
		assertTrue(TestSupport.waitUntil(() -> list.getCount() == 12));
		assertEquals("2025-06-20", text(row(0), R.id.tv_item_dynamic_date));
		assertEquals("2025-06-18", text(row(1), R.id.tv_item_dynamic_date));
		// The server goes from 15 messages to 14, so the deletion reached the server as well as
		// the list.
		assertEquals(14, serverCount());
	}

	@Test
	public void pullUpLoadsNextPageThenLoadedAll() throws Exception {
		openTab();
		PullToRefreshListView p = (PullToRefreshListView) main.findViewById(R.id.lv_dynamic);
		list.setSelection(list.getCount() - 1);
		// A pull up only loads more once the last row is in view.
		assertTrue(TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1));
		pull(p, -400, true);
		// 16 means the header plus all 15 messages, after page 2 added 3.
		assertTrue(TestSupport.waitUntil(() -> list.getCount() == 16));
		assertEquals("2025-06-06", text(row(14), R.id.tv_item_dynamic_date));
		// 100 ms on, the "loaded" label goes back to the pull label, before a finger could pull again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.setSelection(list.getCount() - 1);
		assertTrue(TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1));
		pull(p, -400, true);
		// once that pull is over (FinishTask, run in the background), the next one tells that
		// everything is loaded
		String loading = main.getString(R.string.is_loading);
		// Waits until the label shows neither the loading text nor an empty text, which means the
		// previous pull has finished.
		assertTrue(TestSupport.waitUntil(() -> !TestSupport.shows(p, loading) && !TestSupport.shows(p, "")));
		pull(p, -100, false);
		// A short drag that is not lifted is enough to show the label saying everything is loaded.
		assertTrue(TestSupport.shows(p, "已全部加载"));
		long t = SystemClock.uptimeMillis();
		// Ends the drag that was left open, with no further load.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 250, 0));
		assertEquals(16, list.getCount());
		for (int i = 0; i < 20; i++) {
			// Scrolls back to the top, since a pull down only refreshes from there.
			list.scrollListBy(-list.getHeight());
		}
		pull(p, 400, true);
		// Refreshing reloads page 1 only, so the count goes back to 13.
		assertTrue(TestSupport.waitUntil(() -> list.getCount() == 13));
	}

	@Test
	public void failedPullsEndTheirLoading() throws Exception {
		openTab();
		PullToRefreshListView p = (PullToRefreshListView) main.findViewById(R.id.lv_dynamic);
		String loading = main.getString(R.string.is_loading);
		// Held in an array so that the supplier returns whatever reply is current, and the loop
		// can change it between pulls.
		String[] reply = {"{\"code\":\"100009\",\"msg\":\"系统维护中\"}"};
		try (AutoCloseable server = TestSupport.answering(() -> reply[0])) {
			// a server error on a pull up (page 2) and on a pull down, then a page 2 without data
			for (int dy : new int[] {-400, 400, -400}) {
				// Pulls up first move to the last row, and pulls down first scroll to the top. The
				// test then waits until the list edge is actually in view.
				if (dy < 0) {
					list.setSelection(list.getCount() - 1);
				}
				for (int i = 0; dy > 0 && i < 20; i++) {
					list.scrollListBy(-list.getHeight());
				}
				assertTrue(TestSupport.waitUntil(() -> dy > 0 ? list.getFirstVisiblePosition() == 0
						: list.getLastVisiblePosition() == list.getCount() - 1));
				pull(p, dy, true);
				assertTrue(TestSupport.waitForReplies());
				// Every pull, whether it failed or came back empty, must end its loading label.
				assertFalse(TestSupport.shows(p, loading));
				// After the failed pull down, the reply becomes a success with no data, which the
				// last pull up receives.
				reply[0] = dy > 0 ? "{\"code\":\"000000\",\"msg\":\"成功\"}" : reply[0];
			}
		}
		// Still the header plus the first page of 12; nothing was added or cleared.
		assertEquals(13, list.getCount());
		// A server error shows the "tag_dynamic_fail" dialog.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tag_dynamic_fail"));
	}

	@Test
	public void loadsOnceNetworkIsUp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// The active network is kept and then cleared, so the tab opens with no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		openTab();
		assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.i_net_pmt_layout).isShown()));
		// Without a network, the network prompt is shown and nothing is loaded, not even the
		// header row.
		assertEquals(0, list.getCount());
		shadowOf(cm).setActiveNetworkInfo(up);
		TestSupport.sendConnectivity();
		// Restoring the network and broadcasting it makes the tab load its first page by itself:
		// the header plus 12 messages.
		assertTrue(TestSupport.waitUntil(() -> list.getCount() == 13));
		assertFalse(main.findViewById(R.id.i_net_pmt_layout).isShown());
	}

	@Test
	public void noMessagesShowsEmptyText() throws Exception {
		StringBuilder ids = new StringBuilder();
		for (int i = 101; i <= 115; i++) {
			// Builds "[101,102,...,115]": "[" goes before the first id and "," before each later
			// one.
			ids.append(ids.length() == 0 ? "[" : ",").append(i);
		}
		JsonObject req = new JsonObject();
		req.addProperty("pressIds", ids.append("]").toString());
		// Deletes all 15 messages on the server before the tab opens.
		api("message/public/deletePress", req);
		openTab();
		assertTrue(main.findViewById(R.id.tv_dynamic_nothing).isShown());
		// With no messages, the empty text replaces the list.
		assertFalse(main.findViewById(R.id.lv_dynamic).isShown());
	}
}
