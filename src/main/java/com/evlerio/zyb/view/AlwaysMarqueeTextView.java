package com.evlerio.zyb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView that always scrolls a text too long for it: it reports itself focused, so
 * the marquee runs without real focus.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The marquee scrolls only on single-line text.
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Always true, even while another view holds focus, so several of these views can scroll at
     * once.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
