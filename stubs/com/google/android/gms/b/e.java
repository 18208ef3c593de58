// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

import android.os.Bundle;

/** The create step (state 1). */
final class e implements i {
    final b owner;
    final Bundle savedState;

    e(b owner, Bundle savedState) {
        this.owner = owner;
        this.savedState = savedState;
    }

    public int a() {
        return 1;
    }

    public void a(a_2 delegate) {
        delegate.a(savedState);
    }
}
