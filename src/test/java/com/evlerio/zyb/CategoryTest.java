/*
 * Robolectric tests open MainActivity directly, switch to the Category tab and read its group list
 * back as text. shown() scrolls the group ListView one group at a time so that each row exists as
 * a child view, and flattens it into "title: cell cell" lines. open() reuses shown() to tap a
 * cell, then builds MicroSiteListActivity from the intent the tap started and waits until the list
 * has sites or shows its empty text. The list's controller is kept so that tearDown can pause,
 * stop and destroy it.
 */
package com.evlerio.zyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.zyb.activity.MainActivity;
import com.evlerio.zyb.activity.MicroSiteListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The Category tab: groups and sub-categories from the bundled database, a sub-category's sites. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	private MainActivity main;
	/**
	 * Set only by open(). It stays null in tests that never open a list, and tearDown then skips
	 * it.
	 */
	private ActivityController<MicroSiteListActivity> list;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.sendConnectivity();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_category).performClick();
		// Runs the work posted by the tab switch before any test reads the list.
		shadowOf(main.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		if (list != null) {
			list.pause().stop().destroy();
		}
	}

	/**
	 * "title: cell cell ..." for each group, scrolled into sight in turn (a hidden title is left
	 * out); taps the cell named tap, if any.
	 */
	private String shown(String tap) {
		ListView groups = (ListView) main.findViewById(R.id.lv_category_detail);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groups.getCount(); i++) {
			// ListView keeps only visible rows as children, so item i is scrolled into view and
			// the looper is idled before its row is looked up.
			groups.setSelection(i);
			shadowOf(main.getMainLooper()).idle();
			// The child index is relative to the first visible row. For example, if the first
			// visible row is 2 and i is 3, the row is child 1.
			View row = groups.getChildAt(i - groups.getFirstVisiblePosition());
			TextView title = (TextView) row.findViewById(R.id.tv_item_caotegory_name);
			GridView grid = (GridView) row.findViewById(R.id.gv_item_coategory_item_name);
			// A hidden title adds nothing, so groups without a title give lines that start with a
			// space, as the merchant and company tabs do.
			sb.append(title.getVisibility() == View.VISIBLE ? title.getText() + ":" : "");
			for (int j = 0; j < grid.getChildCount(); j++) {
				// Each grid cell is a ViewGroup whose first child is the name's TextView.
				TextView cell = (TextView) ((ViewGroup) grid.getChildAt(j)).getChildAt(0);
				sb.append(' ').append(cell.getText());
				if (cell.getText().toString().equals(tap)) {
					// The walk goes on after the tap, so the returned text is still complete. With
					// a null tap, equals never matches and nothing is clicked.
					cell.performClick();
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Taps the sub-category of that name and opens the list it starts. */
	private MicroSiteListActivity open(String name) throws Exception {
		// shown() is called only so that it taps the cell; its text is not used.
		shown(name);
		list = Robolectric.buildActivity(MicroSiteListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MicroSiteListActivity a = list.get();
		// The list counts as loaded when it shows its empty text or has more than one child, that
		// is, the pull header plus at least one site.
		assertTrue(TestSupport.waitUntil(() -> a.findViewById(R.id.tv_data_empty).getVisibility() == View.VISIBLE
				|| ((ListView) a.findViewById(android.R.id.list)).getChildCount() > 1));
		return a;
	}

	@Test
	public void tabsShowTheirGroupsAndASubCategoryListsItsSites() throws Exception {
		// The government tab is shown by default, with four titled groups of four sub-categories
		// each.
		assertEquals("政府机关: 党政机关 公安司法 税务工商 社会保障\n教育机构: 高等院校 中小学校 幼儿园 培训机构\n"
				+ "医疗卫生: 综合医院 专科医院 社区卫生 疾控中心\n公共服务: 水电燃气 交通出行 邮政通信 文化场馆\n", shown(null));
		main.findViewById(R.id.tv_category_merchant).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(" 餐饮美食 购物超市 酒店住宿 休闲娱乐 生活服务 汽车服务\n", shown(null));
		main.findViewById(R.id.ll_category_company).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(" 制造业 信息技术 金融保险 房地产 物流运输 建筑工程\n", shown(null));

		MicroSiteListActivity sites = open("信息技术");
		assertEquals("信息技术", ((TextView) sites.findViewById(R.id.tv_sub_title)).getText().toString());
		ListView rows = (ListView) sites.findViewById(android.R.id.list);
		// Four children means the pull header plus three sites, so the sites are children 1 to 3.
		assertEquals(4, rows.getChildCount()); // the pull header and three sites
		assertEquals("云帆信息技术有限公司", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_site_name)).getText().toString());
		assertEquals("蓝桥网络科技有限公司", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_site_name)).getText().toString());
	}

	@Test
	public void aSubCategoryWithoutSitesSaysSo() throws Exception {
		MicroSiteListActivity sites = open("水电燃气");
		TextView empty = (TextView) sites.findViewById(R.id.tv_data_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("该分类下暂无站点", empty.getText().toString());
		// When the sub-category has no sites, the empty text replaces the list rather than
		// appearing alongside it.
		assertEquals(View.GONE, sites.findViewById(R.id.lv_micro_site_list).getVisibility());
	}
}
