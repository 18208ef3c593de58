/*
 * Covers two parts of the maps support. The bridge's openMap starts MapsActivity, whose GoogleMap
 * is checked for marker, camera, UI settings and type. DeferredLifecycleHelper holds lifecycle
 * steps until its delegate is created, then replays them, dropping steps according to how far the
 * lifecycle has moved back. Recorder is the delegate that logs which steps reach it, and Helper
 * captures the creation listener so the test decides when the delegate arrives.
 */
package com.peltania.schooldash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void bridgeMapCallShowsTheSchoolInTheAskedType() {
        MainActivity main = start();
        // The arguments are latitude, longitude, marker title, map type name and zoom, with the
        // coordinates passed as strings.
        bridge(main).openMap("31.95", "35.91", "المدرسة", "satellite", 15f);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = maps.googleMap;
        Marker marker = map.markers.get(0);
        assertEquals("المدرسة", marker.getTitle());
        assertEquals(31.95, marker.getPosition().latitude, 1e-5);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(35.91, map.camera.target.longitude, 1e-5);
        assertEquals(15f, map.camera.zoom, 0f);
        // All three flags of the map's UI settings are expected to be on.
        assertArrayEquals(new boolean[]{true, true, true}, map.getUiSettings().enabled);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        ((RadioButton) maps.findViewById(R.id.rb_terrain)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        ((RadioButton) maps.findViewById(R.id.rb_normal)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    // Records the lifecycle calls that reach the delegate.
    static class Recorder implements LifecycleDelegate {
        /**
         * Only inflate, create, view, start and pause are logged, so each list shows exactly those
         * steps and their order.
         */
        final List<String> calls = new ArrayList<>();
        public void onInflate(Activity activity, Bundle options, Bundle savedState) { calls.add("inflate"); }
        public void onCreate(Bundle savedState) { calls.add("create"); }
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) { calls.add("view"); return new View(inflater.getContext()); }
        public void onStart() { calls.add("start"); }
        public void onResume() {}
        public void onPause() { calls.add("pause"); }
        public void onStop() {}
        public void onDestroyView() {}
        public void onDestroy() {}
        public void onLowMemory() {}
        public void onSaveInstanceState(Bundle outState) {}
    }

    static class Helper extends DeferredLifecycleHelper {
        OnDelegateCreatedListener listener;
        /**
         * Keeps the listener instead of creating a delegate, so every step called before the test
         * delivers one is queued.
         */
        protected void createDelegate(OnDelegateCreatedListener listener) { this.listener = listener; }

        /**
         * Queues four steps in lifecycle order. onCreateView is given the application's inflater
         * because Recorder builds a View from it.
         */
        Helper queueAll() {
            onInflate(null, null, null);
            onCreate(null);
            onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
            onStart();
            return this;
        }
    }

    @Test
    public void helperQueuesStepsUntilTheDelegateAndTrimsByState() {
        Helper helper = new Helper().queueAll();
        Recorder recorder = new Recorder();
        // Delivering the delegate replays the four queued steps in order. A later onPause then
        // reaches the delegate directly as its fifth call.
        helper.listener.onDelegateCreated(recorder);
        assertEquals(Arrays.asList("inflate", "create", "view", "start"), recorder.calls);
        helper.onPause();
        assertEquals("pause", recorder.calls.get(4));

        // Expected replays per trim: after onPause all four steps remain, after onDestroyView only
        // inflate and create, after onDestroy only inflate.
        String[][] left = {{"inflate", "create", "view", "start"}, {"inflate", "create"}, {"inflate"}};
        for (int trim = 0; trim < 3; trim++) {
            helper = new Helper().queueAll();
            if (trim == 0) helper.onPause(); else if (trim == 1) helper.onDestroyView(); else helper.onDestroy();
            recorder = new Recorder();
            helper.listener.onDelegateCreated(recorder);
            assertEquals(Arrays.asList(left[trim]), recorder.calls);
        }
    }
}
