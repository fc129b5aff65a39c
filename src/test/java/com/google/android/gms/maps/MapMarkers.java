/*
 * Turns each entry of the markers list held by a MapView's map into a "title @ latitude,longitude"
 * string, in list order, so tests can compare what the map shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** What the map shows: each marker as "title @ latitude,longitude". */
public final class MapMarkers {
    private MapMarkers() {
    }

    public static List<String> shown(MapView mapView) {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : mapView.map.markers) {
            titles.add(marker.getTitle() + " @ " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return titles;
    }
}
