/*
 * WebView subclass that configures itself for the app's pages and holds file-chooser callbacks.
 * setupWebView enables JavaScript and DOM storage, exposes a PageViews bridge as MobAppInterface,
 * installs the chrome and page clients, extends the user agent and turns on the app cache.
 * Single-argument loadUrl calls go through the override, which adds headers from
 * AppHelper.buildHeaders, flagged by whether the URL starts with the configured site URL.
 */
package com.peltania.schooldash;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebSubView extends WebView {
    public String currentUrl;
    public ValueCallback uploadMessage;
    public ValueCallback filePathCallback;
    /**
     * Static, so one upload type is shared by every instance; JsCommandRunnable's
     * file-upload-set-type command sets it.
     */
    static String uploadType = "ftyp-all";

    public WebSubView(Context context) {
        super(context);
    }

    public WebSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs AppHelper.mainActivity to be set first, since the bridge, user agent string and cache
     * path all read it.
     */
    public void setupWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        PageViews bridge = new PageViews(AppHelper.mainActivity, this) ;
        addJavascriptInterface(bridge, "MobAppInterface");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        setWebChromeClient(new ImageChooserClient(this));
        setWebViewClient(new AppWebViewClient());
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + " SdkVersion=" + Build.VERSION.SDK_INT + "; " + AppHelper.mainActivity.getString(R.string.userAgnt) + "/mob.v." + AppHelper.getVersionName() + ";");
        webSettings.setAppCachePath(AppHelper.mainActivity.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setLongClickable(true);
    }

    /**
     * Each pending callback is answered with null and then cleared, so it is not answered twice.
     */
    void clearFileCallbacks(){
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        // An empty base URL never counts as a match, so no URL gets the site flag in that case.
        String baseUrl = AppSettings.getSdUrl(true);
        super.loadUrl(url, AppHelper.buildHeaders(!baseUrl.equals("") && url.startsWith(baseUrl)));
    }
}
