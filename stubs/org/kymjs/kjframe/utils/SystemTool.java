package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for KJFrame's SystemTool (not served by Maven Central): only the members this app calls.
 */
public class SystemTool {

    /**
     * The phone's device id where the system still hands it out; otherwise (newer systems refuse
     * it with a SecurityException, or there is no phone) the ANDROID_ID.
     */
    public static String getPhoneIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /** The app's versionName, or "" when the package is not found. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The system's release, e.g. "5.1". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
