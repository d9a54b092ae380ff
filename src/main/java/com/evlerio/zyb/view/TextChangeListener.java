/*
 * Callback with no arguments for a text change, so the listener must read the new text itself.
 */
package com.evlerio.zyb.view;

public interface TextChangeListener {

    void onTextChange();
}
