// Stand-in for Google Play services' error texts in play-services-base (not added: it holds the
// deferred-lifecycle helper that the app carries), as
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls them.
package com.google.android.gms.common.internal;

import android.content.Context;

public final class ConnectionErrorMessages {
    // the placeholder's text while the map is not there yet
    public static String getErrorMessage(Context context, int errorCode) {
        return errorCode == 0 ? "..." : "خدمة الخرائط غير متوفرة (" + errorCode + ")";
    }

    // the placeholder's button text; none when nothing is to be installed
    public static String getErrorDialogButtonMessage(Context context, int errorCode) {
        return errorCode == 0 ? null : "تثبيت";
    }
}
