package com.evlerio.zyb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The city picker's clearable edit text, which also tells an OnEtFocusChangeListener when its
 * focus changes (ComponentInputBox colours its underline with it).
 */
public class ClearEditText extends com.evlerio.plug.citylist.util.ClearEditText {

    /**
     * Holds at most one listener: a new one replaces the old, and null removes it.
     */
    private OnEtFocusChangeListener onEtFocusChangeListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEtFocusChangeListener(OnEtFocusChangeListener onEtFocusChangeListener) {
        this.onEtFocusChangeListener = onEtFocusChangeListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The parent shows or hides the clear icon first.
        super.onFocusChange(v, hasFocus);
        if (onEtFocusChangeListener != null) {
            onEtFocusChangeListener.onEtFocusChange(v, hasFocus);
        }
    }

    /**
     * Receives the same view and flag that the parent's focus handler received.
     */
    public interface OnEtFocusChangeListener {
        void onEtFocusChange(View view, boolean hasFocus);
    }
}
