package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): a marker icon, kept as the
 * drawable resource it was made from.
 */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The stand-in holds no bitmap of its own, so there is nothing to release. */
    public void recycle() {
    }
}
