package com.evlerio.zyb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evlerio.stub.api.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the tests (and the launcher) do as the phone would: the API stand-in running, the
 * system's sticky connectivity broadcast, and waiting on the main looper for a reply.
 */
public class TestSupport {

	/** Starts the API stand-in (once). */
	public static void startServer() {
		ApiServer.start();
	}

	/** The sticky broadcast the system keeps for the network, heard by every NetBroadcastReceiver. */
	public static void sendConnectivity() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Runs the main looper (where the replies of the HTTP thread arrive) until the condition
	 * holds or timeoutMs pass; returns whether it holds.
	 */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
