// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

/** Sets the helper's delegate and runs the queued steps against it, in order. */
final class c implements n {
    final b owner;

    c(b owner) {
        this.owner = owner;
    }

    @Override
    public void a(a_2 delegate) {
        owner.a = delegate;
        while (owner.c != null && !owner.c.isEmpty()) {
            ((i) owner.c.removeFirst()).a(delegate);
        }
        owner.b_3 = null;
    }
}
