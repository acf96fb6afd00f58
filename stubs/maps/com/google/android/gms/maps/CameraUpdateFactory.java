/*
 * Stand-in for Google Maps for Android, which is not served and needs Google Play services to draw.
 * It only keeps what the app gives it, so a run can see what was drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // This stub needs no Maps initialization, unlike the library, whose factory fails until it
        // is initialized.
        return new CameraUpdate(position);
    }
}
