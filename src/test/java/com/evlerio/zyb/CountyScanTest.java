/*
 * Robolectric tests build CountyListDlgActivity and CodeScanResultActivity directly from an
 * intent, with no screen before them. The county test writes a located city and then a chosen city
 * into the "activity_data_cache" preferences as Gson JSON. Each dialog built afterwards lists the
 * counties of whichever city is stored, and the chosen city takes precedence once it is written.
 * The scan test passes the scanned text in the "result" extra and checks the label, the hidden
 * operation row and closing through back.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.plug.citylist.bean.City;
import com.evlerio.zyb.activity.CodeScanResultActivity;
import com.evlerio.zyb.activity.CountyListDlgActivity;
import com.evlerio.zyb.bean.LocateCity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The county list dialog and the code-scan result screen, both opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class CountyScanTest {

	/**
	 * The "result" extra is added only when result is non-null, so a null result tests a missing
	 * extra rather than an empty one.
	 */
	private static <T extends Activity> T open(Class<T> screen, String result) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (result != null) {
			intent.putExtra("result", result);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Reads the adapter's items, not its child views, so rows outside the visible area are counted
	 * too. Each item must be a String.
	 */
	private static String[] rows(CountyListDlgActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_county);
		String[] names = new String[lv.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) lv.getItemAtPosition(i);
		}
		return names;
	}

	/** 全城, then the counties of the chosen city, else of the located one; a tap returns the county. */
	@Test
	public void countyListShowsTheCitysCountiesAndReturnsTheTapped() {
		Context app = RuntimeEnvironment.getApplication();
		Gson gson = new Gson();
		CountyListDlgActivity a = open(CountyListDlgActivity.class, null);
		// With no city stored in this test, only 全城 is listed.
		assertArrayEquals(new String[] { "全城" }, rows(a));

		// located as MainActivity.onReceiveLocation saves it, under the name the location service reports
		LocateCity located = new LocateCity();
		located.setCityName("北京市");
		// The located city is stored as LocateCity JSON under key_locate_city, and a newly built
		// dialog reads it.
		PreferenceHelper.write(app, "activity_data_cache", "key_locate_city", gson.toJson(located));
		assertArrayEquals(new String[] { "全城", "延庆区", "东城区", "西城区", "朝阳区", "丰台区", "海淀区" },
				rows(open(CountyListDlgActivity.class, null)));

		// The chosen city is stored as City JSON under key_choice_city. From then on its counties
		// are listed instead of the located city's.
		PreferenceHelper.write(app, "activity_data_cache", "key_choice_city", gson.toJson(new City(59, "上海市", "S")));
		a = open(CountyListDlgActivity.class, null);
		assertArrayEquals(new String[] { "全城", "黄浦区", "徐汇区", "浦东新区" }, rows(a));
		// nothing chosen yet: 全城 is highlighted
		ListView lv = (ListView) a.findViewById(R.id.lv_county);
		// The row is built straight from the adapter, so it does not depend on layout.
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals(app.getResources().getColor(R.color.emphasize_color),
				((ColorDrawable) first.findViewById(R.id.tv_county_name).getBackground()).getColor());
		// Position 3 is 浦东新区, because 全城 sits at position 0, followed by 黄浦区 at 1 and 徐汇区 at 2.
		lv.performItemClick(null, 3, 3);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The tapped county's name is returned under "COUNTY" with RESULT_OK, and the dialog
		// finishes.
		assertEquals("浦东新区", shadowOf(a).getResultIntent().getStringExtra("COUNTY"));
	}

	@Test
	public void scanResultShowsTheResultAndBackCloses() {
		CodeScanResultActivity a = open(CodeScanResultActivity.class, "http://127.0.0.1/x");
		assertEquals("扫描结果", ((TextView) a.findViewById(R.id.tv_sub_title)).getText().toString());
		assertEquals("扫描结果：http://127.0.0.1/x", ((TextView) a.findViewById(R.id.tv_code_scan_ressult)).getText().toString());
		// The operation row stays hidden when a result is shown.
		assertEquals(View.GONE, a.findViewById(R.id.rl_operetion).getVisibility());
		a.findViewById(R.id.rl_back).performClick();
		assertTrue(a.isFinishing());

		// no result: nothing after the label, not even the label
		a = open(CodeScanResultActivity.class, null);
		// Without the extra, the view is empty and does not even show the label.
		assertEquals("", ((TextView) a.findViewById(R.id.tv_code_scan_ressult)).getText().toString());
	}
}
