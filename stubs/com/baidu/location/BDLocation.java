package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK (a location device; not rebuilt here): one fix as the
 * LocationClient delivers it.
 */
public class BDLocation {

    /** A fix found through the network. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be found. */
    public static final int TypeCriteriaException = 62;

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;
    private final int locType;

    BDLocation(double latitude, double longitude, String city, String addrStr, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getLocType() {
        return locType;
    }
}
