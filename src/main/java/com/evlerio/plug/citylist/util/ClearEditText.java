/*
 * An EditText whose right compound drawable acts as a clear button. init picks the icon, starts
 * with it hidden and registers the view as its own focus and text listener. onFocusChange and
 * onTextChanged then show the icon only while the field has focus and holds text, and onTouchEvent
 * clears the text when a touch is released over it. mHasFocus carries the focus state from the
 * focus callback to the text callback.
 */
package com.evlerio.plug.citylist.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evlerio.plug.citylist.R;

/**
 * 带删除按钮的输入框：有文字且有焦点时右侧显示删除图标，点图标清空文字。
 * 图标取 drawableRight，没有时用 city_plug_ic_clear。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	// 右侧删除图标
	protected Drawable mClearDrawable;
	// 是否有焦点
	protected boolean mHasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 沿用系统输入框的样式
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right drawable, so an icon set in the layout is
		// used before the built-in one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.city_plug_ic_clear);
		}
		// setCompoundDrawables draws a drawable only within its bounds, so they are set once here
		// to the icon's own size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * 抬起的位置落在删除图标上（右内边距以内、图标宽度之间）时清空文字
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking that the right drawable is present keeps taps in that area from clearing text
		// while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 获得焦点且有文字时显示删除图标，失去焦点时隐藏；子类覆盖时要先调用父类。
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mHasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 显示或隐藏删除图标（放在 drawableRight 的位置，其余三个图标不变）
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (mHasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
