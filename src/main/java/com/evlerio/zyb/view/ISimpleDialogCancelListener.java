/*
 * Callback run when a dialog is cancelled; it receives the dialog's fragment tag and request code.
 */
package com.evlerio.zyb.view;

public interface ISimpleDialogCancelListener {
    void onCancelled(String tag, int requestCode);
}
