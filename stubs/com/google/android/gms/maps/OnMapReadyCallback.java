// Stand-in for Google Maps for Android (a renderer on a host service, not served here): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
