package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Baidu's navigation SDK (a navigation engine; not rebuilt here): the guidance
 * screen. BaiduNaviManager plans no route, so it only says that none was planned.
 */
public class BNRouteGuideManager {

    private static BNRouteGuideManager instance;

    public static synchronized BNRouteGuideManager getInstance() {
        if (instance == null) {
            instance = new BNRouteGuideManager();
        }
        return instance;
    }

    /** Makes the guidance view, which says that no route was planned. */
    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("没有规划的路线");
        return view;
    }
}
