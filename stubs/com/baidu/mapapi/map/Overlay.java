package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): something drawn on the map.
 */
public abstract class Overlay {
}
