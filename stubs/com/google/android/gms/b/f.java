// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The create-view step (state 2): the delegate's view replaces the placeholder in the frame. */
final class f implements i {
    final b owner;
    final FrameLayout frame;
    final LayoutInflater inflater;
    final ViewGroup container;
    final Bundle savedState;

    f(b owner, FrameLayout frame, LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.owner = owner;
        this.frame = frame;
        this.inflater = inflater;
        this.container = container;
        this.savedState = savedState;
    }

    public int a() {
        return 2;
    }

    public void a(a_2 delegate) {
        frame.removeAllViews();
        frame.addView(delegate.a(inflater, container, savedState));
    }
}
