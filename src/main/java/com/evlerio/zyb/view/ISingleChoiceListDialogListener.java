/*
 * Callback for a pick in a single-choice dialog; it receives the tag, the request code and the
 * zero-based item index.
 */
package com.evlerio.zyb.view;

public interface ISingleChoiceListDialogListener {
    void onSingleChoiceListItemClicked(String tag, int requestCode, int index);
}
