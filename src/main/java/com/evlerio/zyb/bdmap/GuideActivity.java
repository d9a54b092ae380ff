package com.evlerio.zyb.bdmap;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * Navigation screen: started with the route's start node under "routePlanNode" once a route is
 * planned, it shows the navigation engine's guidance view. Back closes it.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a start node no route was planned for this screen.
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
        if (node == null) {
            finish();
            return;
        }
        // The whole screen is the view built by the navigation engine's manager, not a layout
        // file.
        setContentView(BNRouteGuideManager.getInstance().onCreate(this));
    }
}
