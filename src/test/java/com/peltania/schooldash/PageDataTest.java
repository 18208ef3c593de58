/*
 * Drives the activity's own WebViewClient under Robolectric without loading real pages. Each test
 * calls onPageFinished, or onReceivedError, for a page URL, then reads back the javascript: URL
 * the activity loads in reply, which hands the page its data through SetContent. Values are
 * written to AppSettings before the call, so what the page receives comes from those saved
 * settings. The same call also checks the page's drawer item, sets the drawer badges and hides the
 * cover view, and the tests assert those too.
 */
package com.peltania.schooldash;

import android.view.Menu;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** onPageFinished fills each page and checks its drawer item; a load error opens the error page. */
@RunWith(RobolectricTestRunner.class)
public class PageDataTest {
    MainActivity activity;
    WebViewClient client;

    @Before
    public void setUp() {
        activity = start();
        // The client is read from the web view's shadow, so it is the one the activity registered,
        // and its callbacks can be called directly.
        client = shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Reports the page finished, then returns the URL that lastUrl gives for the activity: the
     * SetContent script the client loaded for that page.
     */
    String finish(String url) {
        client.onPageFinished(activity.webView, url);
        return lastUrl(activity);
    }

    @Test
    public void loginPageGetsSavedLoginWithDefaultServerBlank() {
        // The apostrophe in the user name shows that values sit unescaped inside double quotes,
        // and with no ServerUrl saved pServerUrl comes through empty.
        AppSettings.getEditor().putString("UserName", "o'neil").putString("SchoolCode", "1001").apply();
        assertEquals("javascript:SetContent ( {pServerUrl: \"\", pUserName: \"o'neil\", pSchoolCode: \"1001\" } );",
                finish("file:///android_asset/www/pgLogin.html"));
        AppSettings.getEditor().putString("ServerUrl", "http://localhost:9").apply();
        // The saved server URL arrives with each slash escaped as \/, so the check looks for that
        // form.
        assertTrue(finish("file:///android_asset/www/pgLogin.html").contains("pServerUrl: \"http:\\/\\/localhost:9\""));
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_login).isChecked());
        assertEquals(View.GONE, activity.coverView.getVisibility());
    }

    @Test
    public void aboutPageGetsVersion() {
        // Only the prefix up to "Device: " is compared; the rest of the version string is not
        // checked.
        assertTrue(finish("file:///android_asset/www/about-schooldash.html")
                .startsWith("javascript:SetContent ( {pVerStr: 'Code: 1 , 1.0<br/>Device: "));
    }

    @Test
    public void homePageGetsCountsAndAfterLoginAndSetsBadges() throws Exception {
        // Two students are saved as the notify list; the Grade, Payment and Absence counts
        // asserted below are what the home page receives for these two lines.
        StudentStatus one = StudentStatus.parse("11,a,3,2,4,0,5,1,10,14-12-2026");
        StudentStatus two = StudentStatus.parse("12,b,8,1,10,0,13,0,0,0");
        StudentStatus.saveNotifyList(Arrays.asList(one, two));
        // afterLogin is read once: it is passed on as after_login and then reset to 0, as the
        // later assertions check.
        activity.afterLogin = 1;
        String js = finish("http://localhost:9/index.aspx");
        // Cuts the 24-character "javascript:SetContent ( " prefix and the 3-character " );"
        // suffix, which leaves only the JSON argument to parse.
        JSONObject meta = new JSONObject(js.substring("javascript:SetContent ( ".length(), js.length() - 3));
        assertEquals(3, meta.getJSONObject("notify_meta").getInt("Grade"));
        assertEquals(1, meta.getJSONObject("notify_meta").getInt("Payment"));
        assertEquals(1, meta.getJSONObject("notify_meta").getInt("Absence"));
        assertEquals(1, meta.getInt("after_login"));
        assertEquals(0, activity.afterLogin);
        Menu menu = activity.navigationView.getMenu();
        assertEquals("3", ((TextView) menu.findItem(R.id.nav_grades).getActionView()).getText().toString());
        // The behaviour item's badge is hidden rather than showing a number, while the grades
        // badge above shows its count.
        assertEquals(View.GONE, menu.findItem(R.id.nav_behav).getActionView().getVisibility());
    }

    @Test
    public void devInfoPageGetsDeviceAndForumState() throws Exception {
        AppSettings.getEditor().putInt("globLastChatId", 22).putInt("ntf_FeedCount", 3).apply();
        String js = finish("http://localhost:9/dev-info.aspx");
        JSONObject meta = new JSONObject(js.substring("javascript:SetContent ( ".length(), js.length() - 3));
        // The third entry of objArr ends with the saved last chat id, 22.
        assertEquals("&glob=0,0,0,22", meta.getJSONArray("objArr").getString(2));
        assertEquals(3, meta.getJSONObject("objMntda").getInt("feedCountAll"));
    }

    @Test
    public void loadErrorOpensErrorPageWithTitleAndMessage() {
        // A load error makes the client open the bundled error page; finishing that page then
        // gives it a header, plus a message made from the error description after a fixed prefix.
        client.onReceivedError(activity.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
        assertEquals("file:///android_asset/www/pgError.html", lastUrl(activity));
        assertEquals("javascript:SetContent ( {err_hdr: 'الرجاء التأكد من الاتصال بالإنترنت', err_msg: 'رسالة الخطأ:<br/>net::ERR_NAME_NOT_RESOLVED' } );",
                finish("file:///android_asset/www/pgError.html"));
    }

    @Test
    public void eachPageChecksItsDrawerItem() {
        // Pairs of page path and drawer item name; a query string still matches its item, and
        // open-montada.aspx checks the home item.
        String[][] pages = {{"pgHome.html", "nav_home"}, {"about-dev.html", "nav_about_dev"},
                {"pgRegHelp.html", "nav_register_help"}, {"schools.aspx", "nav_school"}, {"profile.aspx", "nav_profile"},
                {"select-std.aspx?pg=marks.aspx", "nav_grades"}, {"behav.aspx?stdid=11", "nav_behav"},
                {"payments.aspx", "nav_payments"}, {"open-montada.aspx?id=3", "nav_home"}};
        for (String[] page : pages) {
            finish("http://localhost:9/" + page[0]);
            // getIdentifier turns each item name into its resource id at run time, so the pairs
            // can be written as plain strings.
            int id = activity.getResources().getIdentifier(page[1], "id", activity.getPackageName());
            // The page path is the assertion message, so a failure names the page whose item was
            // not checked.
            assertTrue(page[0], activity.navigationView.getMenu().findItem(id).isChecked());
        }
    }
}
