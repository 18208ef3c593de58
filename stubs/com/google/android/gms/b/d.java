// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Bundle;

/** The inflate step (state 0). */
final class d implements i {
    final b owner;
    final Activity activity;
    final Bundle options;
    final Bundle savedState;

    d(b owner, Activity activity, Bundle options, Bundle savedState) {
        this.owner = owner;
        this.activity = activity;
        this.options = options;
        this.savedState = savedState;
    }

    public int a() {
        return 0;
    }

    public void a(a_2 delegate) {
        delegate.a(activity, options, savedState);
    }
}
