package com.evlerio.zyb.view.textwatcher;

import com.evlerio.zyb.view.CustomEditText;

/**
 * Base for watchers that do no formatting: the before and during callbacks do nothing, and
 * subclasses handle only afterTextChanged.
 */
public abstract class CommonTextWatcher extends BaseTextWatcher {

    public CommonTextWatcher() {

    }

    public CommonTextWatcher(CustomEditText customEditText) {
        super(customEditText);
    }

    /**
     * Left empty on purpose. Override it only when a subclass must see the change before
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
