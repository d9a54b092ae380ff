package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's map SDK (a map renderer; not rebuilt here): the map of a MapView, which
 * draws no tiles but shows each marker as a tappable view and the info window's view.
 */
public class BaiduMap {

    /** Tells of a tap on a marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;
    // Starts where the renderer does before it is moved: the centre of Beijing.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        if (overlay instanceof Marker) {
            mapView.addMarker((Marker) overlay);
        }
        return overlay;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Moves to the update's centre and zoom at once (the stand-in does not animate). */
    public void animateMapStatus(MapStatusUpdate update) {
        status = new MapStatus(update.target, update.zoom);
        mapView.requestLayout();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addInfoWindow(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    void onMarkerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }
}
