/*
 * Drives SplashActivity through Robolectric against the local ApiServer and checks each way a
 * start can end. A start can open MainActivity with the init data stored in static ZybApplication
 * fields and preferences, show the update dialog, show the no-network dialog, or report a server
 * failure by toast or error dialog. HTTP replies arrive from another thread, so each test builds a
 * fresh splash and then polls the main looper with TestSupport.waitUntil. setUp starts and resets
 * the server and sends the connectivity broadcast before any activity exists. tearDown resets the
 * server again so update info set in one test does not reach the next.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evlerio.stub.api.ApiServer;
import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.net.ServerSocket;

/** Start-up: SplashActivity loads getAppInitData, stores it and opens MainActivity, or shows why not. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Application context for preferences and system services that outlive any single splash built
	 * in a test.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		ApiServer.reset();
		// This sticky intent is already in place when the splash registers for connectivity; the
		// no-network test clears the active network and sends it again so the newer intent
		// replaces this one.
		TestSupport.sendConnectivity();
		app = RuntimeEnvironment.getApplication();
	}

	/** Later test classes find the stand-in's own update info again. */
	@After
	public void tearDown() {
		ApiServer.reset();
	}

	private SplashActivity splash() {
		// setup() runs the lifecycle to resumed and returns at once; the reply comes later, so
		// every caller polls before asserting.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** The text of the SimpleDialogFragment shown under tag, or null. */
	static String dialogMessage(FragmentActivity a, String tag) {
		// Looks only at fragments in the support fragment manager, so a plain Dialog such as the
		// update dialog is not found here and needs ShadowDialog instead.
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : ((TextView) f.getDialog().findViewById(R.id.tv_custom_alert_message)).getText().toString();
	}

	/**
	 * The fragment under tag must already be shown, because the lookup result is cast and used
	 * without a null check; button is a view id inside its dialog.
	 */
	static void clickDialog(FragmentActivity a, String tag, int button) {
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(button).performClick();
	}

	@Test
	public void startStoresInitDataAndOpensMain() throws Exception {
		// the stand-in offers 1.1.0 (newer than 1.0.0) as an optional update: start goes on
		SplashActivity a = splash();
		// isFinishing turns true once the splash has handed over; waitUntil gives false after
		// TestSupport.TIMEOUT_MS, so a stuck start fails the assert instead of hanging.
		assertTrue(TestSupport.waitUntil(a::isFinishing));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
		// These counts and names are what ApiServer returns after reset, read back from static
		// fields, so they show the result of the latest start in this process.
		assertEquals(3, ZybApplication.carrousels.size());
		assertEquals("东城区政务服务中心", ZybApplication.recGovSites.get(0).getName());
		assertEquals(4, ZybApplication.recEnterSites.size());
		assertEquals("1.1.0", ZybApplication.updateInfo.getLastVersion());
		assertEquals("医院", ZybApplication.keys[0]);
		// Nothing was stored before, so the server's time is written and isShow is raised.
		assertEquals("2025-06-20 09:00:00", PreferenceHelper.readString(a, "dynamic_file_name", "last_update_time"));
		assertTrue(PreferenceHelper.readBoolean(a, "dynamic_file_name", "isShow"));

		// a stored time that is not older is kept and the red dot not raised again
		PreferenceHelper.write(app, "dynamic_file_name", "last_update_time", "2025-06-21 00:00:00");
		// isShow is cleared first so that the assert below can tell whether the second start
		// raised it again.
		PreferenceHelper.write(app, "dynamic_file_name", "isShow", false);
		a = splash();
		assertTrue(TestSupport.waitUntil(a::isFinishing));
		// The stored time is later than the one the server sends, so the second start keeps it
		// unchanged.
		assertEquals("2025-06-21 00:00:00", PreferenceHelper.readString(a, "dynamic_file_name", "last_update_time"));
		assertFalse(PreferenceHelper.readBoolean(a, "dynamic_file_name", "isShow"));
	}

	@Test
	public void forcedUpdateShowsTheUpdateDialog() throws Exception {
		// Per the test's name, flag "1" makes the update forced; with it the splash neither
		// finishes nor starts another screen.
		ApiServer.setUpdateInfo("2.0.0", "1");
		// Mounted external storage and an installed downloads provider are prepared so that the
		// update click can reach DownloadManager, which the asserts below expect to hold one
		// request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloads);

		SplashActivity a = splash();
		// The update dialog is a plain Dialog, so it is found through ShadowDialog rather than by
		// fragment tag.
		assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// update: the buttons give way to the progress bar and the package is enqueued
		dialog.findViewById(R.id.btn_update_positive).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_update).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ll_udate_btn).getVisibility());
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The download id is stored as a string under download_status; it is parsed back to look
		// up the request and compare its URI with the current download address.
		String id = PreferenceHelper.readString(a, "download_file_name", "download_status");
		assertEquals(ZybApplication.updateInfo.getDownload(),
				shadowOf(shadowOf(dm).getRequest(Long.parseLong(id))).getUri().toString());

		// an earlier update's download still stored: this update's package is fetched instead
		long earlier = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/download/zyb_1.0.5.apk")));
		// A leftover id is stored, so the assert below only passes if the newly stored id points
		// to a request for the current package, not the earlier one.
		PreferenceHelper.write(app, "download_file_name", "download_status", String.valueOf(earlier));
		// Reset so that getLatestDialog can only return the dialog of the splash built next.
		ShadowDialog.reset();
		splash();
		assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_positive).performClick();
		id = PreferenceHelper.readString(app, "download_file_name", "download_status");
		assertEquals(ZybApplication.updateInfo.getDownload(),
				shadowOf(shadowOf(dm).getRequest(Long.parseLong(id))).getUri().toString());

		// cancel leaves the app
		ShadowDialog.reset();
		a = splash();
		assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_negative).performClick();
		// The negative button finishes the splash without starting any other screen.
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsTheNoNetworkDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network alone is not heard; the new sticky broadcast below carries
		// the change.
		shadowOf(cm).setActiveNetworkInfo(null);
		TestSupport.sendConnectivity();
		SplashActivity a = splash();
		// This dialog is a fragment, so it is found by tag, and the wait ends once its message can
		// be read.
		assertTrue(TestSupport.waitUntil(() -> dialogMessage(a, "tag_no_network") != null));
		assertEquals(app.getString(R.string.no_network), dialogMessage(a, "tag_no_network"));
		clickDialog(a, "tag_no_network", R.id.button1);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void serverFailuresShowTheirMessage() throws Exception {
		// unreachable: every connection goes through a proxy on a port where nothing listens
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// route replaces the process-wide default ProxySelector; the finally puts the saved one
		// back even if the wait fails, or later tests would still go to the dead port.
		ProxySelector saved = TestSupport.route(port);
		SplashActivity a;
		try {
			a = splashShown();
		} finally {
			ProxySelector.setDefault(saved);
		}
		assertEquals(app.getString(R.string.network_too_bad), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// another code: a server that answers every request with its own error; then an error page
		String[] reply = { "{\"code\":\"100009\",\"msg\":\"系统维护中\"}" };
		try (AutoCloseable server = TestSupport.answering(() -> reply[0])) {
			SplashActivity b = splashShown();
			// The dialog joins msg and code as msg(code): "系统维护中" with "100009" gives
			// "系统维护中(100009)".
			assertEquals("系统维护中(100009)", dialogMessage(b, "tag_app_init_data_fail"));
			clickDialog(b, "tag_app_init_data_fail", R.id.button1);
			assertTrue(b.isFinishing());
			assertNull(shadowOf(b).getNextStartedActivity());

			// A body that is not JSON ends in the pmt_date_syntax_ex toast instead of a dialog.
			reply[0] = "<html><body>502 Bad Gateway</body></html>";
			SplashActivity c = splashShown();
			assertEquals(app.getString(R.string.pmt_date_syntax_ex), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(c).getNextStartedActivity());
		}
	}

	/** Starts the splash, until it has answered. */
	private SplashActivity splashShown() throws Exception {
		SplashActivity a = splash();
		// Either outcome ends the wait: the splash finishing, or the init-failure dialog
		// appearing; a toast by itself does not.
		assertTrue(TestSupport.waitUntil(() -> a.isFinishing()
				|| dialogMessage(a, "tag_app_init_data_fail") != null));
		return a;
	}
}
