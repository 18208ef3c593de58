// Stand-in for Google Maps for Android (its client library is served, but the map is drawn by the
// Google Play services app, a renderer on a host service that no machine here has): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
