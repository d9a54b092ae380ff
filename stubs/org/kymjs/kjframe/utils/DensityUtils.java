package org.kymjs.kjframe.utils;

import android.content.Context;

/**
 * Stand-in for KJFrame's DensityUtils (not served by Maven Central): only the members this app
 * calls.
 */
public class DensityUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
