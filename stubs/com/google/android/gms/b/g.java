// Stand-in for Google Play services (not served under this name): the deferred-lifecycle helper
// com.google.android.gms.b.b calls this; written from its calls.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The placeholder's button: opens the store page of the missing map service. */
final class g implements View.OnClickListener {
    final Context context;
    final int errorCode;

    g(Context context, int errorCode) {
        this.context = context;
        this.errorCode = errorCode;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
    }
}
