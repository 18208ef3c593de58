// Stand-in for Google Maps for Android (its client library is served, but the map is drawn by the
// Google Play services app, a renderer on a host service that no machine here has): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;
    boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
