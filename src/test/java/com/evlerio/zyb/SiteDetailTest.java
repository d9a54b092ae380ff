package com.evlerio.zyb;

import static com.evlerio.zyb.NearbyTest.text;
import static com.evlerio.zyb.NearbyTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.evlerio.zyb.activity.*;
import com.evlerio.zyb.bdmap.*;
import com.evlerio.zyb.bean.*;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** A site's detail: what it shows, call, web view, and the navigation with its checks. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailTest {

	@Before
	public void setUp() {
		// Opens the Nearby tab, so it needs the same setup as NearbyTest.
		NearbyTest.start();
	}

	/** Clicks the view; returns the screen (or the action) it starts, if any. */
	private static Intent click(SiteDetailActivity detail, int id) {
		detail.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(detail).getNextStartedActivity();
	}

	private static int stars(SiteDetailActivity detail) {
		return ((ViewGroup) detail.findViewById(R.id.ll_site_detail_star)).getChildCount();
	}

	@Test
	public void showsTheSiteAndItsActions() throws Exception {
		// Storage is mounted before the screen is built, or the navigation engine is not started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the nearest site, tapped on the Nearby tab
		MainActivity main = NearbyTest.openNearby(true);
		NearbyTest.list(main).performItemClick(null, 1, 1);
		SiteDetailActivity detail = Robolectric.buildActivity(SiteDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("东华门派出所", text(detail, R.id.tv_site_detail_name));
		assertEquals("公安司法", text(detail, R.id.tv_site_detail_category));
		assertEquals("010-65100274", text(detail, R.id.tv_site_detail_phone));
		assertEquals("北京市东城区东华门大街18号", text(detail, R.id.tv_site_detail_address));
		assertEquals(4, stars(detail));
		// the logo: the image server's 64 x 64 picture
		ImageView logo = (ImageView) detail.findViewById(R.id.iv_site_detail_logo);
		waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);

		Intent call = click(detail, R.id.iv_site_detail_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65100274", call.getDataString());
		// the logo, the row with the name, and the website button open the site's page
		for (int id : new int[] { R.id.iv_site_detail_logo, R.id.rl_site_detail_logo, R.id.tv_site_detail_webset }) {
			Intent web = click(detail, id);
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("东华门派出所", web.getStringExtra("title"));
		}

		// navigation from the fix: the engine refused its key, so it plans no route
		assertNull(click(detail, R.id.btn_site_detail_gps));
		assertEquals("无法打开导航页面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigationChecksEachStep() throws Exception {
		// No coordinates and no star value, and an empty phone.
		Site site = new Gson().fromJson("{\"id\":\"99\",\"name\":\"无坐标站点\",\"phone\":\"\"}", Site.class);
		Intent intent = new Intent().putExtra("site", site);
		// no storage: the navigation engine is not started
		SiteDetailActivity detail = Robolectric.buildActivity(SiteDetailActivity.class, intent).setup().get();
		// no star value still shows one star; no phone, no call button
		assertEquals(1, stars(detail));
		assertFalse(detail.findViewById(R.id.iv_site_detail_call).isShown());
		assertNull(click(detail, R.id.btn_site_detail_gps));
		assertEquals("导航引擎尚未初始化，请稍后再试", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The engine starts only when the screen is set up, so the screen is built again now that
		// storage is mounted.
		detail = Robolectric.buildActivity(SiteDetailActivity.class, intent).setup().get();
		LocateCity fix = new Gson().fromJson("{\"cityName\":\"北京市\",\"longitude\":116.404,\"latitude\":39.915}", LocateCity.class);
		// no auth result yet; no fix; a fix without coordinates; a site without them
		LocateCity[] cities = { fix, null, new LocateCity(), fix };
		String[] toasts = { "导航引擎授权失败", "获取当前位置失败", "暂无当前位置的坐标信息", "该站点暂无坐标信息" };
		for (int i = 0; i < toasts.length; i++) {
			// Each case fixes the one before it: case 0 fails auth; from case 1 auth succeeds, so
			// case 3, with auth and a full fix, leaves only the site's missing coordinates.
			ZybApplication.isAuthSuccess = i > 0;
			ZybApplication.locateCity = cities[i];
			assertNull(click(detail, R.id.btn_site_detail_gps));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}

		// Same state as the last case, but offline gives the no-network dialog instead, so being
		// offline is reported ahead of the site's missing coordinates.
		NearbyTest.setOnline(false);
		assertNull(click(detail, R.id.btn_site_detail_gps));
		assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("share_no_network"));
	}
}
