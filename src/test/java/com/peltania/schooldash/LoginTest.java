/*
 * Runs the login and logout flows against a SchoolServer constructed with 0. Login goes through
 * the bridge's loginSubmit, logout through api-logout URLs given to the web view client. Tests
 * then check stored settings, the loaded page, dialog texts and the progress panel. The server is
 * stopped in tearDown, including in the test that has already stopped it.
 */
package com.peltania.schooldash;

import android.view.View;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    SchoolServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer(0);
        activity = start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFormLogsInAndOpensHome() {
        // Valid credentials for school 1001 log in, store the name, code and the flags value
        // 32768, set afterLogin to 1 and the clear-history flag, and load index.aspx from the
        // server.
        bridge(activity).loginSubmit(server.url(), "1001", "parent1", "secret1");
        waitFor(AppSettings::isLoggedIn);
        assertEquals(server.url() + "/index.aspx", lastUrl(activity));
        assertEquals("parent1", AppSettings.getUserName());
        assertEquals("1001", AppSettings.getSchoolCode());
        assertEquals(32768, AppSettings.getUserFlags());
        assertEquals(1, activity.afterLogin);
        assertTrue(activity.clearHistoryOnLoad);
        assertEquals(View.GONE, activity.progressPanel.getVisibility());
    }

    @Test
    public void emptyFieldShowsRequiredFieldsAndSendsNothing() {
        // With the user name empty, the required-fields dialog is shown and the progress panel
        // stays hidden.
        bridge(activity).loginSubmit(server.url(), "1001", "", "secret1");
        waitFor(() -> dialogText() != null);
        assertEquals("يرجى إدخال الحقول المطلوبة", dialogText());
        assertEquals(View.GONE, activity.progressPanel.getVisibility());
    }

    @Test
    public void serverRefusalShowsItsUiMsg() {
        // A wrong password shows the refusal message and leaves the app logged out.
        bridge(activity).loginSubmit(server.url(), "1001", "parent1", "wrong");
        waitFor(() -> dialogText() != null);
        assertEquals("اسم المستخدم أو كلمة المرور غير صحيحة", dialogText());
        assertFalse(AppSettings.isLoggedIn());
    }

    @Test
    public void unknownSchoolShowsItsUiMsg() {
        // An unknown school code shows a message that includes the code.
        bridge(activity).loginSubmit(server.url(), "999", "parent1", "secret1");
        waitFor(() -> dialogText() != null);
        assertEquals("رمز المدرسة غير صحيح: 999", dialogText());
    }

    @Test
    public void unreachableServerShowsServerTaskMessage() {
        // The URL is read before stopping, so the request goes to a server that no longer answers.
        // The dialog text is expected to start with the exception's class name.
        String url = server.url();
        server.stop();
        bridge(activity).loginSubmit(url, "1001", "parent1", "secret1");
        waitFor(() -> dialogText() != null);
        assertTrue(dialogText(), dialogText().startsWith("IOException: "));
    }

    @Test
    public void logoutUrlLogsOutAndOpensLoginPage() {
        loggedIn(server);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Returning true means the client takes the URL instead of the web view. The query
        // User-Logout logs out quietly, with no dialog, and opens the login page with nav_login
        // checked.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://api-logout?User-Logout"));
        waitFor(() -> !AppSettings.isLoggedIn());
        assertEquals("file:///android_asset/www/pgLogin.html", lastUrl(activity));
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_login).isChecked());
        assertNull(dialogText());
    }

    @Test
    public void forcedLogoutSaysWhy() {
        loggedIn(server);
        // Any other query is taken as the reason and shown, decoded, after the re-login text.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://api-logout?Session%20expired");
        waitFor(() -> dialogText() != null);
        assertEquals("يجب إعادة تسجيل الدخول\nSession expired", dialogText());
    }
}
