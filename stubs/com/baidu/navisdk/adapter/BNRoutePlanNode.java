package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * Stand-in for Baidu's navigation SDK (a navigation engine; not rebuilt here): a start or end
 * point of a route.
 */
public class BNRoutePlanNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The coordinate system a node's longitude and latitude are given in. */
    public enum CoordinateType {
        WGS84, GCJ02, BD09_MC
    }

    /**
     * Drops every argument; Baidu's node keeps them for route planning.
     */
    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
            CoordinateType coordinateType) {
    }
}
