// Stand-in for Google Maps for Android (a renderer on a host service, not served here): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
