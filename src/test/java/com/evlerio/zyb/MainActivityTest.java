/*
 * Checks MainActivity as a whole under Robolectric. It covers the five bottom tabs and the
 * fragment view each shows, the title-bar buttons that start the other screens, the stored
 * location fix, and the Dynamic tab's red dot. The red dot is driven by the isShow and
 * last_update_time values in the dynamic_file_name preferences. Tests that call the API start the
 * stub server and send a connectivity broadcast before building the activity.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlerio.plug.citylist.SelectActivity;
import com.evlerio.stub.api.ApiServer;
import com.evlerio.zyb.activity.AboutZybActivity;
import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.ModeSettingActivity;
import com.evlerio.zyb.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.kymjs.kjframe.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The tabs switch their fragments, and the title bar leads to every other screen. */
	@Test
	public void tabsAndTitleBarOpenEveryScreen() throws Exception {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabs and contents are index-aligned: contents[i] is a view that belongs only to tab i's
		// fragment.
		int[] tabs = { R.id.tv_tab_home, R.id.tv_tab_category, R.id.tv_tab_nearby, R.id.tv_tab_dynamic, R.id.tv_tab_me };
		// a view of each tab's fragment
		int[] contents = { R.id.viewPager_home_banner, R.id.ll_category_mechanism, R.id.tv_interest_pmt,
				R.id.lv_dynamic, R.id.rl_me };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(main.getMainLooper()).idle();
			// Only tabs visited so far have their views, so the inner loop stops at i. The current
			// tab's view must be shown and every earlier one hidden.
			for (int j = 0; j <= i; j++) {
				assertEquals(i == j, main.findViewById(contents[j]).isShown());
			}
			// The map button is visible on the third tab (index 2) and on no other.
			assertEquals(i == 2, main.findViewById(R.id.imv_map).getVisibility() == View.VISIBLE);
		}
		// These clicks run after the loop, while the last tab is selected.
		assertStarts(main, R.id.tv_mode_setting, ModeSettingActivity.class);
		assertStarts(main, R.id.tv_about, AboutZybActivity.class);
		assertStarts(main, R.id.tv_search, SearchActivity.class);
		assertStarts(main, R.id.tv_city, SelectActivity.class);
	}

	/** The location fix is kept for the Nearby tab and shown as the city. */
	@Test
	public void locationFixIsStored() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fix arrives asynchronously and lands in the static ZybApplication.locateCity.
		assertTrue(TestSupport.waitUntil(() -> ZybApplication.locateCity != null));
		assertEquals(ZybApplication.locateCity.getCityName(), ((TextView) main.findViewById(R.id.tv_city)).getText());
		// The fix is also cached in the activity_data_cache preferences under key_locate_city.
		assertNotNull(PreferenceHelper.readString(main, "activity_data_cache", "key_locate_city"));
	}

	/** The Dynamic tab's red dot: shown while the server has newer messages, gone once that tab has loaded them. */
	@Test
	public void redDotShowsUntilDynamicTabHasLoaded() throws Exception {
		TestSupport.startServer();
		ApiServer.reset();
		TestSupport.sendConnectivity();
		Context app = RuntimeEnvironment.getApplication();
		// as the splash leaves it when the server's newest message is later than the stored time
		PreferenceHelper.write(app, "dynamic_file_name", "last_update_time", "2025-06-20 09:00:00");
		// With isShow true, MainActivity shows the red dot as soon as it is set up.
		PreferenceHelper.write(app, "dynamic_file_name", "isShow", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View dot = main.findViewById(R.id.imv_dynamic_dot);
		assertTrue(dot.isShown());
		main.findViewById(R.id.tv_tab_dynamic).performClick();
		shadowOf(main.getMainLooper()).idle();
		// Sent again after the Dynamic fragment exists, so that fragment also receives a network
		// broadcast.
		TestSupport.sendConnectivity();
		// The wait ends when the Dynamic tab's load has written isShow back as false.
		assertTrue(TestSupport.waitUntil(() -> !PreferenceHelper.readBoolean(app, "dynamic_file_name", "isShow")));
		main.findViewById(R.id.tv_tab_home).performClick();
		// Back on Home the dot stays hidden, so the view was hidden as well as the flag cleared.
		assertFalse(dot.isShown());
	}

	/**
	 * Each call consumes the recorded start it checks, so the checks can run one after another on
	 * the same activity.
	 */
	private static void assertStarts(MainActivity main, int id, Class<?> activity) {
		main.findViewById(id).performClick();
		assertEquals(activity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
