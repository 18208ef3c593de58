package com.peltania.schooldash;

import android.webkit.WebView;

class ScrollToTop implements Runnable
{
    ScrollToTop( AppWebViewClient client, WebView view )
    {
        owner = client;
        webView = view;
    }
    
    final AppWebViewClient owner;
    final WebView webView;
    
    public void run()
    {
        // Nudge the scroll position, then return to the top of the page
        webView.scrollTo(1, 200);
        webView.scrollTo(0, 0);
    }
}
