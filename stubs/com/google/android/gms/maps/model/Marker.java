// Stand-in for Google Maps for Android (a renderer on a host service, not served here): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;
    boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    // shows the info window
    public void a() {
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
