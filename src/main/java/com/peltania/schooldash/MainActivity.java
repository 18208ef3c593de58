/*
 * Hosts the app's one screen, a web view inside a navigation drawer with a progress panel over it.
 * onCreate publishes the activity as AppHelper.mainActivity, loads the home page or a page a
 * launch intent asks for, and starts the alarm. Drawer items open bundled asset pages, or
 * school-server pages that need a login. Login runs as two chained ServerTask requests whose
 * replies come back to onResult, which stores the login in AppSettings and reloads home.
 * onActivityResult hands a picked or captured image back to whichever file callback the web view
 * left pending.
 */
package com.peltania.schooldash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ResultListener, NavigationView.OnNavigationItemSelectedListener {

    static final String LOGIN_PAGE = "file:///android_asset/www/pgLogin.html";

    WebSubView webView;
    NavigationView navigationView;
    DrawerLayout drawer;
    View progressPanel;
    ProgressBar progressBar;
    View coverView;
    /**
     * True only between onResume and onPause.
     */
    boolean isActive = false;
    /**
     * True from onCreate until onDestroy.
     */
    boolean isAppOpen = false;
    /**
     * Set to 1 when a login succeeds, just before the home page reloads.
     */
    int afterLogin = 0;
    /**
     * Set with the home reload after login.
     */
    boolean clearHistoryOnLoad = false;
    /**
     * Empty until setCurrentUrl is first called.
     */
    String lastUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other classes, such as ApplyPrivileges and SchoolImagesResponseHandler, reach this
        // activity only through this static field.
        AppHelper.mainActivity = this;
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // shown while a page or a request loads
        progressPanel = findViewById(R.id.progressPanel);
        progressBar = findViewById(R.id.progressBar);
        coverView = findViewById(R.id.coverView);
        webView = findViewById(R.id.webView);
        webView.setupWebView();
        isAppOpen = true;

        String url = AppHelper.getHomeUrl();
        if ("ExtraOption_GoTo".equals(getIntent().getStringExtra("ExtraOption"))) {
            url = AppSettings.getSdUrl(false) + getIntent().getStringExtra("ExtraGoToUrl");
        }
        webView.loadUrl(url);
        AlarmReceiver.startAlarm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isAppOpen = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then steps back through the web view's history, and
        // finishes the activity only when neither applies.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    String getLastUrl() {
        return lastUrl;
    }

    void setCurrentUrl(String url) {
        lastUrl = url;
    }

    void toggleDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    void logout() {
        // Only the login flag, password and token are cleared; school code, user name and server
        // URLs stay, so the login page can be filled again.
        AppSettings.getEditor().putBoolean("IsLoggedIn", false).remove("Password").remove("Token").apply();
        navigationView.getMenu().findItem(R.id.nav_login).setChecked(true);
        webView.loadUrl(LOGIN_PAGE);
    }

    void applyPrivileges(long flags) {
        // The cast keeps only the low 32 bits of the long.
        AppSettings.getEditor().putInt("UserFlags", (int) flags).apply();
    }

    void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, getString(R.string.app_name2)));
    }

    File createImageFile() throws IOException {
        // createTempFile adds its own random digits between prefix and suffix, so two calls in the
        // same second still get different files.
        return File.createTempFile("JPEG_" + AppHelper.formatDateTime(Calendar.getInstance()), ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    @Override
    public void onResult(TaskMessage result) {
        progressPanel.setVisibility(View.GONE);
        // The payload holds the server URL, school code, user name and password at indexes 0 to 3,
        // and the server's JSON reply at index 4.
        Object[] payload = (Object[]) result.payload;
        JSONObject reply = (JSONObject) payload[4];
        // A missing uiStatus counts as 0, so any reply without uiStatus 1 shows its uiMsg and
        // stops the chain here.
        if (reply.optInt("uiStatus", 0) != 1) {
            AppHelper.showDialog(this, "تسجيل الدخول", reply.optString("uiMsg"), null);
            return;
        }
        switch (result.type) {
            case "get-School-By-Code":
                // The lookup server is saved, and the panel is shown again because the second
                // request now starts.
                AppSettings.getEditor().putString("ServerUrl", (String) payload[0]).apply();
                progressPanel.setVisibility(View.VISIBLE);
                // The login goes to the sdUrl named in the lookup reply; without one it goes to
                // the same server as the lookup.
                new ServerTask(this).execute(new TaskMessage("login-to-school", new String[]{
                        reply.optString("sdUrl", (String) payload[0]), (String) payload[1], (String) payload[2], (String) payload[3]}));
                break;
            case "login-to-school":
                // Only here is IsLoggedIn set to true, together with every credential, the token
                // and the flags, in one apply.
                AppSettings.getEditor().putString("SdUrl", (String) payload[0]).putString("SchoolCode", (String) payload[1])
                        .putString("UserName", (String) payload[2]).putString("Password", (String) payload[3])
                        .putString("Token", reply.optString("token")).putInt("UserFlags", reply.optInt("userFlags"))
                        .putBoolean("IsLoggedIn", true).apply();
                afterLogin = 1;
                clearHistoryOnLoad = true;
                webView.loadUrl(AppHelper.getHomeUrl());
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        String url;
        switch (item.getItemId()) {
            case R.id.nav_login: url = LOGIN_PAGE; break;
            case R.id.nav_about_app: url = "file:///android_asset/www/about-schooldash.html"; break;
            case R.id.nav_about_dev: url = "file:///android_asset/www/about-dev.html"; break;
            case R.id.nav_register_help: url = "file:///android_asset/www/pgRegHelp.html"; break;
            case R.id.nav_school: url = onSchoolServer("/schoolview.aspx"); break;
            case R.id.nav_profile: url = onSchoolServer("/profile.aspx"); break;
            case R.id.nav_grades: url = onSchoolServer("/select-std.aspx?pg=marks.aspx"); break;
            case R.id.nav_behav: url = onSchoolServer("/select-std.aspx?pg=behav.aspx"); break;
            case R.id.nav_payments: url = onSchoolServer("/select-std.aspx?pg=payments.aspx"); break;
            // Any other item opens the home page.
            default: url = AppHelper.getHomeUrl();
        }
        webView.loadUrl(url);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // the school's pages need a login: without one the login page opens
    String onSchoolServer(String page) {
        return AppSettings.isLoggedIn() ? AppSettings.getSdUrl(false) + page : LOGIN_PAGE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1001 and 1003 are handled; every other result stops after the super
        // call.
        if (requestCode != 1001 && requestCode != 1003) return;
        Uri picked = null;
        // On a cancel, picked stays null and each pending callback is still answered with null.
        if (resultCode == RESULT_OK) {
            // the camera answers without data: its photo is in the file named by currentUrl
            picked = data != null && data.getData() != null ? data.getData()
                    : webView.currentUrl != null ? Uri.parse(webView.currentUrl) : null;
        }
        // Each callback is answered once and then cleared, so a later result cannot reach it
        // again; one takes a Uri array, the other a single Uri.
        if (webView.uploadMessage != null) {
            webView.uploadMessage.onReceiveValue(picked == null ? null : new Uri[]{picked});
            webView.uploadMessage = null;
        }
        if (webView.filePathCallback != null) {
            webView.filePathCallback.onReceiveValue(picked);
            webView.filePathCallback = null;
        }
    }
}
