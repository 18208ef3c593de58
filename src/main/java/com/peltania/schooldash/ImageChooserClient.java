/*
 * Answers file input requests from the WebSubView's page by starting picker activities on the main
 * activity, chosen by the static WebSubView.uploadType rather than the page's accept type. Newer
 * WebViews call onShowFileChooser, whose callback is kept in view.uploadMessage; the older
 * openFileChooser overloads keep theirs in view.filePathCallback. The pickers report back to the
 * main activity's onActivityResult under request code 1001 for the image picker and 1003 for the
 * file chooser.
 */
package com.peltania.schooldash;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

class ImageChooserClient extends WebChromeClient {
    ImageChooserClient(WebSubView view) {
        this.view = view;
    }

    final WebSubView view;

    /**
     * Sets AppHelper.sharedText to "web-select-image" before launching the chooser from
     * ImagePickerIntents under request code 1001.
     */
    void startImagePicker() {
        Log.d("jdoe-web-select-image", "startActivity");
        AppHelper.sharedText = "web-select-image";
        Intent chooserIntent = ImagePickerIntents.createChooserIntent(AppHelper.mainActivity);
        AppHelper.mainActivity.startActivityForResult(chooserIntent, 1001);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // "000" only fills the log line when the page gives no accept types; the accept type does
        // not affect which picker opens.
        String acceptType = "000";
        if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            acceptType = fileChooserParams.getAcceptTypes()[0];
        }
        Log.d("jdoe-FileChooser", "555: " + WebSubView.uploadType + " , " + acceptType + " , " + fileChooserParams.getFilenameHint() + " , " + fileChooserParams.getMode() + " , " + fileChooserParams.getTitle() + " , " + fileChooserParams.isCaptureEnabled());
        // The WebView waits on one callback at a time, so an unanswered earlier request is closed
        // with null before the new callback replaces it.
        if (view.uploadMessage != null) {
            view.uploadMessage.onReceiveValue(null);
        }
        view.uploadMessage = filePathCallback;

        // For any other uploadType no picker starts but true is still returned, so the callback
        // waits until the next request answers it with null.
        switch (WebSubView.uploadType) {
            case "ftyp-image": {
                startImagePicker();
                break;
            }
            case "ftyp-all": {

                // Set up the camera intent that stores the photo in a new file
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only when some app resolves ACTION_IMAGE_CAPTURE.
                // "PhotoPath" gets the view's previous currentUrl, since currentUrl is replaced
                // with the new file's "file:" path only afterwards.
                if (pictureIntent.resolveActivity(AppHelper.mainActivity.getPackageManager()) != null) {
                    //Create a file to store the image
                    File photoFile = null;
                    try {
                        photoFile = AppHelper.mainActivity.createImageFile();
                        pictureIntent.putExtra("PhotoPath", view.currentUrl);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("jdoe-ftyp-all", "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        view.currentUrl = "file:" + photoFile.getAbsolutePath();
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        // If the image file could not be created, the camera option is dropped and
                        // only the content picker remains.
                        pictureIntent = null;
                    }
                }

                // Set up the intent to get an existing file
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                // EXTRA_INITIAL_INTENTS lists extra choices shown next to the GET_CONTENT targets;
                // the array is empty when there is no camera option.
                Intent[] pickIntents = null;
                if (pictureIntent != null) {
                    pickIntents = new Intent[]{pictureIntent};
                } else {
                    pickIntents = new Intent[]{};
                }

                //We set up a chooser to allow us to pick between the file picker and camera if both are available to the user
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pickIntents);
                AppHelper.mainActivity.startActivityForResult(chooserIntent, 1003);
                break;
            }
        }
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Log.d("jdoe-FileChooser", "311");
        openFileChooser(uploadMsg, "*/*", "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        Log.d("jdoe-FileChooser", "333: " + acceptType);
        openFileChooser(uploadMsg, acceptType, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.d("jdoe-FileChooser", "444: " + WebSubView.uploadType + " , " + acceptType + " , " + capture);

        view.filePathCallback = uploadMsg;

        switch (WebSubView.uploadType) {
            case "ftyp-image": {
                startImagePicker();
                break;
            }
            case "ftyp-all": {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (acceptType == null || acceptType.equals("")) acceptType = "*/*";
                intent.setType(acceptType);
                AppHelper.mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1003);
                break;
            }
        }
    }
}
