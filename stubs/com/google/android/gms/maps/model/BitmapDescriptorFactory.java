// Stand-in for Google Maps for Android (its client library is served, but the map is drawn by the
// Google Play services app, a renderer on a host service that no machine here has): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
