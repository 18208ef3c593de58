/*
 * On the positive dialog button, runs the page's PicClearExe function with no argument in the
 * owner's web view; any other button is ignored.
 */
package com.peltania.schooldash;

import android.content.DialogInterface;

class PicClearListener implements DialogInterface.OnClickListener {
    final JsCommandRunnable owner;
    PicClearListener(final JsCommandRunnable owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                owner.bridge.webView.loadUrl("javascript:PicClearExe();");
                break;
        }
    }
}
