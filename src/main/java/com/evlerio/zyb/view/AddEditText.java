/*
 * Text field whose right compound drawable acts as a button: a touch that lifts over that drawable
 * calls the registered OnAddListener. Construction reads the right drawable set from attributes
 * and re-applies it with intrinsic bounds, and onTouchEvent then checks where the finger lifted.
 * The listener must be set before the user taps, and every touch still reaches normal EditText
 * handling.
 */
package com.evlerio.zyb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class AddEditText extends EditText {

    private Drawable right;

    private OnAddListener onAddListener;

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public AddEditText(Context context) {
        this(context, null);
    }

    public AddEditText(Context context, AttributeSet attrs) {
        // Defaults to the platform text view style, so the view looks like a plain EditText unless
        // the caller's attributes say otherwise.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AddEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidgets(attrs);
    }

    private void initWidgets(AttributeSet attrs) {
        try {
            //获取EditText的DrawableRight
            right = this.getCompoundDrawables()[2];
            // Re-setting the drawable with intrinsic bounds gives it a size, and
            // getCompoundPaddingRight then includes that size in the hit test.
            initDatas();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initDatas() {
        try {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    right, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int xUp = 0;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Only the lift point is checked, so a press that starts elsewhere but lifts
                    // on the drawable still counts. Example: width 400, right compound padding 60
                    // and lift at x 350 give 400 - 350 = 50 <= 60, so onAdd fires.
                    xUp = (int) event.getX();
                    //判断抬起点是否落在右侧图片区域内
                    boolean isInnerWidth = (getWidth() - xUp) <= getCompoundPaddingRight();
                    if (isInnerWidth) {
                        onAddListener.onAdd();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always passes the event on, so focus, cursor placement and the keyboard behave as usual
        // even after onAdd.
        return super.onTouchEvent(event);
    }

    public interface OnAddListener {
        void onAdd();
    }
}
