// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The placeholder's button: opens the store page of the missing map service. */
final class InstallClickListener implements View.OnClickListener {
    final Context context;
    final int errorCode;

    InstallClickListener(Context context, int errorCode) {
        this.context = context;
        this.errorCode = errorCode;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
    }
}
