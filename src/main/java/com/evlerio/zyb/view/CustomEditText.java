package com.evlerio.zyb.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit text for the formatting text watchers: after each change they call setEditTextDrawable,
 * which shows the clear icon (tap to empty, from the city picker's ClearEditText) only while there
 * is text and focus.
 */
public class CustomEditText extends com.evlerio.plug.citylist.util.ClearEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditTextDrawable() {
        // Needs both focus and at least one character; if either is missing, the icon hides.
        setClearIconVisible(hasFocus() && getText().length() > 0);
    }
}
