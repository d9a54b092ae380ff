package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): only the members this app
 * calls. The stand-in map draws no tiles, so there is nothing to set up before a MapView is made.
 */
public class SDKInitializer {

    /**
     * Empty here; Baidu's SDK must be initialized this way before any MapView is made.
     */
    public static void initialize(Context context) {
    }
}
