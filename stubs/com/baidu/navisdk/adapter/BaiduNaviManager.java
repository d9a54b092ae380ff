package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's navigation SDK (a navigation engine; not rebuilt here): only the members
 * this app calls. init reports its steps on the main thread: initStart, then (with its data
 * folder in place) the licence key check, which always refuses since there is no key here, and
 * initSuccess; initFailed when the folder cannot be made. Once the key check has refused,
 * launchNavigator plans no route and answers onRoutePlanFailed; with a key it would plan a route of
 * two nodes with coordinates and jump to the navigator, which BNRouteGuideManager then shows.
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
    private boolean keyRefused;
    private List<BNRoutePlanNode> route;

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
                keyRefused = true;
                listener.onAuthResult(1, "key check failed");
                inited = true;
                listener.initSuccess();
            }
        });
    }

    public boolean isNaviInited() {
        return inited;
    }

    /**
     * Plans a route through the nodes; it needs the engine started, a key the check did not
     * refuse, and two nodes whose longitude and latitude are both given (non-zero).
     */
    public void launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes,
            int preference, boolean isGPSNav, final RoutePlanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keyRefused || !inited || nodes == null || nodes.size() != 2 || !hasCoordinates(nodes)) {
                    listener.onRoutePlanFailed();
                    return;
                }
                route = new ArrayList<BNRoutePlanNode>(nodes);
                listener.onJumpToNavigator();
            }
        });
    }

    /** The route last planned, or null. */
    List<BNRoutePlanNode> getRoute() {
        return route;
    }

    private static boolean hasCoordinates(List<BNRoutePlanNode> nodes) {
        for (BNRoutePlanNode node : nodes) {
            if (node == null || node.getLongitude() == 0 || node.getLatitude() == 0) {
                return false;
            }
        }
        return true;
    }
}
