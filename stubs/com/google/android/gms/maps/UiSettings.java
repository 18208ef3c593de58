// Stand-in for Google Maps for Android (its client library is served, but the map is drawn by the
// Google Play services app, a renderer on a host service that no machine here has): keeps what
// the app sets on the map so that it can be read, and draws nothing.
package com.google.android.gms.maps;

/**
 * The map's three UI controls, as a(), b() and c() turn them on or off: the app turns all three on,
 * so its calls don't tell which of the real setters (setZoomControlsEnabled, setCompassEnabled, ...)
 * each one is.
 */
public final class UiSettings {
    public final boolean[] enabled = new boolean[3];

    public void a(boolean on) {
        enabled[0] = on;
    }

    public void b(boolean on) {
        enabled[1] = on;
    }

    public void c(boolean on) {
        enabled[2] = on;
    }
}
