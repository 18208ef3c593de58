// Stand-in for Google Maps for Android (a renderer on a host service, not served here): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public final List<Marker> markers = new ArrayList<>();
    public CameraUpdate camera;
    final UiSettings uiSettings = new UiSettings();
    int mapType = MAP_TYPE_NORMAL;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    // moves the camera
    public void a(CameraUpdate update) {
        camera = update;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    // the UI settings
    public UiSettings a() {
        return uiSettings;
    }
}
