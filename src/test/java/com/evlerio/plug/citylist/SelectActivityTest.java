/*
 * Robolectric tests that drive SelectActivity with 北京市 as the current city. They check the list
 * rows, the letter-bar jump, search, the City returned in the CHOICE_CITY extra, and removal of
 * the overlay window. The last test goes through MainActivity, feeds the picker's result back, and
 * checks that a new MainActivity keeps the choice. Idling the main looper lets posted work finish
 * before assertions run.
 */
package com.evlerio.plug.citylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.plug.citylist.bean.City;
import com.evlerio.plug.citylist.util.Utils;
import com.evlerio.zyb.TestSupport;
import com.evlerio.zyb.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The city picker as a user drives it: the list, the letter bar, the search and the choice returned. */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

	private SelectActivity open() {
		// The picker takes its current city from the CURRENT_CITY extra; the City's second
		// argument is left null.
		Intent intent = new Intent().putExtra("CURRENT_CITY", new City("北京市", null));
		SelectActivity a = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
		// Idling runs the work the activity posted during setup before the test inspects its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Fails unless the picker finished with RESULT_OK, then returns the City carried in
	 * CHOICE_CITY.
	 */
	private static City chosen(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return (City) shadowOf(a).getResultIntent().getSerializableExtra("CHOICE_CITY");
	}

	@Test
	public void listShowsCurrentRecentHotThenAllCitiesByLetter() {
		SelectActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.list_city);
		// Row 0 is the current city, row 1 the recent cities (上海市, then 北京市), and row 2 the hot
		// cities from the city_plug_hot_city array.
		assertEquals("北京市", text(list.getChildAt(0), R.id.lng_city));
		ViewGroup recent = (ViewGroup) list.getChildAt(1).findViewById(R.id.gridview_history_city);
		assertEquals("上海市", ((TextView) recent.getChildAt(0)).getText());
		assertEquals("北京市", ((TextView) recent.getChildAt(1)).getText());
		ViewGroup hot = (ViewGroup) list.getChildAt(2).findViewById(R.id.gridview_history_city);
		String[] hotNames = a.getResources().getStringArray(R.array.city_plug_hot_city);
		assertEquals(hotNames.length, hot.getChildCount());
		assertEquals(hotNames[2], ((TextView) hot.getChildAt(2)).getText());

		// rows 4.. : the 106 cities of the bundled region table, sorted by first letter, a heading at each new letter
		ListAdapter adapter = list.getAdapter();
		assertEquals(4 + 106, adapter.getCount());
		String previous = "";
		int headings = 0;
		// Each row's initial must not sort below the previous one, and its heading shows exactly
		// when the initial changes; the first city always gets a heading because previous starts
		// empty.
		for (int p = 4; p < adapter.getCount(); p++) {
			View row = adapter.getView(p, null, list);
			String letter = Utils.getHeadChar(text(row, R.id.tv_name));
			assertTrue(letter.compareTo(previous) >= 0);
			boolean heading = row.findViewById(R.id.tv_alpha).getVisibility() == View.VISIBLE;
			assertEquals(!letter.equals(previous), heading);
			if (heading) {
				assertEquals(letter, text(row, R.id.tv_alpha));
				headings++;
			}
			previous = letter;
		}
		assertEquals(22, headings);
	}

	@Test
	public void letterBarJumpsAndShowsTheLetter() {
		SelectActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.list_city);
		View bar = a.findViewById(R.id.view_letter);
		// "N" is the 18th of the 30 cells (定位 最近 热门 全部 A..Z)
		float y = bar.getHeight() * 17.5f / 30;
		// y is the middle of the 18th cell, 17.5 of 30 cell heights down the bar, so rounding
		// cannot land on a neighbouring letter.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Finds the first city row whose initial is N, searching after the 4 fixed rows; the jump
		// must have scrolled exactly that row to the top.
		int n = 4;
		while (!"N".equals(((City) list.getAdapter().getItem(n)).getFirstChar())) {
			n++;
		}
		assertEquals(n, list.getFirstVisiblePosition());
		TextView overlay = overlay(a);
		assertEquals("N", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay must hide on its own within 1100 ms of simulated main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	private static TextView overlay(Activity a) {
		// The letter overlay is found among the window manager's views, and the first TextView
		// there is taken.
		ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Activity.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof TextView) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no overlay");
	}

	@Test
	public void closedPickerTakesItsOverlayWindowAway() {
		// Built without CURRENT_CITY; after the close click and a full teardown, the overlay view
		// must be gone from the window manager.
		ActivityController<SelectActivity> picker = Robolectric.buildActivity(SelectActivity.class).setup();
		TextView overlay = overlay(picker.get());
		picker.get().findViewById(R.id.imv_close).performClick();
		picker.pause().stop().destroy();
		ShadowWindowManagerImpl wm = Shadow.extract(picker.get().getSystemService(Activity.WINDOW_SERVICE));
		assertFalse(wm.getViews().contains(overlay));
	}

	@Test
	public void searchByNameOrPinyinNoResultAndClear() {
		SelectActivity a = open();
		EditText box = (EditText) a.findViewById(R.id.c_edit_text);
		ListView found = (ListView) a.findViewById(R.id.list_search);
		View noResult = a.findViewById(R.id.tv_noresult);
		// Each setText runs the search at once: "州" matches several names by character, "xyz"
		// matches none and shows the no-result view, and empty text brings back the full list.
		box.setText("州");
		assertEquals(View.VISIBLE, found.getVisibility());
		assertTrue(found.getAdapter().getCount() > 5);
		box.setText("xyz");
		assertEquals(View.VISIBLE, noResult.getVisibility());
		box.setText("");
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_city).getVisibility());
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(View.GONE, noResult.getVisibility());
		// Pinyin "bei" must match 北京市 alone; the no-result view hides at once, but the result
		// count is checked only after idling.
		box.setText("bei");
		assertEquals(View.GONE, noResult.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, found.getAdapter().getCount());
		found.getChildAt(0).findViewById(R.id.tv_name).performClick();
		assertEquals("北京市", chosen(a).getCityName());
	}

	@Test
	public void rowGridCellAndCurrentCityReturnTheCityCloseReturnsZero() {
		SelectActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.list_city);
		// Scrolling row 10 to the top gives performItemClick a child view at index 0; the City at
		// adapter position 10 is the expected result.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		City row = (City) list.getAdapter().getItem(10);
		list.performItemClick(list.getChildAt(0), 10, 10);
		assertEquals(row.getCityName(), chosen(a).getCityName());

		a = open();
		list = (ListView) a.findViewById(R.id.list_city);
		ViewGroup hot = (ViewGroup) list.getChildAt(2).findViewById(R.id.gridview_history_city);
		// The fourth hot cell must return 深圳市 with region id 113, so the result carries the region
		// id and not just the name.
		hot.getChildAt(3).performClick();
		City city = chosen(a);
		assertEquals("深圳市", city.getCityName());
		assertEquals(113, city.getRegionId(), 0);

		a = open();
		((ListView) a.findViewById(R.id.list_city)).getChildAt(0).findViewById(R.id.lng_city).performClick();
		assertEquals("北京市", chosen(a).getCityName());

		a = open();
		a.findViewById(R.id.imv_close).performClick();
		assertTrue(a.isFinishing());
		// Close finishes with result code 0, RESULT_CANCELED, instead of RESULT_OK.
		assertEquals(0, shadowOf(a).getResultCode());
	}

	@Test
	public void mainActivityOpensThePickerShowsAndKeepsTheChosenCity() throws Exception {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = first.get();
		TextView tvCity = (TextView) main.findViewById(com.evlerio.zyb.R.id.tv_city);
		assertTrue(TestSupport.waitUntil(() -> "北京市".equals(tvCity.getText().toString())));
		tvCity.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectActivity.class.getName(), started.getComponent().getClassName());

		// The picker is started from the Intent MainActivity sent, so it receives MainActivity's
		// current city.
		SelectActivity pick = Robolectric.buildActivity(SelectActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) pick.findViewById(R.id.list_city);
		assertEquals("北京市", text(list.getChildAt(0), R.id.lng_city));
		((ViewGroup) list.getChildAt(1).findViewById(R.id.gridview_history_city)).getChildAt(0).performClick();
		// The picker's result is handed to MainActivity by hand, the way the framework would
		// deliver it.
		shadowOf(main).receiveResult(started, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("上海市", tvCity.getText().toString());
		// closing the picker changes nothing
		shadowOf(main).receiveResult(started, 0, null);
		assertEquals("上海市", tvCity.getText().toString());

		// kept: the next main screen shows the chosen city, also after its location fix
		first.pause().stop().destroy();
		// The first screen is fully destroyed before this one starts, so the choice must come from
		// storage that outlives an activity, not from fields of the old one.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市", ((TextView) again.findViewById(com.evlerio.zyb.R.id.tv_city)).getText().toString());
	}
}
