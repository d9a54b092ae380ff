/*
 * Base for dialog fragments that show a CustomAlertDialog: onCreateDialog hands a fresh builder to
 * the subclass's build hook, creates the dialog and applies the optional "cancelable_oto"
 * argument. Subclasses supply content only through build. Once the dialog exists, they can read
 * its standard buttons back through the getters.
 */
package com.evlerio.zyb.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.evlerio.zyb.R;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog dlg = build(new CustomAlertDialog.Builder(getActivity())).create();
        Bundle args = getArguments();
        if (args != null) {
            // A missing key means false. With no arguments at all the call is skipped, and the
            // dialog keeps its own default.
            dlg.setCanceledOnTouchOutside(args.getBoolean("cancelable_oto", false));
        }
        return dlg;
    }


    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from reporting a
        // dismissal when only the view is torn down, as on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    protected abstract CustomAlertDialog.Builder build(CustomAlertDialog.Builder builder);

    protected Button getPositiveButton() {
        // The buttons are in the dialog built by onCreateDialog; null until it exists.
        return getDialog() != null ? (Button) getDialog().findViewById(R.id.button1) : null;
    }

    protected Button getNegativeButton() {
        return getDialog() != null ? (Button) getDialog().findViewById(R.id.button2) : null;
    }

    protected Button getNeutralButton() {
        return getDialog() != null ? (Button) getDialog().findViewById(R.id.button3) : null;
    }


}
