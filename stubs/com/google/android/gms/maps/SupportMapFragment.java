// Stand-in for Google Maps for Android (its client library is served, but the map is drawn by the
// Google Play services app, a renderer on a host service that no machine here has): keeps what
// the app sets on the map so that it can be read, and draws nothing.
// Its lifecycle runs through a subclass of com.google.android.gms.dynamic.DeferredLifecycleHelper,
// whose delegate holds the map.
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

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    final List<OnMapReadyCallback> waiting = new ArrayList<>();
    final Helper helper = new Helper();

    public void getMapAsync(OnMapReadyCallback callback) {
        if (helper.getDelegate() != null) {
            callback.onMapReady(((Delegate) helper.getDelegate()).map);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        helper.onInflate(getActivity(), new Bundle(), savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return helper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.onStart();
    }

    @Override
    public void onPause() {
        helper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        helper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        helper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        helper.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveInstanceState(outState);
    }

    // Makes the delegate once the fragment has its activity, then answers the waiting callbacks.
    final class Helper extends DeferredLifecycleHelper {
        @Override
        protected void createDelegate(OnDelegateCreatedListener listener) {
            if (getDelegate() != null || getActivity() == null) return;
            Delegate delegate = new Delegate();
            listener.onDelegateCreated(delegate);
            for (OnMapReadyCallback callback : waiting) {
                callback.onMapReady(delegate.map);
            }
            waiting.clear();
        }
    }

    // The map's side of the lifecycle: a plain frame stands where the map would be drawn.
    static final class Delegate implements LifecycleDelegate {
        final GoogleMap map = new GoogleMap();

        public void onInflate(Activity activity, Bundle options, Bundle savedState) {}

        public void onCreate(Bundle savedState) {}

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
            return new FrameLayout(inflater.getContext());
        }

        public void onStart() {}

        public void onResume() {}

        public void onPause() {}

        public void onStop() {}

        public void onDestroyView() {}

        public void onDestroy() {}

        public void onLowMemory() {}

        public void onSaveInstanceState(Bundle outState) {}
    }
}
