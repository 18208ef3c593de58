// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

/** Hands the created delegate to the helper. */
public interface n {
    void a(a_2 delegate);
}
