/*
 * Sends system broadcasts through the Robolectric application and checks the app's receivers. A
 * connectivity change sets ZybApplication.mNetWorkState and calls each handler in the static
 * NetBroadcastReceiver.mListeners. A finished download stores the file's path and starts the
 * installer. A package added, replaced or removed deletes the stored apk and its status. The last
 * two tests share the "download_file_name" preference file: the path is under "download_path_name"
 * and the status under "download_status".
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.evlerio.zyb.net.NetUtil;
import com.evlerio.zyb.receiver.NetBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Network change, download complete and package broadcasts, as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void networkChangeReachesEveryHandlerUntilRemoved() {
		// Emptied first, so the counts below come only from the two handlers added here.
		NetBroadcastReceiver.mListeners.clear();
		NetBroadcastReceiver receiver = new NetBroadcastReceiver();
		app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// calls[0] counts the first handler and calls[1] the second; an array lets the lambdas
		// increment them.
		int[] calls = new int[2];
		NetBroadcastReceiver.NetEventHandler first = () -> calls[0]++;
		NetBroadcastReceiver.mListeners.add(first);
		NetBroadcastReceiver.mListeners.add(() -> calls[1]++);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TestSupport.sendConnectivity();
		// The broadcast is delivered only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NetUtil.NETWORK_NONE, ZybApplication.mNetWorkState);
		// No active network gives NETWORK_NONE, and each handler ran once.
		assertArrayEquals(new int[] {1, 1}, calls);

		// With the first handler removed, the next broadcast only raises the second count, from
		// {1, 1} to {1, 2}.
		receiver.removeHandler(first);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		TestSupport.sendConnectivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NetUtil.NETWORK_MOBILE, ZybApplication.mNetWorkState);
		assertArrayEquals(new int[] {1, 2}, calls);
		// Emptied so these lambdas are not called by later tests in the same process.
		NetBroadcastReceiver.mListeners.clear();
	}

	@Test
	public void downloadCompleteStoresFileAndStartsInstaller() {
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/zyb.apk")));
		// The enqueued id is stored as text under download_status, and the broadcast below carries
		// the same id.
		PreferenceHelper.write(app, "download_file_name", "download_status", String.valueOf(id));

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		assertTrue(c.moveToFirst());
		// The file that DownloadManager reports for this id must be the path the receiver stored.
		String file = c.getString(c.getColumnIndex("local_filename"));
		assertEquals(file, PreferenceHelper.readString(app, "download_file_name", "download_path_name"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at that same file.
		assertEquals(Uri.fromFile(new File(file)), install.getData());
	}

	@Test
	public void packageChangesDeleteTheDownloadedApk() throws Exception {
		// Each action is checked in turn, each with a fresh temporary apk.
		for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED,
				Intent.ACTION_PACKAGE_REMOVED}) {
			File apk = File.createTempFile("zyb_", ".apk", app.getCacheDir());
			PreferenceHelper.write(app, "download_file_name", "download_path_name", apk.getPath());
			// Any status that is not null; the assertNull below then shows that the receiver
			// removed it.
			PreferenceHelper.write(app, "download_file_name", "download_status", "7");

			// Robolectric registers manifest receivers by their actions only (no package: data).
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();

			// The action is the assertion message, so a failure names the broadcast that caused
			// it.
			assertFalse(action, apk.exists());
			assertNull(action, PreferenceHelper.readString(app, "download_file_name", "download_status"));
		}
	}
}
