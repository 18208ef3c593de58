/*
 * Exercises ImageChooserClient, the web view's chrome client, for a page's file input.
 * WebSubView.uploadType decides what the chooser intent offers; the picker is started for a
 * result, and the result goes to the page's ValueCallback. received collects every value the
 * callback gets, so tests check both the values and how many arrived. uploadType is static and is
 * set to ftyp-all before start, so each test begins from the same type.
 */
package com.peltania.schooldash;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A page's file input: the chooser by upload type, and the picked file handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    MainActivity activity;
    ImageChooserClient chooser;
    final List<Object> received = new ArrayList<>();
    /**
     * Typed as Object so that both the Uri[] of the newer chooser and the single value of the old
     * one can be collected.
     */
    final ValueCallback<Object> callback = received::add;
    final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    };

    @Before
    public void setUp() {
        WebSubView.uploadType = "ftyp-all";
        activity = start();
        chooser = (ImageChooserClient) shadowOf(activity.webView).getWebChromeClient();
    }

    @Test
    public void imageTypeOpensImagePickerAndHandsBackThePickedFile() {
        // The type change runs through the bridge, so the test waits for the static field before
        // opening the chooser.
        bridge(activity).command("file-upload-set-type", "[\"ftyp-image\"]");
        waitFor(() -> WebSubView.uploadType.equals("ftyp-image"));
        chooser.onShowFileChooser(activity.webView, callback, params);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        assertEquals("image/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));
    }

    @Test
    public void allTypesOfferTheCameraWhosePhotoIsHandedBack() {
        // A resolvable ACTION_IMAGE_CAPTURE activity makes the camera available. With ftyp-all the
        // request code is 1003, and webView.currentUrl holds the .jpg path the photo is written
        // to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        chooser.onShowFileChooser(activity.webView, callback, params);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, picker.requestCode);
        assertTrue(activity.webView.currentUrl.endsWith(".jpg"));
        // The camera returns no data, so the URI handed back is the one built from the stored .jpg
        // path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.parse(activity.webView.currentUrl), ((Uri[]) received.get(0))[0]);
    }

    // Android hands a camera's file: output to the media store first; here it answers the scan.
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns the same content URI under EXTRA_STREAM for any method and arguments. The other
         * operations return null or 0.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void oldStyleChooserGetsOneUriAndNullWhenCancelled() {
        // The old-style chooser gets the accept type directly. Cancelling delivers exactly one
        // null and leaves filePathCallback null.
        chooser.openFileChooser((ValueCallback) callback, "application/pdf");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("application/pdf", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));
        assertNull(activity.webView.filePathCallback);
    }

    @Test
    public void settingTheTypeClearsWaitingCallbacks() {
        // A chooser is left waiting. Setting the upload type answers its callback once with null
        // and leaves uploadMessage null.
        chooser.onShowFileChooser(activity.webView, callback, params);
        bridge(activity).command("file-upload-set-type", "[\"ftyp-image\"]");
        waitFor(() -> received.size() == 1);
        assertNull(received.get(0));
        assertNull(activity.webView.uploadMessage);
    }
}
