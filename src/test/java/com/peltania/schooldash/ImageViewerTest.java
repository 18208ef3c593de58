/*
 * Checks that special api-* URLs caught by the web view client open PagerActivity with the right
 * intent, and that the pager and ImagePagerAdapter show the images. A SchoolServer constructed
 * with 0 serves the school's data, is marked logged in before the activity starts, and is stopped
 * after each test. openedFrom hands a URL to shouldOverrideUrlLoading, waits for an activity to be
 * started and returns its intent, from which the test builds PagerActivity. shown waits until the
 * page view tagged "mv" holds a bitmap.
 */
package com.peltania.schooldash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.URLEncoder;

import schoolserver.SchoolServer;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    SchoolServer server;
    MainActivity activity;
    WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer(0);
        loggedIn(server);
        activity = start();
        client = shadowOf(activity.webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Intent openedFrom(String url) {
        client.shouldOverrideUrlLoading(activity.webView, url);
        // The wait uses peek, which leaves the intent queued, so the get that follows still
        // returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static PhotoView shown(PagerActivity pager) {
        // Waits both for the page view to exist and for its drawable to carry a bitmap, since the
        // image arrives after the view.
        waitFor(() -> pager.findPageView("mv") != null && bitmap((PhotoView) pager.findPageView("mv")) != null);
        return (PhotoView) pager.findPageView("mv");
    }

    static Bitmap bitmap(PhotoView view) {
        // Null until an image is set; any drawable that is set is read as a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void schoolImagesOpenAtTheIndexAndPageThrough() throws Exception {
        // The query holds the start index 1, the encoded server base URL and school code 1001. Two
        // image URLs are expected, the pager opens on the last one with next hidden, and a step
        // back shows prev hidden and next visible.
        Intent intent = openedFrom("http://api-school-images?1&" + URLEncoder.encode(server.url() + "/", "UTF-8") + "&1001");
        assertEquals(View.GONE, activity.progressPanel.getVisibility());
        assertEquals(2, new JSONArray(intent.getStringExtra("Data-JsonUrls")).length());
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        assertEquals(1, pager.viewPager.getCurrentItem());
        shown(pager);
        assertEquals(View.GONE, pager.nextButton.getVisibility());
        pager.prevButton.performClick();
        assertEquals(0, pager.viewPager.getCurrentItem());
        assertEquals(View.GONE, pager.prevButton.getVisibility());
        assertEquals(View.VISIBLE, pager.nextButton.getVisibility());
        shown(pager);
    }

    @Test
    public void schoolImagesErrorsShowDialogs() throws Exception {
        // School 999 yields a dialog carrying the server's own error text. After the server is
        // stopped, the same kind of request shows the connection message and hides the progress
        // panel.
        client.shouldOverrideUrlLoading(activity.webView, "http://api-school-images?0&" + URLEncoder.encode(server.url() + "/", "UTF-8") + "&999");
        waitFor(() -> dialogText() != null);
        assertEquals("خطأ من المخدم:\nلا توجد صور لهذه المدرسة", dialogText());
        server.stop();
        client.shouldOverrideUrlLoading(activity.webView, "http://api-school-images?0&" + URLEncoder.encode(server.url() + "/", "UTF-8") + "&1001");
        waitFor(() -> "يرجى التأكد من الاتصال بالانترنت".equals(dialogText()));
        assertEquals(View.GONE, activity.progressPanel.getVisibility());
    }

    @Test
    public void openImageShowsThatImageWithItsTitle() throws Exception {
        // The query holds the image path, the encoded title and the base URL. The title ends up in
        // the pager's action bar.
        Intent intent = openedFrom("http://api-open-image?images%2Fyard.png&" + URLEncoder.encode("الساحة", "UTF-8") + "&" + URLEncoder.encode(server.url() + "/", "UTF-8"));
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        assertEquals("الساحة", pager.getSupportActionBar().getTitle());
        shown(pager);
    }

    @Test
    public void gradeImageIsSavedAndSharedOnLoadFromMenuAndButton() {
        // After the grade image loads, a share chooser is started on its own, and the menu item
        // and the fab each start one more. All three wrap a send whose stream is a file under
        // SchoolDash/grade.
        Intent intent = openedFrom("http://api-get-grade-image?2025-2026&final");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        shown(pager);
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        pager.onOptionsItemSelected(new RoboMenuItem(0));
        pager.findViewById(R.id.fab).performClick();
        for (int i = 0; i < 3; i++) {
            Intent chooser = shadowOf(pager).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertTrue(file.getPath(), file.isFile() && file.getParent().endsWith("/SchoolDash/grade"));
        }
    }

    @Test
    public void adapterShowsTheGivenBitmapOrLoadsRelativeUrlsFromTheSchoolServer() {
        // An intent carrying Data-bmpImage shows that bitmap at once. The adapter built with a
        // relative URL loads the image from the school server into the page's "mv" view.
        Intent intent = new Intent().putExtra("Data-JsonUrls", "[{url: 'url-bmp', desc: ''}]")
                .putExtra("Data-bmpImage", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        assertNotNull(bitmap((PhotoView) pager.findPageView("mv")));
        ImagePagerAdapter adapter = new ImagePagerAdapter(pager, "[{url: 'images/front.png'}]", "", null);
        View page = (View) adapter.instantiateItem(new FrameLayout(pager), 0);
        waitFor(() -> bitmap((PhotoView) page.findViewWithTag("mv")) != null);
    }
}
