/*
 * Tests SearchActivity: the hot keys loaded from the server, the search type popup, the three ways
 * to start a search, and the stored history. The screen a search starts is read from the shadow's
 * next started activity as "KEY TYPE", and each new SearchActivity is built once its background
 * history read has finished. History is kept across new instances, so the second test rebuilds the
 * screen to read what was saved. tearDown destroys the results screen that the first test opens.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.MicroSiteListActivity;
import com.evlerio.zyb.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Search: hot keys, the type popup, the three ways to search, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Set only by the first test, and destroyed in tearDown.
	 */
	private ActivityController<MicroSiteListActivity> results;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		// Cleared so the hot keys checked in the first test are the ones loaded in this run.
		ZybApplication.keys = null;
	}

	@After
	public void tearDown() {
		if (results != null) {
			results.pause().stop().destroy();
		}
	}

	private static SearchActivity start() throws Exception {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Without this the history list would still be empty when the test reads it.
		assertTrue(TestSupport.finishAsyncTasks()); // the history is read on a background task
		return s;
	}

	/** The KEY and TYPE of the results screen the search opened ("" when none). */
	private static String opened(SearchActivity s) {
		Intent i = shadowOf(s).getNextStartedActivity();
		// For example "银行 00"; each call consumes the started intent, so a second call returns ""
		// unless another screen was started.
		return i == null ? "" : i.getStringExtra("KEY") + " " + i.getStringExtra("TYPE");
	}

	private static String history(SearchActivity s) {
		ListView lv = (ListView) s.findViewById(R.id.lv_search_record);
		StringBuilder sb = new StringBuilder();
		// A hidden list reads as "", whatever its adapter holds.
		for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getCount(); i++) {
			// getView with no old view builds every row, including rows off screen.
			View row = lv.getAdapter().getView(i, null, lv); // with the footer
			// The footer row is itself a TextView ("清空搜索记录"); the other rows hold their key in
			// tv_search_record_key.
			sb.append(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_search_record_key)))
					.getText()).append(';');
		}
		return sb.toString();
	}

	private static void confirm(SearchActivity s, String tag) {
		// Idle so the dialog fragment is added, click its button1, then idle again so its action
		// runs.
		shadowOf(s.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag);
		dialog.getDialog().findViewById(R.id.button1).performClick();
		shadowOf(s.getMainLooper()).idle();
	}

	@Test
	public void hotKeysInPagesOfSixAndTheChosenTypeFindResults() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_search).performClick();
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The hot key area shows only after the keys have arrived.
		assertTrue(TestSupport.waitUntil(() -> s.findViewById(R.id.ll_hot_key).getVisibility() == View.VISIBLE));
		assertEquals(10, ZybApplication.keys.length);
		ViewPager pager = (ViewPager) s.findViewById(R.id.adv_pager);
		// 10 keys in pages of 6 make 2 pages: 6 on the first and 4 on the second.
		assertEquals(2, pager.getAdapter().getCount());
		GridView page = (GridView) pager.getChildAt(0);
		assertEquals(6, page.getChildCount());
		assertEquals(4, ((GridView) pager.getChildAt(1)).getAdapter().getCount());

		s.findViewById(R.id.tv_category).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pop_list);
		assertEquals("商户", types.getAdapter().getItem(3));
		// Position 3 of the type popup is 商户, and picking it relabels the type button.
		types.performItemClick(null, 3, 3);
		assertEquals("商户", ((TextView) s.findViewById(R.id.tv_category)).getText().toString());
		page.performItemClick(page.getChildAt(5), 5, 5);
		Intent search = shadowOf(s).getNextStartedActivity();
		// The sixth hot key, searched with type 商户, gives TYPE "03".
		assertEquals("超市 03", search.getStringExtra("KEY") + " " + search.getStringExtra("TYPE"));

		// Kept in the field so tearDown can destroy it.
		results = Robolectric.buildActivity(MicroSiteListActivity.class, search).setup();
		ListView rows = (ListView) results.get().findViewById(android.R.id.list);
		assertTrue(TestSupport.waitUntil(() -> rows.getChildCount() > 1));
		assertEquals(2, rows.getChildCount()); // the pull header and the one merchant
		assertEquals("便民生活超市", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_site_name)).getText());
	}

	@Test
	public void eachWayToSearchKeepsANewKeyOnceNewestFirst() throws Exception {
		SearchActivity s = start();
		EditText key = (EditText) s.findViewById(R.id.et_search_key);
		key.setText("银行");
		s.findViewById(R.id.imv_search).performClick();
		// With no type chosen, every search here carries TYPE "00".
		assertEquals("银行 00", opened(s));
		key.setText("学校");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("学校 00", opened(s));
		key.setText("医院");
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("医院 00", opened(s));
		// The enter key's down and up together started only one search.
		assertEquals("", opened(s)); // one press of enter, one search
		// 银行 again is not stored a second time, and the empty key stores nothing.
		key.setText("银行");
		s.findViewById(R.id.imv_search).performClick();
		key.setText("");
		s.findViewById(R.id.imv_search).performClick();

		// A new screen reads the saved history: 医院, 学校, 银行. The repeated 银行 kept its old place
		// rather than moving to the front.
		s = start();
		assertEquals("医院;学校;银行;清空搜索记录;", history(s));
		ListView lv = (ListView) s.findViewById(R.id.lv_search_record);
		lv.performItemClick(null, 1, 1);
		assertEquals("学校 00", opened(s));
		// A long press on position 0 asks to delete 医院; after the confirm it is gone.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm(s, "tag_delete_record");
		assertEquals("学校;银行;清空搜索记录;", history(s));
		// Position 2 is now the footer, which asks to clear every record.
		lv.performItemClick(null, 2, 2);
		confirm(s, "tag_clear_record");
		assertEquals("", history(s));
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_none_record).getVisibility());
		// A new screen also shows no history, so the clear reached the stored records.
		assertEquals("", history(start()));
	}
}
