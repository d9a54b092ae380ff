package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for Baidu's navigation SDK (a navigation engine; not rebuilt here): the guidance
 * screen for the route BaiduNaviManager planned last. It shows no map, only the route's start and
 * end as text.
 */
public class BNRouteGuideManager {

    private static BNRouteGuideManager instance;

    public static synchronized BNRouteGuideManager getInstance() {
        if (instance == null) {
            instance = new BNRouteGuideManager();
        }
        return instance;
    }

    /** Makes the guidance view for the planned route. */
    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
        if (route == null) {
            view.setText("没有规划的路线");
            return view;
        }
        BNRoutePlanNode start = route.get(0);
        BNRoutePlanNode end = route.get(route.size() - 1);
        view.setText("起点：" + describe(start) + "\n终点：" + describe(end));
        return view;
    }

    private static String describe(BNRoutePlanNode node) {
        return (node.getName() == null ? "" : node.getName())
                + "（" + node.getLatitude() + ", " + node.getLongitude() + "）";
    }
}
