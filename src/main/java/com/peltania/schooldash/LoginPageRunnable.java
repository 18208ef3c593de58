/*
 * When run, checks the login entry in the navigation menu and loads the bundled login page into
 * the web view.
 */
package com.peltania.schooldash;

class LoginPageRunnable implements Runnable {
    final PageViews bridge;
    LoginPageRunnable(final PageViews bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.mainActivity.navigationView.getMenu().findItem(R.id.nav_login).setChecked(true);
        bridge.webView.loadUrl("file:///android_asset/www/pgLogin.html");
    }
}
