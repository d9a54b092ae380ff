/*
 * Shared base for the text watchers, holding the optional CustomEditText they act on.
 */
package com.evlerio.zyb.view.textwatcher;

import android.text.TextWatcher;

import com.evlerio.zyb.view.CustomEditText;

public abstract class BaseTextWatcher implements TextWatcher {

    /**
     * Null when the no-arg constructor is used, so subclasses skip their field updates until
     * setCustomEditText supplies one.
     */
    protected CustomEditText mCustomEditText;

    public BaseTextWatcher() {

    }

    public BaseTextWatcher(CustomEditText customEditText) {
        super();
        this.mCustomEditText = customEditText;
    }

    public CustomEditText getCustomEditText() {
        return mCustomEditText;
    }

    public void setCustomEditText(CustomEditText customEditText) {
        this.mCustomEditText = customEditText;
    }

}
