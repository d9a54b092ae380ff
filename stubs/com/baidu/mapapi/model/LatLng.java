package com.baidu.mapapi.model;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): a point on the map.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
