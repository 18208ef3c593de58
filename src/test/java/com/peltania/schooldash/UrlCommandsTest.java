/*
 * Calls shouldOverrideUrlLoading on the activity's own WebViewClient and checks what each caught
 * URL does: app commands, share, dial, mail, store links, flag settings and relogin. A return of
 * true means the client handled the URL itself; false means the web view loads it. Outcomes are
 * read from the next started intent, the last loaded URL, saved settings or the dialog text. The
 * last test taps each drawer item and checks the page it loads, with and without a login.
 */
package com.peltania.schooldash;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The URLs that AppWebViewClient.shouldOverrideUrlLoading catches, and the drawer's items. */
@RunWith(RobolectricTestRunner.class)
public class UrlCommandsTest {
    /**
     * SdUrl is set to this address and ServerUrl to another port, so the checks show that school
     * pages are built on SdUrl.
     */
    static final String SCHOOL = "http://localhost:9";
    MainActivity activity;
    WebViewClient client;

    @Before
    public void setUp() {
        AppSettings.getEditor().putString("ServerUrl", "http://localhost:8").putString("SdUrl", SCHOOL).apply();
        activity = start();
        client = shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Returns whether the client caught the URL, calling waitFor once with an always-true
     * condition before the test reads any result.
     */
    boolean open(String url) {
        boolean caught = client.shouldOverrideUrlLoading(activity.webView, url);
        waitFor(() -> true);
        return caught;
    }

    /**
     * Each call takes the next intent the activity started, so the calls must follow the order of
     * the opened URLs.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appCommandsAndOutsideLinks() {
        assertTrue(open("http://api-share-app"));
        // The share intent is wrapped, and the check reads the inner intent from EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.peltania.schooldash", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(open("tel:0791234567"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(open("mailto:school@example.org"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        assertTrue(open("https://play.google.com/store/apps/details?id=x"));
        assertEquals("market://details?id=com.peltania.schooldash", started().getDataString());
        assertTrue(open("http://api-set-privs?32768"));
        // The number after the question mark is saved as the user flags.
        assertEquals(32768, AppSettings.getUserFlags());
        // URLs on the ServerUrl host and bundled pages are not caught, so the web view loads them.
        assertFalse(open("http://localhost:8/ws.aspx"));
        assertFalse(open("file:///android_asset/www/pgLogin.html"));
        assertTrue(open("http://unknown-command?x"));
        // An unknown api- command is still caught, and its URL is shown in the dialog.
        assertEquals("http://unknown-command?x", dialogText());
    }

    @Test
    public void mailAndPhoneLinksWithNoAppForThemSayNotSupported() {
        // With checkActivities on, starting an intent that no app handles fails, so the client
        // shows the link in a dialog instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(open("mailto:school@example.org"));
        assertEquals("mailto:school@example.org", dialogText());
        assertTrue(open("tel:0791234567"));
        assertEquals("tel:0791234567", dialogText());
    }

    @Test
    public void reloginLoadsTheDecodedSchoolPageButNotOnAndOnInQuickSuccession() {
        AppSettings.getEditor().putBoolean("IsLoggedIn", true).apply();
        // The %3F and %3D in the query are decoded, so the page opens as marks.aspx?stdid=11 on
        // SdUrl.
        assertTrue(open("http://api-relogin?marks.aspx%3Fstdid%3D11"));
        assertEquals(SCHOOL + "/marks.aspx?stdid=11", lastUrl(activity));
        open("http://api-relogin?a.aspx");
        assertEquals(SCHOOL + "/a.aspx", lastUrl(activity));
        open("http://api-relogin?b.aspx");
        open("http://api-relogin?c.aspx");
        // A third relogin right after two others is not loaded; the check does not say whether
        // b.aspx was loaded.
        assertNotEquals(SCHOOL + "/c.aspx", lastUrl(activity));
    }

    @Test
    public void pageUpdateNeedsALogin() {
        open("http://api-pg-update");
        // Without a login, the update command opens the login page instead.
        assertEquals("file:///android_asset/www/pgLogin.html", lastUrl(activity));
        AppSettings.getEditor().putBoolean("IsLoggedIn", true).apply();
        open("http://api-pg-update");
        assertEquals(SCHOOL + "/updt1.aspx", lastUrl(activity));
    }

    @Test
    public void eachDrawerItemOpensItsPage() {
        AppSettings.getEditor().putBoolean("IsLoggedIn", true).apply();
        // Item names with the URL each one loads; grades, behaviour and payments all go through
        // select-std.aspx, with their page in pg.
        String[][] items = {{"nav_home", SCHOOL + "/index.aspx"}, {"nav_login", "file:///android_asset/www/pgLogin.html"},
                {"nav_about_app", "file:///android_asset/www/about-schooldash.html"}, {"nav_about_dev", "file:///android_asset/www/about-dev.html"},
                {"nav_register_help", "file:///android_asset/www/pgRegHelp.html"}, {"nav_school", SCHOOL + "/schoolview.aspx"},
                {"nav_profile", SCHOOL + "/profile.aspx"}, {"nav_grades", SCHOOL + "/select-std.aspx?pg=marks.aspx"},
                {"nav_behav", SCHOOL + "/select-std.aspx?pg=behav.aspx"}, {"nav_payments", SCHOOL + "/select-std.aspx?pg=payments.aspx"}};
        for (String[] item : items) {
            activity.navigationView.getMenu().performIdentifierAction(
                    activity.getResources().getIdentifier(item[0], "id", activity.getPackageName()), 0);
            assertEquals(item[1], lastUrl(activity));
        }
        // Once the login is cleared, a school item such as grades opens the login page instead.
        AppSettings.getEditor().putBoolean("IsLoggedIn", false).apply();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_grades, 0);
        assertEquals("file:///android_asset/www/pgLogin.html", lastUrl(activity));
    }
}
