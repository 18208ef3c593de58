/*
 * Runnable that checks the register-help navigation item and loads the bundled register-help page
 * into the owner's web view.
 */
package com.peltania.schooldash;

class OpenRegisterHelp implements Runnable {
    OpenRegisterHelp(PageViews pageViews) {
        owner = pageViews;
    }

    final PageViews owner;

    public void run() {
        owner.mainActivity.navigationView.getMenu().findItem(R.id.nav_register_help).setChecked(true);
        owner.webView.loadUrl("file:///android_asset/www/pgRegHelp.html");
    }
}
