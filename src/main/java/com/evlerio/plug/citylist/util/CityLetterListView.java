/*
 * Draws a vertical strip of thirty equal cells, four labels followed by A to Z, and turns touches
 * on it into letter callbacks. onTouchEvent maps the finger's y position to a cell index. report
 * stores that index in choose and calls the listener only when it changes. onDraw repaints the
 * strip with choose highlighted, and tints the background while showBkg is set. A gesture ends on
 * UP or CANCEL, which clears both fields; without a listener the strip still highlights.
 */
package com.evlerio.plug.citylist.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的索引条：先是"定位""最近""热门""全部"四项，再是 A 到 Z；
 * 按下或滑动时把手指下的索引报给 OnTouchingLetterChangedListener。
 */
public class CityLetterListView extends View {
	// 与 SelectActivity 的 indexGPS、indexHistory、indexHot、indexAll 一致
	private static final String[] LETTERS = { "定位", "最近", "热门", "全部", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static final int COLOR_NORMAL = Color.parseColor("#555555");
	private static final int COLOR_CHOSEN = Color.parseColor("#3399FF");
	private static final int COLOR_TOUCHED_BG = Color.parseColor("#30000000");

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前按住的索引，-1 表示没有
	private int choose = -1;
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public CityLetterListView(Context context) {
		super(context);
	}

	public CityLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(COLOR_TOUCHED_BG);
		}
		int width = getWidth();
		// Each label gets an equal slice of the height; in a 600 px tall view each of the 30 cells
		// is 20 px.
		float singleHeight = (float) getHeight() / LETTERS.length;
		// 字号不超过每格高度
		float textSize = Math.min(11 * getResources().getDisplayMetrics().scaledDensity, singleHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_NORMAL);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// 文字在格子里上下居中
			float y = singleHeight * i + (singleHeight + textSize) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
			// reset clears antialias, size, colour and bold, which is why all four are set again
			// at the top of every pass.
			paint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cell index from the touch y: y = 95 in a 600 px view gives 95 / 600 * 30 = 4.75, so cell
		// 4, "A". A finger dragged far enough above or below the view gives an index outside 0 to
		// 29, which report ignores.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			report(index);
			break;
		case MotionEvent.ACTION_MOVE:
			report(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Returning true keeps the MOVE, UP and CANCEL events of the gesture coming to this view.
		return true;
	}

	/**
	 * 手指移到新的一格时才回调一次
	 */
	private void report(int index) {
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Redraws even when the index is unchanged or out of range, so the tint switched on at
		// DOWN still shows.
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
