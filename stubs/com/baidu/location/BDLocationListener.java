package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK (a location device; not rebuilt here): receives the fixes a
 * LocationClient delivers, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
