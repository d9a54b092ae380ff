/*
 * Robolectric tests reach the About screen the way a user does: splash, then MainActivity, then
 * the Me tab, then the about row. Each activity is built from the intent that the previous one
 * started. ApiServer is reset before and after each test, so the update info that one test sets
 * with setUpdateInfo cannot reach another test or a later class. The checks cover the version
 * labels and the "new" badge, the "tag_update" dialog and the DownloadManager request it queues,
 * and the download id stored in the "download_file_name" preferences. They also cover the
 * newest-version toast and the call intent for the contact row.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.stub.api.ApiServer;
import com.evlerio.zyb.activity.AboutZybActivity;
import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.SplashActivity;
import com.evlerio.zyb.view.BadgerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About, opened from the Me tab: version, the "new" badge, version update and contact. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		ApiServer.reset();
		// Connectivity is broadcast before any activity is built, so the screens opened later
		// start with a network.
		TestSupport.sendConnectivity();
	}

	/** Later test classes find the stand-in's own update info again. */
	@After
	public void tearDown() {
		ApiServer.reset();
	}

	/** Launcher to MainActivity, Me tab, "about". */
	private static AboutZybActivity openAbout() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// SplashActivity finishes on its own. The test polls until it does, so that its next
		// started intent is the launch of MainActivity.
		assertTrue(TestSupport.waitUntil(splash::isFinishing));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// The about row belongs to the Me tab, so the tab is clicked first.
		main.findViewById(R.id.tv_tab_me).performClick();
		main.findViewById(R.id.tv_about).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutZybActivity.class.getName(), next.getComponent().getClassName());
		// The About screen is built from the intent the about row started, not from a fresh
		// intent.
		return Robolectric.buildActivity(AboutZybActivity.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The badge BadgerView puts beside view_badger, if shown. */
	private static boolean badgeShown(Activity a) {
		// BadgerView adds its badge as a sibling of view_badger, so the search runs over
		// view_badger's parent.
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.view_badger).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			View v = frame.getChildAt(i);
			if (v instanceof BadgerView && v.getVisibility() == View.VISIBLE) {
				// Only the first visible BadgerView decides the result. A visible badge whose text
				// is anything other than "new" counts as not shown.
				return "new".equals(((TextView) v).getText().toString());
			}
		}
		// No visible BadgerView among the siblings.
		return false;
	}

	@Test
	public void aboutOffersTheNewerVersionAndDownloadsIt() throws Exception {
		AboutZybActivity a = openAbout();
		assertEquals("1.0.0", text(a, R.id.tv_about_zyb_version));
		// With ApiServer reset, the server offers 1.1.0 against the running 1.0.0, so the newer
		// number and the badge appear.
		assertEquals("1.1.0", text(a, R.id.tv_version_number));
		assertTrue(badgeShown(a));

		a.findViewById(R.id.ll_version_update).performClick();
		// The update dialog appears only after the server replies, so the test polls for its
		// message.
		assertTrue(TestSupport.waitUntil(() -> StartTest.dialogMessage(a, "tag_update") != null));
		assertEquals(a.getString(R.string.pmt_select_update), StartTest.dialogMessage(a, "tag_update"));
		StartTest.clickDialog(a, "tag_update", R.id.button1);
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// Confirming the dialog queues exactly one download.
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The download id is stored as a string. It is parsed back to a long to find that request,
		// whose URI must be the download link from the update info.
		String id = PreferenceHelper.readString(a, "download_file_name", "download_status");
		assertEquals(ZybApplication.updateInfo.getDownload(),
				shadowOf(shadowOf(dm).getRequest(Long.parseLong(id))).getUri().toString());
		// Once the download is queued, the update row must be disabled.
		assertFalse(a.findViewById(R.id.ll_version_update).isEnabled());

		a.findViewById(R.id.ll_contact_custom).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The contact row dials directly with ACTION_CALL, using a tel: URI built from
		// custom_phone.
		assertEquals("tel:" + a.getString(R.string.custom_phone), call.getDataString());
	}

	@Test
	public void aStoredDownloadThatIsGoneOrInstalledAsksTheServerAgain() throws Exception {
		AboutZybActivity a = openAbout();
		a.findViewById(R.id.ll_version_update).performClick();
		assertTrue(TestSupport.waitUntil(() -> StartTest.dialogMessage(a, "tag_update") != null));
		StartTest.clickDialog(a, "tag_update", R.id.button1);
		// This id is the stored download that the rest of the test makes stale in two ways.
		String id = PreferenceHelper.readString(a, "download_file_name", "download_status");

		// removed from the system's downloads: the update is offered again
		((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).remove(Long.parseLong(id));
		// The fresh About screen finds the stored id, but DownloadManager no longer has that
		// download, so tapping update asks the server again and the dialog reappears.
		AboutZybActivity b = openAbout();
		b.findViewById(R.id.ll_version_update).performClick();
		assertTrue(TestSupport.waitUntil(() -> StartTest.dialogMessage(b, "tag_update") != null));
		StartTest.clickDialog(b, "tag_update", R.id.button1);

		// that version installed (the server's newest is the running one): nothing more to install
		ApiServer.setUpdateInfo("1.0.0", "0");
		// The server now reports the running version, so the stored download is for a version that
		// is already installed.
		AboutZybActivity c = openAbout();
		c.findViewById(R.id.ll_version_update).performClick();
		assertTrue(TestSupport.waitUntil(
				() -> c.getString(R.string.is_newest_version).equals(ShadowToast.getTextOfLatestToast())));
		// readString returns null here, which means the stored download id has been cleared.
		assertNull(PreferenceHelper.readString(c, "download_file_name", "download_status"));
	}

	@Test
	public void sameVersionIsTheNewest() throws Exception {
		ApiServer.setUpdateInfo("1.0.0", "0");
		// The server's newest version equals the running one (1.0.0), so neither the badge nor a
		// version number is shown.
		AboutZybActivity a = openAbout();
		assertFalse(badgeShown(a));
		assertEquals("", text(a, R.id.tv_version_number));
		a.findViewById(R.id.ll_version_update).performClick();
		assertTrue(TestSupport.waitUntil(
				() -> a.getString(R.string.is_newest_version).equals(ShadowToast.getTextOfLatestToast())));
		// Only the toast appears; no "tag_update" dialog is added.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("tag_update"));
	}
}
