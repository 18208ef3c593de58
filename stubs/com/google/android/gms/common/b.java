// Stand-in for Google Play services' availability check (not served under this name), as
// com.google.android.gms.b.b calls it: the stand-in map service is always there.
package com.google.android.gms.common;

import android.content.Context;

public final class b {
    public static int a(Context context) {
        return 0;
    }

    // the placeholder's text while the map is not there yet
    public static String a(Context context, int errorCode) {
        return errorCode == 0 ? "..." : "خدمة الخرائط غير متوفرة (" + errorCode + ")";
    }

    // the placeholder's button text; none when nothing is to be installed
    public static String b(Context context, int errorCode) {
        return errorCode == 0 ? null : "تثبيت";
    }
}
