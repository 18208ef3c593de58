/*
 * Pages call this bridge, and each @JavascriptInterface method wraps its work in a Runnable passed
 * to runOnUiThread. That method moves the work to the UI thread and drops it there unless the web
 * view's URL is a bundled asset page or lies under the login server, or under the school server
 * while logged in. loginSubmit checks its fields before choosing between an error and a school
 * lookup. command parses its JSON argument first and sends a parse failure down the same gated
 * path.
 */
package com.peltania.schooldash;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The JS bridge that the pages call as MobAppInterface; each call runs on the UI thread.
 */
class PageViews {
    final MainActivity mainActivity;
    final WebSubView webView;

    PageViews(MainActivity activity, WebSubView webView) {
        this.mainActivity = activity;
        this.webView = webView;
    }

    // Runs a call on the UI thread when the page shown is the app's own or its servers'; a page of
    // another site that the web view shows gets no call through.
    void runOnUiThread(final Runnable call) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL is read when the Runnable runs, not when the page made the call, so a
                // page change in between is checked against the new page.
                String url = webView.getUrl();
                if (url != null && (url.startsWith("file:///android_asset/www/")
                        || isOn(url, AppSettings.getServerUrl()) || isOn(url, AppSettings.getSdUrl(true))))
                    call.run();
            }
        });
    }

    static boolean isOn(String url, String server) {
        return !server.equals("") && (url + "/").startsWith(server.endsWith("/") ? server : server + "/");
    }

    @JavascriptInterface
    public void loginSubmit(String serverUrl, String schoolCode, String userName, String password) {
        // School code and user name are trimmed before the empty check, but the password is not,
        // so a password of spaces passes.
        if (schoolCode.trim().equals("") || userName.trim().equals("") || password.equals("")) {
            runOnUiThread(new ShowRequiredFieldsError(this));
        } else {
            runOnUiThread(new SubmitSchoolLookup(this, serverUrl, schoolCode, userName, password));
        }
    }

    @JavascriptInterface
    public void showMessage(String title, String message) {
        runOnUiThread(new ShowMessageTask(this, title, message));
    }

    @JavascriptInterface
    public void openLoginPage() {
        runOnUiThread(new LoginPageRunnable(this));
    }

    @JavascriptInterface
    public void openRegisterHelp() {
        runOnUiThread(new OpenRegisterHelp(this));
    }

    @JavascriptInterface
    public void toggleDrawer() {
        runOnUiThread(new ToggleDrawerRunnable(this));
    }

    @JavascriptInterface
    public void openMap(String latLngX, String latLngY, String locationName, String mapType, float zoom) {
        runOnUiThread(new MapLaunchRunnable(this, latLngX, latLngY, locationName, mapType, zoom));
    }

    @JavascriptInterface
    public void applyMenuAndLoad(String menuId, String url) {
        runOnUiThread(new ApplyMenuAndLoad(this, menuId, url));
    }

    @JavascriptInterface
    public void command(String command, String jsonArgs) {
        try {
            // Malformed JSON reaches the page as JsErrorRunnable instead of the command.
            runOnUiThread(new JsCommandRunnable(this, command, new JSONArray(jsonArgs)));
        } catch (JSONException ex) {
            runOnUiThread(new JsErrorRunnable(this, ex));
        }
    }
}
