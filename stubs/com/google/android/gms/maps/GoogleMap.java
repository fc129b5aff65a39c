package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (a renderer, not served here): the markers and the camera that its
 * MapView draws.
 */
public final class GoogleMap {
    private final MapView mapView;
    final List<MarkerOptions> markers = new ArrayList<>();
    CameraUpdate camera;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    /**
     * Returns nothing here, while the library returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        mapView.invalidate();
    }
}
