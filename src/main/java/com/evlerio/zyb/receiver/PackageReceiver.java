/*
 * When a package is added, replaced or removed and DownloadCompleteReceiver has saved a download
 * path, it deletes that file if present and clears the stored download id; the path entry itself
 * stays. It does not check which package changed, so any package event triggers it.
 */
package com.evlerio.zyb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlerio.zyb.util.Log;

import java.io.File;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = PreferenceHelper.readString(context, "download_file_name", "download_path_name");
        // With no saved path there is nothing to delete, and the broadcast is ignored.
        if (!StringUtils.isEmpty(path)) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {//安装
                File file = new File(path);
                // The id is cleared only when the file still exists, so a second event finds no
                // file and leaves preferences alone.
                if (file.exists()) {
                    file.delete();
                    PreferenceHelper.remove(context, "download_file_name", "download_status");
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    PreferenceHelper.remove(context, "download_file_name", "download_status");
                }
                Log.e("packageReplaced");
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                Log.e("packageRemoved  ——————————应用被卸载了");
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    PreferenceHelper.remove(context, "download_file_name", "download_status");
                }
            }
        }

    }

}
