// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

/** The start step (state 4). */
final class h implements i {
    final b owner;

    h(b owner) {
        this.owner = owner;
    }

    public int a() {
        return 4;
    }

    public void a(a_2 delegate) {
        delegate.a();
    }
}
