package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): a view that draws no map. Each
 * marker is a child view with its icon, placed by its distance from the map's centre; a tap on it
 * goes to the map's marker listener. A shown info window's view is a child placed over its point.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    /** Where each marker and info window view stands, with the info window's y offset. */
    private final Map<View, LatLng> points = new HashMap<View, LatLng>();
    private final Map<View, Integer> yOffsets = new HashMap<View, Integer>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * onResume and onPause are empty here; Baidu's MapView resumes and pauses its map rendering in
     * them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
        removeAllViews();
        points.clear();
        yOffsets.clear();
    }

    void addMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageResource(marker.icon.resourceId);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerTapped(marker);
            }
        });
        points.put(view, marker.getPosition());
        yOffsets.put(view, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void addInfoWindow(InfoWindow window) {
        points.put(window.view, window.position);
        yOffsets.put(window.view, window.yOffset);
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void removeView(View view) {
        points.remove(view);
        yOffsets.remove(view);
        super.removeView(view);
    }

    /**
     * Places each marker and info window with its bottom centre on its point, using 256 pixels
     * for the whole world at zoom 0, doubled at each zoom level.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        MapStatus status = map.getMapStatus();
        // Latitude scales linearly here, unlike Baidu's Mercator map, so distant points sit off
        // their place.
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        int centreX = (right - left) / 2;
        int centreY = (bottom - top) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LatLng point = points.get(child);
            if (point == null) {
                continue;
            }
            int x = centreX + (int) ((point.longitude - status.target.longitude) * pixelsPerDegree);
            int y = centreY - (int) ((point.latitude - status.target.latitude) * pixelsPerDegree)
                    + yOffsets.get(child);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }
}
