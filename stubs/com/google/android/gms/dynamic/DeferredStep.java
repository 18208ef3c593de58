// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

/** One deferred lifecycle step: getState() is the state it brings the delegate to. */
interface DeferredStep {
    int getState();

    void run(LifecycleDelegate delegate);
}
