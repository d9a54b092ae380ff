/*
 * Checks the app's own widgets and dialog fragments inside Host, a minimal BaseActivity whose root
 * is a vertical LinearLayout and which logs every dialog callback into heard. Dialog tests show a
 * fragment by tag and flush the main looper through shown() so that commits and dismissals take
 * effect. They then click view ids and compare heard with the expected "kind tag" strings. Touch
 * tests lay a view out at 400 by 80 and send an ACTION_UP at a chosen x to hit or miss the right
 * compound drawable. Text-watcher tests insert characters one at a time at the caret, as a
 * keyboard would.
 */
package com.evlerio.zyb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.zyb.view.AddEditText;
import com.evlerio.zyb.view.BadgerView;
import com.evlerio.zyb.view.ClearEditText;
import com.evlerio.zyb.view.ComponentInputBox;
import com.evlerio.zyb.view.CustomEditText;
import com.evlerio.zyb.view.ISingleChoiceListDialogListener;
import com.evlerio.zyb.view.SingleChoiceListDialogFragment;
import com.evlerio.zyb.view.textwatcher.BankCardTextWatcher;
import com.evlerio.zyb.view.textwatcher.PhoneTextWatcher;
import com.evlerio.zyb.view.textwatcher.TextListenerWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app's own views and dialogs, hosted in a plain BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/** A screen of the app's base kind that records what its dialogs tell it. */
	public static class Host extends BaseActivity implements ISingleChoiceListDialogListener {
		/**
		 * Callbacks append in call order, so a single list comparison checks both which callbacks
		 * fired and in what order.
		 */
		final List<String> heard = new ArrayList<>();
		/**
		 * Set in setRootView; tests add their views here so that they are attached and can take
		 * focus.
		 */
		LinearLayout root;

		@Override
		public void setRootView() {
			root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			setContentView(root);
		}

		@Override
		public void onPositiveButtonClicked(String tag, int requestCode) {
			heard.add("positive " + tag);
		}

		@Override
		public void onNegativeButtonClicked(String tag, int requestCode) {
			heard.add("negative " + tag);
		}

		@Override
		public void onCancelled(String tag, int requestCode) {
			heard.add("cancelled " + tag);
		}

		@Override
		public void onSingleChoiceListItemClicked(String tag, int requestCode, int index) {
			// index is the clicked position in the item list.
			heard.add("choice " + tag + " " + index);
		}
	}

	private Host host;

	@Before
	public void setUp() {
		// setup() runs the lifecycle to resumed, so dialogs can be shown on host straight away.
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	private DialogFragment shown(String tag) {
		// Showing and dismissing a dialog fragment are posted, so without this idle a just-shown
		// dialog would not be found yet and a dismissed one would still be there.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void simpleDialogButtonsReachTheActivityWithTheTag() {
		// Three dialogs and three outcomes: button1 reports positive, button2 reports negative,
		// and cancel() on the Dialog reports cancelled, each with its own tag.
		host.createSimpleDialog("删除", "确定删除吗？", "tag_a");
		DialogFragment dlg = shown("tag_a");
		assertEquals("确定删除吗？", ((TextView) dlg.getDialog().findViewById(R.id.tv_custom_alert_message)).getText());
		dlg.getDialog().findViewById(R.id.button1).performClick();
		assertNull(shown("tag_a"));

		host.createSimpleDialog("删除", "确定删除吗？", "tag_b");
		shown("tag_b").getDialog().findViewById(R.id.button2).performClick();
		assertNull(shown("tag_b"));

		host.createSimpleDialog("更新", "有新版本", "tag_c", "下载", "退出");
		shown("tag_c").getDialog().cancel();
		// The cancel callback is posted, hence this extra idle before heard is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("positive tag_a", "negative tag_b", "cancelled tag_c"), host.heard);
	}

	@Test
	public void singleChoiceReportsTheIndexAndCloses() {
		SingleChoiceListDialogFragment.createBuilder(host, host.getSupportFragmentManager())
				.setTitle("类型").setSingleChoiceItems(new String[] {"机构", "企业", "商户"}, 0)
				.setTag("tag_type").showAllowingStateLoss();
		ListView list = shown("tag_type").getDialog().findViewById(R.id.lv_custom_alert_items);
		assertEquals(3, list.getCount());
		// Position 2 is 商户; the dialog reports index 2 to the host and dismisses itself.
		list.performItemClick(null, 2, 2);
		assertNull(shown("tag_type"));
		assertEquals(List.of("choice tag_type 2"), host.heard);
	}

	private static void release(View v, float x) {
		// The layout gives the drawable hit tests real bounds. Only an ACTION_UP at x and
		// mid-height (40) is sent with no DOWN before it, so the views under test must act on the
		// release alone.
		v.layout(0, 0, 400, 80);
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 40, 0));
	}

	@Test
	public void clearIconAndInputBoxUnderline() {
		ComponentInputBox box = new ComponentInputBox(host);
		host.root.addView(box);
		EditText other = new EditText(host);
		host.root.addView(other);
		ClearEditText et = box.findViewById(R.id.input_box_edit_text);
		View line = box.findViewById(R.id.input_box_under_line);

		// setText trims, so the two spaces on each side are dropped.
		box.setText("  和平区  ");
		assertEquals("和平区", box.getText());
		// Even with text, there is no clear icon before focus; getFocus shows the icon and turns
		// the underline to its focused color.
		assertNull(et.getCompoundDrawables()[2]);
		box.getFocus();
		assertEquals(0xFF1E88E5, ((GradientDrawable) line.getBackground()).getColor().getDefaultColor());
		assertNotNull(et.getCompoundDrawables()[2]);

		// x 10 is far from the right edge, so the text stays; x two pixels inside the right
		// padding hits the clear icon and empties the field.
		release(et, 10);
		assertEquals("和平区", box.getText());
		release(et, 400 - et.getPaddingRight() - 2);
		assertEquals("", box.getText());

		// Moving focus to another field puts the underline back to its unfocused color.
		other.requestFocus();
		assertEquals(0xFFCCCCCC, ((GradientDrawable) line.getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void addEditTextCallsListenerOverRightDrawable() {
		AddEditText et = new AddEditText(host);
		// The clear drawable only gives something with bounds on the right: x 398 lies inside it
		// and x 10 does not, so the listener counts once.
		et.setCompoundDrawablesWithIntrinsicBounds(null, null, host.getResources().getDrawable(R.drawable.city_plug_ic_clear), null);
		int[] adds = new int[1];
		et.setOnAddListener(() -> adds[0]++);
		release(et, 10);
		assertEquals(0, adds[0]);
		release(et, 398);
		assertEquals(1, adds[0]);
	}

	private static void type(CustomEditText et, String chars) {
		// Each character is inserted at getSelectionEnd, so the watchers run once per keystroke
		// and may move the caret between inserts.
		for (char c : chars.toCharArray()) {
			et.getText().insert(et.getSelectionEnd(), String.valueOf(c));
		}
	}

	@Test
	public void textWatchersFormatAndTell() {
		CustomEditText phone = new CustomEditText(host, null);
		phone.addTextChangedListener(new PhoneTextWatcher(phone));
		// Eleven digits are grouped 3-4-4, so "13812345678" becomes "138 1234 5678", 13 characters
		// with the caret at the end.
		type(phone, "13812345678");
		assertEquals("138 1234 5678", phone.getText().toString());
		assertEquals(13, phone.getSelectionEnd());

		CustomEditText card = new CustomEditText(host, null);
		card.addTextChangedListener(new BankCardTextWatcher(card));
		int[] told = new int[1];
		card.addTextChangedListener(new TextListenerWatcher(card, () -> told[0]++));
		// Eight digits are grouped by four into "1234 5678"; the listener runs at least once per
		// insert, and the formatting can add more changes, hence >= 8.
		type(card, "12345678");
		assertEquals("1234 5678", card.getText().toString());
		assertTrue(told[0] >= 8);

		// a digit typed inside a number leaves a caret, not the rest of the number selected
		card.setSelection(1);
		// Caret after "1" in "1234 5678": inserting 9 gives the digits 192345678, regrouped by
		// four as "1923 4567 8".
		type(card, "9");
		assertEquals("1923 4567 8", card.getText().toString());
		assertEquals(card.getSelectionStart(), card.getSelectionEnd());
		phone.setText("138 1234");
		phone.setSelection(1);
		// In "138 1234" with the caret at 1, inserting 9 gives the digits 19381234, regrouped
		// 3-4-rest as "193 8123 4".
		type(phone, "9");
		assertEquals("193 8123 4", phone.getText().toString());
		assertEquals(phone.getSelectionStart(), phone.getSelectionEnd());
	}

	@Test
	public void badgeShowsAndHidesAndToastShowsText() {
		TextView target = new TextView(host);
		host.root.addView(target);
		// The badge shares the target's parent and starts GONE until show() is called.
		BadgerView badge = new BadgerView(host, target);
		badge.setText("新");
		assertSame(target.getParent(), badge.getParent());
		assertEquals(View.GONE, badge.getVisibility());
		badge.show();
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.hide();
		assertEquals(View.GONE, badge.getVisibility());

		// showToast goes through Toast, so ShadowToast records its text.
		host.showToast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}
}
