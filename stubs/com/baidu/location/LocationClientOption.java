package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK (a location device; not rebuilt here): the options a
 * LocationClient is given. The stand-in keeps them; its one fix does not depend on them.
 */
public class LocationClientOption {

    private String coorType;
    private int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
