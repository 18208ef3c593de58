/*
 * Shows the message of a JSON parsing failure in a dialog through AppHelper when run.
 */
package com.peltania.schooldash;

import org.json.JSONException;

class JsErrorRunnable implements Runnable {
    final PageViews bridge;
    final JSONException exception;
    JsErrorRunnable(final PageViews bridge, final JSONException exception) {
        this.bridge = bridge;
        this.exception = exception;
    }

    @Override
    public void run() {
        AppHelper.showDialogOnMain("Java Script Error", "" + this.exception.getMessage(), null);
    }
}
