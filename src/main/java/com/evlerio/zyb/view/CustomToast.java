package com.evlerio.zyb.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast of a text or of a string resource.
 */
public class CustomToast {

    private Toast toast;

    public CustomToast(Context context, String msg) {
        // Built once, so every show() displays this same short toast.
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    public CustomToast(Context context, int resID) {
        // resID must name a string resource.
        toast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }
}
