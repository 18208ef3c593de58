/*
 * Shows one location on a Google map. onCreate loads the layout, requests the fragment's GoogleMap
 * asynchronously with this activity as callback, and hands the map-type radio group to a
 * MapTypeListener. When the map is ready, onMapReady reads coordinates, name, zoom and map type
 * from the launching intent's extras, places a marker with its info window open and centres the
 * camera on it.
 */
package com.peltania.schooldash;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.RadioGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs.
     */
    GoogleMap googleMap;

	@Override
	public void onMapReady(GoogleMap argGoogleMap) {
		this.googleMap = argGoogleMap;
		// The launching intent must carry extras. Missing float keys read as 0, x is used as the
		// latitude and y as the longitude.
		float latX = getIntent().getExtras().getFloat("Data-LatLng-x");
		float latY = getIntent().getExtras().getFloat("Data-LatLng-y");
		LatLng location = new LatLng(latX, latY);
		String locationName = getIntent().getExtras().getString("Data-LocationName");
		float mapZoomWhenOpen = getIntent().getExtras().getFloat("Data-Zoom");
		
		googleMap.addMarker(
			new MarkerOptions().position(location).title(locationName)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.school_map))
		).showInfoWindow();

		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mapZoomWhenOpen));
		// the type that the page asked for (AppHelper.getMapType)
		googleMap.setMapType(getIntent().getExtras().getInt("Data-MapType"));
		googleMap.getUiSettings().a(true);
		googleMap.getUiSettings().c(true);
		googleMap.getUiSettings().b(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		((RadioGroup) findViewById(R.id.rg_views)).setOnCheckedChangeListener(new MapTypeListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

}
