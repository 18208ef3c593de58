// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The delegate that the helper's queued steps run against: a fragment's lifecycle. */
public interface a_2 {
    void a(Activity activity, Bundle options, Bundle savedState);

    void a(Bundle savedState);

    View a(LayoutInflater inflater, ViewGroup container, Bundle savedState);

    void a();

    void b(Bundle outState);

    void b();

    void c();

    void d();

    void e();
}
