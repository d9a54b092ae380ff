package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evlerio.zyb.activity.CodeScanResultActivity;
import com.evlerio.zyb.activity.CountyListDlgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The county list dialog and the code-scan result screen, both opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class CountyScanTest {

	private static <T extends Activity> T open(Class<T> screen, String result) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (result != null) {
			intent.putExtra("result", result);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void countyDialogOpens() {
		CountyListDlgActivity a = open(CountyListDlgActivity.class, null);
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.lv_county).isShown());
	}

	@Test
	public void scanResultShowsTheResultAndBackCloses() {
		CodeScanResultActivity a = open(CodeScanResultActivity.class, "http://127.0.0.1/x");
		assertEquals("扫描结果", ((TextView) a.findViewById(R.id.tv_sub_title)).getText().toString());
		assertEquals("扫描结果：http://127.0.0.1/x", ((TextView) a.findViewById(R.id.tv_code_scan_ressult)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.rl_operetion).getVisibility());
		a.findViewById(R.id.rl_back).performClick();
		assertTrue(a.isFinishing());

		// no result: nothing after the label, not even the label
		a = open(CodeScanResultActivity.class, null);
		assertEquals("", ((TextView) a.findViewById(R.id.tv_code_scan_ressult)).getText().toString());
	}
}
