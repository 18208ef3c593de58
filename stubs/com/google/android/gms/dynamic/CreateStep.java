// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

import android.os.Bundle;

/** The create step (state 1). */
final class CreateStep implements DeferredStep {
    final DeferredLifecycleHelper owner;
    final Bundle savedState;

    CreateStep(DeferredLifecycleHelper owner, Bundle savedState) {
        this.owner = owner;
        this.savedState = savedState;
    }

    public int getState() {
        return 1;
    }

    public void run(LifecycleDelegate delegate) {
        delegate.onCreate(savedState);
    }
}
