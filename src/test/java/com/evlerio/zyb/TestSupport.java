package com.evlerio.zyb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.stub.api.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What the tests (and the launcher) do as the phone would: the API stand-in running, the
 * system's sticky connectivity broadcast, and waiting on the main looper for a reply.
 */
public class TestSupport {

	/** How long a wait may last: only a broken test runs into it, a busy machine does not. */
	public static final long TIMEOUT_MS = 20000;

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
	 * holds or TIMEOUT_MS pass; returns whether it holds.
	 */
	public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			// Runs what the HTTP thread posted to the main looper. Without it, replies never reach
			// the activity.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is checked after the condition, so a reply arriving during the last
			// sleep still counts.
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			// The short sleep gives background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until every request the app has sent (each on a "KJHttp" thread of the stand-in) is
	 * answered, then runs the replies on the main looper; returns whether they all came.
	 */
	public static boolean waitForReplies() throws InterruptedException {
		// No thread named "KJHttp" left means every request sent so far has its reply queued.
		boolean answered = waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "KJHttp".equals(t.getName())));
		shadowOf(Looper.getMainLooper()).idle();
		return answered;
	}

	/**
	 * Waits until the AsyncTasks started so far (AsyncTask.execute runs them one after another)
	 * have done their background work, then runs their results on the main looper.
	 */
	public static boolean finishAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so this latch opens only after the tasks queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		boolean finished = done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return finished;
	}

	/**
	 * Until closed, every request the app sends goes through a proxy here that answers it with
	 * the reply (an API answer) that reply gives at that time.
	 */
	public static AutoCloseable answering(Supplier<String> reply) throws IOException {
		// Port 0 takes any free port. The backlog of 0 leaves it to the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
			// The body's exact length is sent as Content-Length. A length of 0 would switch
			// HttpServer to chunked.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Every request goes to this server whatever its host. The "/" context catches every path.
		ProxySelector saved = route(server.getAddress().getPort());
		return () -> {
			// The old selector is set back before the server stops, so no request is routed to a
			// closed port.
			ProxySelector.setDefault(saved);
			server.stop(0);
		};
	}

	/** Sends every connection through an HTTP proxy on port; returns the selector to set back. */
	public static ProxySelector route(int port) {
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		return saved;
	}

	/** Some shown text view of v says s. */
	public static boolean shows(View v, String s) {
		// isShown needs the view and all its ancestors visible. contentEquals compares with the
		// text whatever its CharSequence type.
		if (v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}
}
