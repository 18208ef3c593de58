// Stand-in for Google Maps for Android (its client library is served, but the map is drawn by the
// Google Play services app, a renderer on a host service that no machine here has): keeps what
// the app sets on the map so that it can be read, and draws nothing.
// Its lifecycle runs through a subclass of com.google.android.gms.b.b, whose delegate holds the map.
package com.google.android.gms.maps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.b.a_2;
import com.google.android.gms.b.b;
import com.google.android.gms.b.n;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    final List<OnMapReadyCallback> waiting = new ArrayList<>();
    final Helper helper = new Helper();

    public void getMapAsync(OnMapReadyCallback callback) {
        if (helper.a() != null) {
            callback.onMapReady(((Delegate) helper.a()).map);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        helper.a(getActivity(), new Bundle(), savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return helper.a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.b();
    }

    @Override
    public void onPause() {
        helper.c();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        helper.d();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        helper.e();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        helper.f();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.b(outState);
    }

    // Makes the delegate once the fragment has its activity, then answers the waiting callbacks.
    final class Helper extends b {
        @Override
        protected void a(n world) {
            if (a() != null || getActivity() == null) return;
            Delegate delegate = new Delegate();
            world.a(delegate);
            for (OnMapReadyCallback callback : waiting) {
                callback.onMapReady(delegate.map);
            }
            waiting.clear();
        }
    }

    // The map's side of the lifecycle: a plain frame stands where the map would be drawn.
    static final class Delegate implements a_2 {
        final GoogleMap map = new GoogleMap();

        public void a(Activity activity, Bundle options, Bundle savedState) {}

        public void a(Bundle savedState) {}

        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
            return new FrameLayout(inflater.getContext());
        }

        public void a() {}

        public void b(Bundle outState) {}

        public void b() {}

        public void c() {}

        public void d() {}

        public void e() {}
    }
}
