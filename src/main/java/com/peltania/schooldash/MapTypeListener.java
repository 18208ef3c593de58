/*
 * Maps the checked radio button to the normal, satellite or terrain type of the activity's
 * GoogleMap. Nothing happens while the activity has no map yet, and any other checked id leaves
 * the type unchanged.
 */
package com.peltania.schooldash;

import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;

class MapTypeListener implements RadioGroup.OnCheckedChangeListener {

    final MapsActivity activity;

    MapTypeListener(MapsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (activity.googleMap != null) {
            if (checkedId == R.id.rb_normal)
                activity.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else if (checkedId == R.id.rb_satellite)
                activity.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else if (checkedId == R.id.rb_terrain)
                activity.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }
}
