package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): makes marker icons.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
