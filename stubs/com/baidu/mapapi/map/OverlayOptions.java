package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): what BaiduMap.addOverlay is
 * given; each kind makes its own overlay.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
