// Stand-in for Google Maps for Android (a renderer on a host service, not served here): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    // the title
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
