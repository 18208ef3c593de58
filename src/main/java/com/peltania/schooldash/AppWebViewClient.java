/*
 * Drives the main WebView and links its pages to the native app. onPageStarted shows the progress
 * panel, or sends an already logged-in user from the bundled login page to the home URL.
 * onPageFinished hides the panel, records the URL and maps the page name to a state that checks a
 * drawer item and, for some pages, pushes data in through the page's JavaScript SetContent
 * function. onReceivedError stores an error title and message in fields and loads the error page,
 * whose finish later injects them. shouldOverrideUrlLoading keeps known URLs in the WebView, hands
 * store, tel and mailto links to other apps, and runs any other URL as an api-... command with
 * query arguments, posting most commands as Runnables to the UI thread.
 */
package com.peltania.schooldash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppWebViewClient extends WebViewClient {

    /**
     * Written by onReceivedError and read when pgError.html finishes loading, so they carry the
     * last failure over to the error page; if that page opens without a prior error, empty strings
     * are injected.
     */
    String errorTitle = "";
    String errorMessage = "";
    /**
     * Throttle state for api-relogin: the start time is the client's creation time, so a relogin
     * within 1.5 s of construction already counts as a quick repeat.
     */
    long lastReloginTime = new Date().getTime();
    int reloginCount = 0;

    public void fetchSchoolImages(final int itemId, String serverUrl, final String wantedSch) {
        AppHelper.mainActivity.progressPanel.setVisibility(View.VISIBLE);
        AppHelper.mainActivity.setProgress(0);
        final String url = serverUrl + "ws.aspx?option=GetSchoolImages&token=xxx&wanted-sch=" + wantedSch;
        Log.d("jdoe-GetSchoolImages", "2020: " + url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new SchoolImagesResponseHandler(this, itemId, serverUrl));
    }

    public void onPageFinished(WebView view, String url) {

        // Clears the back history once when the activity asked for it
        if (AppHelper.mainActivity.clearHistoryOnLoad) {
            // Cancel flag
            AppHelper.mainActivity.clearHistoryOnLoad = false;
            view.clearHistory();
        }
        // WebView reports its own error page under this data URL; using the activity's last URL
        // instead lets the state mapping and setCurrentUrl see the real page.
        if (url.equals("data:text/html,chromewebdata")) {
            url = AppHelper.mainActivity.getLastUrl();
        }
        AppHelper.mainActivity.progressPanel.setVisibility(View.GONE);
        AppHelper.mainActivity.progressBar.setProgress(100);
        AppHelper.mainActivity.setCurrentUrl(url);
        AppHelper.mainActivity.coverView.setVisibility(View.GONE);
        int state = 0;
        // The page name is everything after the last slash, query included, so
        // "…/select-std.aspx?pg=marks.aspx" matches state 11 exactly, while "…/marks.aspx?std=3"
        // matches no case and reaches the default branch.
        int i = url.lastIndexOf('/');
        String page = url.substring(i + 1);
        switch (page) {
            case "pgLogin.html":
                state = 1;
                break;
            case "about-schooldash.html":
                state = 2;
                break;
            case "about-dev.html":
                state = 3;
                break;
            case "pgHome.html":
                state = 4;
                break;
            case "index.aspx":
                state = 5;
                break;
            case "pgRegHelp.html":
                state = 6;
                break;
            case "schoolview.aspx":
                state = 7;
                break;
            case "schools.aspx":
                state = 8;
                break;
            case "profile.aspx":
                state = 9;
                break;
            case "marks.aspx":
                state = 10;
                break;
            case "select-std.aspx?pg=marks.aspx":
                state = 11;
                break;
            case "behav.aspx":
                state = 12;
                break;
            case "select-std.aspx?pg=behav.aspx":
                state = 13;
                break;
            case "payments.aspx":
                state = 14;
                break;
            case "select-std.aspx?pg=payments.aspx":
                state = 15;
                break;
            case "dev-info.aspx":
                state = 16;
                break;
            case "pgError.html":
                state = 0;
                break;
            // Unlisted names get -1 and are handled by the substring checks in the default branch
            // below.
            default:
                state = -1;
        }
        Menu menu = AppHelper.mainActivity.navigationView.getMenu();
        switch (state) {
            case 0: {
                // The values go into single-quoted JavaScript literals, so apostrophes become
                // backticks to keep a quote from ending the literal and breaking the SetContent
                // call.
                errorTitle = errorTitle.replaceAll("'", "`");
                errorMessage = errorMessage.replaceAll("'", "`");
                view.loadUrl("javascript:SetContent ( {err_hdr: '" + errorTitle + "', err_msg: '" + errorMessage + "' } );");
                break;
            }
            case 1: {
                menu.findItem(R.id.nav_login).setChecked(true);
                String serverUrl = AppSettings.getServerUrl();
                // When the stored server URL equals this string resource, an empty string is sent,
                // so the login form shows an empty server field for that URL.
                if (serverUrl.equals(AppHelper.mainActivity.getString(R.string.MasaCoreServerUrl))) {
                    serverUrl = "";
                }
                // JSONObject.quote yields escaped double-quoted literals, so these values need no
                // manual quote replacement.
                view.loadUrl("javascript:SetContent ( {pServerUrl: " + JSONObject.quote(serverUrl) + ", pUserName: " + JSONObject.quote(AppSettings.getUserName()) + ", pSchoolCode: " + JSONObject.quote(AppSettings.getSchoolCode()) + " } );");
                break;
            }
            case 2: {
                menu.findItem(R.id.nav_about_app).setChecked(true);
                // The lines are joined with <br/> because the page shows this text as HTML; the
                // whole string is sent inside single quotes.
                String pVerStr = "Code: " + AppHelper.getVersionCode() + " , " + AppHelper.getVersionName();
                pVerStr = pVerStr + "<br/>Device: " + Build.MANUFACTURER + " " + Build.MODEL;
                pVerStr = pVerStr + "<br/>Sdk: " + Build.VERSION.SDK_INT;
                view.loadUrl("javascript:SetContent ( {pVerStr: '" + pVerStr + "', sdUrl: '" + AppSettings.getSdUrl(true) + "' } );");
                break;
            }
            case 3: {
                menu.findItem(R.id.nav_about_dev).setChecked(true);
                break;
            }
            case 4: {
                menu.findItem(R.id.nav_home).setChecked(true);
                break;
            }
            case 5: {
                menu.findItem(R.id.nav_home).setChecked(true);
                // The same totals object feeds both the page data and updateBadges, so badges
                // match what the home page shows.
                StudentStatus totals = new StudentStatus();
                JSONObject meta = StudentStatus.buildTotalsMeta(totals);
                try {
                    // after_login is sent and then reset to 0, so the page receives the activity's
                    // value only on the first home load after it is set.
                    meta.put("after_login", AppHelper.mainActivity.afterLogin);
                    AppHelper.mainActivity.afterLogin = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // JSONObject.toString gives an object literal that is valid JavaScript, so meta
                // can be passed straight to SetContent.
                view.loadUrl("javascript:SetContent ( " + meta + " );");
                AppHelper.updateBadges(totals);
                break;
            }
            case 6: {
                menu.findItem(R.id.nav_register_help).setChecked(true);
                break;
            }
            case 7:
            case 8: {
                menu.findItem(R.id.nav_school).setChecked(true);
                break;
            }
            case 9: {
                menu.findItem(R.id.nav_profile).setChecked(true);
                break;
            }
            case 10:
            case 11: {
                menu.findItem(R.id.nav_grades).setChecked(true);
                break;
            }
            case 12:
            case 13: {
                menu.findItem(R.id.nav_behav).setChecked(true);
                break;
            }
            case 14:
            case 15: {
                menu.findItem(R.id.nav_payments).setChecked(true);
                break;
            }
            case 16: {
                menu.findItem(R.id.nav_home).setChecked(true);
                // Builds the dev-info page data; missing preference keys fall back to 0 or "{}".
                // objArr is put into meta first, so if the stored ntf_FeedList is not valid JSON
                // the exception skips objMntda but meta still carries objArr.
                JSONObject meta = new JSONObject();
                JSONArray objArr = new JSONArray();
                try {
                    objArr.put(Build.MANUFACTURER + " / " + Build.MODEL);
                    objArr.put("Sdk: " + Build.VERSION.SDK_INT);
                    objArr.put(StudentStatus.getGlobIdQuery(false));
                    meta.put("objArr", objArr);

                    SharedPreferences prefs = AppSettings.getPrefs();
                    JSONObject objMntda = new JSONObject();
                    int globLastChatId = prefs.getInt("globLastChatId", 0);
                    objMntda.put("globLastChatId", globLastChatId);
                    int mntdaCountAll = prefs.getInt("ntf_MntdaCount", 0);
                    objMntda.put("mntdaCountAll", mntdaCountAll);
                    int feedCountAll = prefs.getInt("ntf_FeedCount", 0);
                    objMntda.put("feedCountAll", feedCountAll);
                    JSONObject ntf_FeedList = new JSONObject(prefs.getString("ntf_FeedList", "{}"));
                    objMntda.put("ntf_FeedList", ntf_FeedList);
                    meta.put("objMntda", objMntda);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                view.loadUrl("javascript:SetContent ( " + meta + " );");
                break;
            }
            default: {
                // Any page whose name contains open-montada.aspx cancels notification 104, then
                // the drawer item is chosen by substring, e.g. "behav.aspx?std=2" checks nav_behav
                // and anything unmatched checks nav_home.
                if (page.contains("open-montada.aspx")) {
                    AppHelper.cancelNotification(104);
                }
                if (page.contains("marks.aspx")) {
                    menu.findItem(R.id.nav_grades).setChecked(true);
                } else if (page.contains("behav.aspx")) {
                    menu.findItem(R.id.nav_behav).setChecked(true);
                } else if (page.contains("payments.aspx")) {
                    menu.findItem(R.id.nav_payments).setChecked(true);
                } else {
                    menu.findItem(R.id.nav_home).setChecked(true);
                }
            }
        }
        // Below KitKat (SDK 19) the page's Set_Page_For_Sdk_Less19 function is called with 22 and
        // the actual SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.loadUrl("javascript:Set_Page_For_Sdk_Less19(22, " + Build.VERSION.SDK_INT + ");");
        }
        super.onPageFinished(view, url);
        Log.d("jdoe-onPageFinished", url);
        // ScrollToTop is posted to the view's queue and runs half a second after this callback.
        view.postDelayed(new ScrollToTop(this, view), 500);
    }

    /**
     * A start of the bundled login page, query or not, while logged in is stopped and replaced by
     * the home URL; every other start shows the progress panel at 0.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("jdoe-onPageStarted", url);
        if (url.equals("data:text/html,chromewebdata")) {
            url = AppHelper.mainActivity.getLastUrl();
        }
        super.onPageStarted(view, url, favicon);
        if (url.startsWith("file:///android_asset/www/pgLogin.html") && AppSettings.isLoggedIn()) {
            Log.d("jdoe-onPageStarted-aa", "stopping");
            view.stopLoading();
            view.loadUrl(AppHelper.getHomeUrl());
        } else {
            AppHelper.mainActivity.progressPanel.setVisibility(View.VISIBLE);
            AppHelper.mainActivity.setProgress(0);
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Stores a numbered title and the description prefixed by an Arabic label, then loads the
        // error page; its finish (state 0) injects them.
        Log.d("jdoe-onReceivedError", AppHelper.describeCacheMode(view) + " - " + errorCode + " - " + description + " - " + failingUrl);
        errorTitle = "خطأ: " + errorCode;
        // A host lookup failure replaces the numbered title with a fixed Arabic message.
        if (errorCode == ERROR_HOST_LOOKUP) {
            errorTitle = "الرجاء التأكد من الاتصال بالإنترنت";
        }
        errorMessage = "رسالة الخطأ:<br/>" + description;
        view.loadUrl(AppHelper.mainActivity.getString(R.string.PageErrorUrl));
    }

    /**
     * Returning false lets the WebView load the URL; true means it was handled here. The prefix
     * checks run before command parsing, so a URL under the server or sd URL stays in the WebView
     * even if its path looks like a command.
     */
    @SuppressWarnings({"deprecation", "null"})
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("jdoe-shouldOverride", url);
        if (url.startsWith(AppSettings.getServerUrl())) {
            return false;
        }

        String sdUrl = AppSettings.getSdUrl(true);
        // An empty sd URL is skipped because every string starts with "", which would keep all
        // URLs in the WebView.
        if (!sdUrl.equals("")) {
            if (url.startsWith(sdUrl)) {
                return false;
            }
        }
        if (url.startsWith("file:///android_asset/www")) {
            return false;
        }
        if (url.contains("/schoolview.aspx")) {
            return false;
        }
        // Any Play Store link opens this app's own store page, first through the market: scheme
        // and, if no app handles it, through the web page.
        if (url.startsWith("https://play.google.com/")) {
            String appPackageName = AppHelper.mainActivity.getPackageName();
            try {
                AppHelper.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                AppHelper.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;
        }

        if (url.startsWith("tel:")) {
            // ACTION_DIAL only opens the dialer with the number filled in; when no app handles it
            // a dialog shows the URL.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(url));
            try {
                AppHelper.mainActivity.startActivity(callIntent);
            } catch (ActivityNotFoundException anfe) {
                AppHelper.showDialogOnMain("Not Supported Url", url, null);
            }
            return true;
        }

        if (url.startsWith("mailto:")) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse(url));
            try {
                AppHelper.mainActivity.startActivity(mailIntent);
            } catch (ActivityNotFoundException anfe) {
                AppHelper.showDialogOnMain("Not Supported Url", url, null);
            }
            return true;
        }
        if (url.startsWith("market:")) {
            return false;
        }

        Log.d("jdoe-shouldOverride-ELSE", url + " curr: " + view.getUrl());
        String cmd = "";
        String qStr = "";
        int i1 = url.indexOf('?');
        if (i1 > -1) {
            qStr = url.substring(i1 + 1);
            cmd = url.substring(0, i1);
        } else {
            cmd = url;
        }
        cmd = cmd.trim().toLowerCase();
        cmd = cmd.replace("http://", "");
        cmd = cmd.replace("/", "");

        // With no query, qArr is a single empty string, not an empty array.
        String[] qArr = qStr.split("&");

        int state = 0;
        switch (cmd) {
            case "api-relogin":
                state = 1;
                break;
            case "api-logout":
                state = 2;
                break;
            case "api-share-app":
                state = 0;
                break;
            case "api-pg-update":
                state = 3;
                break;
            case "api-school-images":
                state = 4;
                break;
            case "api-open-image":
                state = 5;
                break;
            case "api-get-grade-image":
                state = 6;
                break;
            case "api-set-privs":
                state = 7;
                break;
            default:
                state = -1;
        }

        switch (state) {
            case 0: {
                AppHelper.mainActivity.shareApp();
                break;
            }
            case 1: {
                try {
                    // Calls within 1.5 s of the last timed relogin add to a counter, and the third
                    // one is dropped; the time is only reset after a slower call. E.g. calls at 0,
                    // 0.2, 0.4 and 0.6 s load, load, load and skip; a call at 2 s resets and
                    // loads.
                    if ((new Date().getTime()) - lastReloginTime < 1500) {
                        reloginCount++;
                        if (reloginCount >= 3) break;
                        // otherwise go on and reload
                    } else {
                        reloginCount = 0;
                        lastReloginTime = new Date().getTime();
                    }

                    // The whole query is the URL-encoded relative path: "marks.aspx%3Fstd%3D3"
                    // loads sdUrl + "/marks.aspx?std=3".
                    String relUrl = URLDecoder.decode(qStr, "UTF-8");
                    view.loadUrl(AppSettings.getSdUrl(true) + "/" + relUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                // Tasks that show dialogs or start activities run through runOnUiThread; they
                // receive the raw query or its '&' parts.
                AppHelper.mainActivity.runOnUiThread(new ForceLogoutTask(this, qStr));
                break;
            }
            case 3: {
                // A logged-in user gets the server's updt1.aspx page; otherwise the bundled login
                // page loads.
                if (AppSettings.isLoggedIn()) {
                    view.loadUrl(AppSettings.getSdUrl(true) + "/updt1.aspx");
                } else {
                    view.loadUrl("file:///android_asset/www/pgLogin.html");
                }
                break;
            }
            case 4: {
                AppHelper.mainActivity.runOnUiThread(new SchoolImagesTask(this, qArr));
                break;
            }
            case 5: {
                AppHelper.mainActivity.runOnUiThread(new OpenFileViewer(this, qArr));
                break;
            }
            case 6: {
                AppHelper.mainActivity.runOnUiThread(new ShareGradeImage(this, qArr));
                break;
            }
            case 7: {
                AppHelper.mainActivity.runOnUiThread(new ApplyPrivileges(this, qStr));
                break;
            }
            default: {
                // Unknown commands only show a dialog, and true is still returned, so the WebView
                // never tries to load them.
                AppHelper.showDialogOnMain("Not Supported Url", url, null);
                break;
            }
        }
        return true;

    }
}
