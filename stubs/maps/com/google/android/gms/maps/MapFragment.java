/*
 * Stand-in for Google Maps for Android, which is not served and needs Google Play services to draw.
 * It only keeps what the app gives it, so a run can see what was drawn.
 */
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        // Never null here, unlike the library's.
        return map;
    }
}
