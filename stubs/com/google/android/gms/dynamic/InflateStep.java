// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.os.Bundle;

/** The inflate step (state 0). */
final class InflateStep implements DeferredStep {
    final DeferredLifecycleHelper owner;
    final Activity activity;
    final Bundle options;
    final Bundle savedState;

    InflateStep(DeferredLifecycleHelper owner, Activity activity, Bundle options, Bundle savedState) {
        this.owner = owner;
        this.activity = activity;
        this.options = options;
        this.savedState = savedState;
    }

    public int getState() {
        return 0;
    }

    public void run(LifecycleDelegate delegate) {
        delegate.onInflate(activity, options, savedState);
    }
}
