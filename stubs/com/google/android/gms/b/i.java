// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

/** One deferred lifecycle step: a() is the state it brings the delegate to. */
interface i {
    int a();

    void a(a_2 delegate);
}
