// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

/** The start step (state 4). */
final class StartStep implements DeferredStep {
    final DeferredLifecycleHelper owner;

    StartStep(DeferredLifecycleHelper owner) {
        this.owner = owner;
    }

    public int getState() {
        return 4;
    }

    public void run(LifecycleDelegate delegate) {
        delegate.onStart();
    }
}
