/*
 * Stand-in for Google Maps for Android, which is not served and needs Google Play services to draw.
 * It only keeps what the app gives it, so a run can see what was drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition cameraPosition;

    public void clear() {
        circles.clear();
        markers.clear();
    }

    /**
     * This stub returns nothing, unlike the library, which returns the Circle it drew.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        // This stub sets the position at once, with no animation over time.
        cameraPosition = update.position;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
