/*
 * Callback for the three standard dialog buttons. Each method gets the fragment tag and request
 * code, so one listener can serve several dialogs.
 */
package com.evlerio.zyb.view;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(String tag, int requestCode);

    void onNegativeButtonClicked(String tag, int requestCode);

    void onNeutralButtonClicked(String tag, int requestCode);
}
