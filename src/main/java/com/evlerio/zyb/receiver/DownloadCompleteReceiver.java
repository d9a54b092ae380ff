/*
 * On a download-complete broadcast it finds the download whose id is stored in preferences, saves
 * that file's local path under download_path_name and passes the path to Utils.installApk. On a
 * notification click it shows a toast through the context cast to BaseActivity. PackageReceiver
 * later reads the saved path to delete the file.
 */
package com.evlerio.zyb.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.util.Utils;

import org.kymjs.kjframe.utils.PreferenceHelper;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String id= PreferenceHelper.readString(context, "download_file_name", "download_status");
        DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){//下载完成

            DownloadManager.Query query = new DownloadManager.Query();
            // The id is stored as a string and parsed here, so it must hold a decimal number.
            query.setFilterById(Long.parseLong(id));

            Cursor c = downManager.query(query);
            if (c.moveToFirst()) {
                String filename=c.getString(c.getColumnIndex("local_filename"));
                if(filename!=null){
                    // The path is saved before installing so that PackageReceiver can find the
                    // file afterwards.
                    PreferenceHelper.write(context, "download_file_name", "download_path_name", filename);
                    Utils.installApk(filename,context);
                }

            }
            c.close();
        }else if(intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
            ((BaseActivity)context).showToast(context.getString(R.string.pmt_app_loading));
        }
    }

}
