// Stand-in for Google Play services' availability check in play-services-base (not added: it holds
// the deferred-lifecycle helper that the app carries), as
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls it: the stand-in map service is
// always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
