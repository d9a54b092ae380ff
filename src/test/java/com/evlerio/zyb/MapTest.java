/*
 * Checks the map screen opened from the Nearby tab under Robolectric, reusing NearbyTest's setup
 * and its helper that opens Nearby. A test presses the Nearby map button, builds BdMapViewActivity
 * from the started intent and taps a child of the MapView to show its note. It then follows the
 * note's name to the site detail, or the note's path view into the navigation checks. Each test
 * sets the external storage state and ZybApplication.isAuthSuccess to reach one branch: storage
 * not mounted, auth not yet granted, no network, or an engine that plans no route.
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.evlerio.zyb.activity.*;
import com.evlerio.zyb.bdmap.*;
import com.evlerio.zyb.bean.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.List;

/** The map of the Nearby tab's sites: markers, their note, the site detail and the route. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() {
		NearbyTest.start();
	}

	/** The Nearby tab's map button, then the map it opens. */
	private static BdMapViewActivity openMap(MainActivity main) {
		// The recorded start must be BdMapViewActivity; building it from that intent passes on the
		// site list in its "SITES" extra.
		main.findViewById(R.id.imv_map).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BdMapViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BdMapViewActivity.class, intent).setup().get();
	}

	/** Taps the marker of the index-th site; returns its note's name and "path". */
	private static TextView[] tapMarker(BdMapViewActivity map, int index) {
		MapView mapView = (MapView) map.findViewById(R.id.bd_map_view);
		// Clicking a marker child shows its note, whose name and path views are then found through
		// the MapView.
		mapView.getChildAt(index).performClick();
		return new TextView[] { (TextView) mapView.findViewById(R.id.tv_site_name),
				(TextView) mapView.findViewById(R.id.tv_look_path) };
	}

	@Test
	public void markersNoteDetailAndRoute() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BdMapViewActivity map = openMap(NearbyTest.openNearby(true));
		MapView mapView = (MapView) map.findViewById(R.id.bd_map_view);
		Site site = (Site) ((List<?>) map.getIntent().getSerializableExtra("SITES")).get(1);
		// Ten child views at zoom 15, centred exactly on the point checked below; a delta of 0
		// demands equality.
		assertEquals(10, mapView.getChildCount());
		MapStatus status = mapView.getMap().getMapStatus();
		assertEquals(15, status.zoom, 0);
		assertEquals(39.915, status.target.latitude, 0);
		assertEquals(116.404, status.target.longitude, 0);

		// the second marker's note: its name opens that site's detail
		TextView[] note = tapMarker(map, 1);
		assertEquals(site.getName(), note[0].getText().toString());
		note[0].performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(site.getName(), ((Site) detail.getSerializableExtra("site")).getName());
		// Opening the detail leaves the map's child count at ten.
		assertEquals(10, mapView.getChildCount());

		// "path": the engine refused its key, so it plans no route and the navigation stays closed
		tapMarker(map, 1)[1].performClick();
		// Idling lets the route-planning outcome post its toast before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("无法打开导航页面", ShadowToast.getTextOfLatestToast());
		// Null means no navigation screen was started.
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void guidanceBehindRefusedKeyShowsNoRoute() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared first, so the check after setup shows that opening the detail screen set the
		// flag again.
		ZybApplication.isAuthSuccess = false;
		SiteDetailActivity detail = Robolectric.buildActivity(SiteDetailActivity.class,
				new Intent().putExtra("site", new Site())).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(ZybApplication.isAuthSuccess);
		// The start node uses BD09_MC coordinates at the same point the map centres on, and is
		// passed to GuideActivity in the "routePlanNode" extra.
		BNRoutePlanNode start = new BNRoutePlanNode(116.404, 39.915, "起点", null, BNRoutePlanNode.CoordinateType.BD09_MC);
		Intent guide = new Intent(detail, GuideActivity.class).putExtra("routePlanNode", start);
		GuideActivity navigation = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// The guide screen's content root holds its message as its first child.
		TextView guidance = (TextView) ((ViewGroup) navigation.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("没有规划的路线", guidance.getText().toString());
		// without its start node it closes
		assertTrue(Robolectric.buildActivity(GuideActivity.class).setup().get().isFinishing());
	}

	@Test
	public void pathChecksEngineAuthAndNetwork() throws Exception {
		MainActivity main = NearbyTest.openNearby(true);
		// no storage: the navigation engine is not started
		tapMarker(openMap(main), 0)[1].performClick();
		assertEquals("导航引擎尚未初始化，请稍后再试", ShadowToast.getTextOfLatestToast());

		// Mounted storage lets a freshly opened map start the engine, so later taps reach the auth
		// and network checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BdMapViewActivity map = openMap(main);
		// no auth result yet
		ZybApplication.isAuthSuccess = false;
		tapMarker(map, 0)[1].performClick();
		assertEquals("导航引擎授权失败", ShadowToast.getTextOfLatestToast());

		// With the network off, the path tap shows the share_no_network dialog instead of starting
		// navigation.
		NearbyTest.setOnline(false);
		tapMarker(map, 0)[1].performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(map.getSupportFragmentManager().findFragmentByTag("share_no_network"));
		assertNull(shadowOf(map).getNextStartedActivity());
	}
}
