/*
 * Dialog button listener that, on the positive button only, calls the page's PicClearExe function
 * with the stored index through the owning command's web view; other buttons do nothing.
 */
package com.peltania.schooldash;

import android.content.DialogInterface;

class PicClearIndexListener implements DialogInterface.OnClickListener {
    final JsCommandRunnable owner;
    final int index;

    PicClearIndexListener(final JsCommandRunnable owner, final int index ) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                owner.bridge.webView.loadUrl("javascript:PicClearExe(" + index + ");");
                break;
        }
    }
}
