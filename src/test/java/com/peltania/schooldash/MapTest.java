package com.peltania.schooldash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.gms.b.a_2;
import com.google.android.gms.b.b;
import com.google.android.gms.b.n;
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
        assertArrayEquals(new boolean[]{true, true, true}, map.getUiSettings().enabled);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        ((RadioButton) maps.findViewById(R.id.rb_terrain)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        ((RadioButton) maps.findViewById(R.id.rb_normal)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    // Records the lifecycle calls that reach the delegate.
    static class Recorder implements a_2 {
        final List<String> calls = new ArrayList<>();
        public void a(Activity activity, Bundle options, Bundle savedState) { calls.add("inflate"); }
        public void a(Bundle savedState) { calls.add("create"); }
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedState) { calls.add("view"); return new View(inflater.getContext()); }
        public void a() { calls.add("start"); }
        public void b(Bundle outState) {}
        public void b() { calls.add("pause"); }
        public void c() {}
        public void d() {}
        public void e() {}
    }

    static class Helper extends b {
        n world;
        protected void a(n world) { this.world = world; }

        Helper queueAll() {
            a((Activity) null, null, null);
            a((Bundle) null);
            a(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
            b();
            return this;
        }
    }

    @Test
    public void helperQueuesStepsUntilTheDelegateAndTrimsByState() {
        Helper helper = new Helper().queueAll();
        Recorder recorder = new Recorder();
        helper.world.a(recorder);
        assertEquals(Arrays.asList("inflate", "create", "view", "start"), recorder.calls);
        helper.c();
        assertEquals("pause", recorder.calls.get(4));

        String[][] left = {{"inflate", "create", "view", "start"}, {"inflate", "create"}, {"inflate"}};
        for (int trim = 0; trim < 3; trim++) {
            helper = new Helper().queueAll();
            if (trim == 0) helper.c(); else if (trim == 1) helper.d(); else helper.e();
            recorder = new Recorder();
            helper.world.a(recorder);
            assertEquals(Arrays.asList(left[trim]), recorder.calls);
        }
    }
}
