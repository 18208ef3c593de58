package com.peltania.schooldash;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The JS bridge that the pages call as MobAppInterface; each call runs on the UI thread.
 */
class PageViews {
    final MainActivity activity;
    final MainActivity mainActivity;
    final WebSubView webView;

    PageViews(MainActivity activity, WebSubView webView) {
        this.activity = activity;
        this.mainActivity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void loginSubmit(String serverUrl, String schoolCode, String userName, String password) {
        if (schoolCode.trim().equals("") || userName.trim().equals("") || password.equals("")) {
            activity.runOnUiThread(new ShowRequiredFieldsError(this));
        } else {
            activity.runOnUiThread(new SubmitSchoolLookup(this, serverUrl, schoolCode, userName, password));
        }
    }

    @JavascriptInterface
    public void showMessage(String title, String message) {
        activity.runOnUiThread(new ShowMessageTask(this, title, message));
    }

    @JavascriptInterface
    public void openLoginPage() {
        activity.runOnUiThread(new LoginPageRunnable(this));
    }

    @JavascriptInterface
    public void openRegisterHelp() {
        activity.runOnUiThread(new OpenRegisterHelp(this));
    }

    @JavascriptInterface
    public void toggleDrawer() {
        activity.runOnUiThread(new ReloadActivityRunnable(this));
    }

    @JavascriptInterface
    public void openMap(String latLngX, String latLngY, String locationName, String mapType, float zoom) {
        activity.runOnUiThread(new MapLaunchRunnable(this, latLngX, latLngY, locationName, mapType, zoom));
    }

    @JavascriptInterface
    public void applyMenuAndLoad(String menuId, String url) {
        activity.runOnUiThread(new ApplyMenuAndLoad(this, menuId, url));
    }

    @JavascriptInterface
    public void command(String command, String jsonArgs) {
        try {
            activity.runOnUiThread(new JsCommandRunnable(this, command, new JSONArray(jsonArgs)));
        } catch (JSONException ex) {
            activity.runOnUiThread(new JsErrorRunnable(this, ex));
        }
    }
}
