// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The create-view step (state 2): the delegate's view replaces the placeholder in the frame. */
final class CreateViewStep implements DeferredStep {
    final DeferredLifecycleHelper owner;
    final FrameLayout frame;
    final LayoutInflater inflater;
    final ViewGroup container;
    final Bundle savedState;

    CreateViewStep(DeferredLifecycleHelper owner, FrameLayout frame, LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.owner = owner;
        this.frame = frame;
        this.inflater = inflater;
        this.container = container;
        this.savedState = savedState;
    }

    public int getState() {
        return 2;
    }

    public void run(LifecycleDelegate delegate) {
        frame.removeAllViews();
        frame.addView(delegate.onCreateView(inflater, container, savedState));
    }
}
