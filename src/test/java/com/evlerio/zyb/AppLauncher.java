package com.evlerio.zyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under its host, as a phone would: the API stand-in, the system's sticky
 * connectivity broadcast, SplashActivity, then the MainActivity it opens; prints what each screen
 * shows. Not a test (no "Test" in its name): run it with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print("SplashActivity", splash);
		final Intent[] next = new Intent[1];
		// The array lets the lambda store the intent, and peek leaves it queued. If waitUntil
		// times out, next[0] stays null and the check below reports it.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null);
		if (next[0] == null || !MainActivity.class.getName().equals(next[0].getComponent().getClassName())) {
			System.out.println("SplashActivity stayed: " + next[0]);
			return;
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// This lets MainActivity's own requests answer before its screen is printed.
		TestSupport.waitForReplies();
		print("MainActivity", main);
		int[] tabs = { R.id.tv_tab_category, R.id.tv_tab_nearby, R.id.tv_tab_dynamic, R.id.tv_tab_me };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			// Idling runs the fragment change the click posted, so the tab's receiver is
			// registered before the broadcast is sent again.
			shadowOf(main.getMainLooper()).idle();
			// a phone hands the sticky connectivity broadcast to the new tab's receiver after it
			// has registered; Robolectric does so inside registerReceiver, so it is sent again
			TestSupport.sendConnectivity();
			TestSupport.waitForReplies(); // the tab's data
			print("MainActivity, tab " + ((TextView) main.findViewById(tab)).getText(), main);
		}
	}

	private static void print(String title, Activity activity) {
		System.out.println("==== " + title + " ====");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView prints nothing, but its children, if any, are still walked.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewPager) {
			// A ViewPager's child count is the pages made so far, not its adapter's count.
			System.out.println(indent + "[ViewPager: " + ((ViewGroup) view).getChildCount() + " pages made]");
		} else if (view instanceof AdapterView) {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + ": "
					+ ((AdapterView<?>) view).getCount() + " items]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
