package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

/**
 * Stand-in for Baidu's navigation SDK (a navigation engine; not rebuilt here): only the members
 * this app calls. init reports its steps on the main thread: initStart, then (with its data
 * folder in place) the licence key check, which always refuses since there is no key here, and
 * initSuccess; initFailed when the folder cannot be made. Without a key no route is planned:
 * launchNavigator always answers onRoutePlanFailed.
 */
public class BaiduNaviManager {

    /** Tells of the engine's start-up steps. */
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    /** Tells whether a route was planned. */
    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static BaiduNaviManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String nativeLibraryPath;
    private boolean inited;

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    /** Where the engine's native libraries would be; the stand-in loads none. */
    public void setNativeLibraryPath(String path) {
        nativeLibraryPath = path;
    }

    /**
     * @param ttsPlayer an outside speech player; the app gives none (null)
     */
    public void init(Activity activity, final String sdcardRootPath, final String appFolderName,
            final NaviInitListener listener, Object ttsPlayer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                File dir = sdcardRootPath == null ? null : new File(sdcardRootPath, appFolderName);
                if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                    inited = false;
                    listener.initFailed();
                    return;
                }
                // Baidu reports 0 for a passed key check; any other status, as here, means it
                // failed.
                listener.onAuthResult(1, "key check failed");
                inited = true;
                listener.initSuccess();
            }
        });
    }

    public boolean isNaviInited() {
        return inited;
    }

    /** Plans no route, since the key check refused. */
    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes,
            int preference, boolean isGPSNav, final RoutePlanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutePlanFailed();
            }
        });
    }
}
