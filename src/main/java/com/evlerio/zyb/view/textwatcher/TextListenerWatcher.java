/*
 * After every text change, refreshes the field's drawable and then notifies an optional
 * TextChangeListener, without reformatting the text.
 */
package com.evlerio.zyb.view.textwatcher;

import android.text.Editable;

import com.evlerio.zyb.view.CustomEditText;
import com.evlerio.zyb.view.TextChangeListener;

public class TextListenerWatcher extends CommonTextWatcher {

    private TextChangeListener mListener;

    public TextListenerWatcher() {

    }

    /**
     * Without a listener only the drawable refresh happens, because mListener stays null.
     */
    public TextListenerWatcher(CustomEditText customEditText) {
        super(customEditText);
    }

    public TextListenerWatcher(CustomEditText customEditText,
                               TextChangeListener listener) {
        super(customEditText);
        this.mListener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != mCustomEditText) {
            mCustomEditText.setEditTextDrawable();
        }

        // The listener receives no text or position, so it has to read the field itself if it
        // needs the content.
        if (null != mListener) {
            mListener.onTextChange();
        }
    }

}
