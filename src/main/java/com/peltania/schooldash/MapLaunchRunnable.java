/*
 * Opens MapsActivity for one location, passing its coordinates, name, map type and zoom as intent
 * extras.
 */
package com.peltania.schooldash;

import android.content.Intent;

class MapLaunchRunnable implements Runnable {
    final PageViews bridge;
    final String latLngX;
    final String latLngY;
    final String locationName;
    final String mapType;
    final float zoom;

    MapLaunchRunnable(final PageViews bridge, final String latLngX, final String latLngY, final String locationName, final String mapType, final float zoom) {
        this.bridge = bridge;
        this.latLngX = latLngX;
        this.latLngY = latLngY;
        this.locationName = locationName;
        this.mapType = mapType;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        Intent intent = new Intent(bridge.mainActivity, MapsActivity.class);
        // Coordinates arrive as text and are sent as floats; Float.parseFloat throws on null or
        // non-numeric text, and then no activity starts.
        intent.putExtra("Data-LatLng-x", Float.parseFloat(latLngX));
        intent.putExtra("Data-LatLng-y", Float.parseFloat(latLngY));
        intent.putExtra("Data-LocationName", locationName);
        // The map type name is converted by AppHelper.getMapType before being stored.
        intent.putExtra("Data-MapType", AppHelper.getMapType(mapType));
        intent.putExtra("Data-Zoom", zoom);
        bridge.mainActivity.startActivity(intent);
    }
}
