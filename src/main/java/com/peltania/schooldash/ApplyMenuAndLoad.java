/*
 * Runnable that checks the drawer item whose id resource is named by menuId, found at run time
 * with getIdentifier, then loads url into the PageViews web view; an empty menuId skips the check.
 */
package com.peltania.schooldash;

class ApplyMenuAndLoad implements Runnable {
    ApplyMenuAndLoad(PageViews pageViews, String menuId, String url) {
        owner = pageViews;
        this.menuId = menuId;
        this.url = url;
    }

    final PageViews owner;
    final String menuId;
    final String url;

    public void run() {
        if (!menuId.equals("")) {
            int resId = owner.mainActivity.navigationView.getResources().getIdentifier(menuId, "id", Application.instance.getPackageName());
            owner.mainActivity.navigationView.getMenu().findItem(resId).setChecked(true);
        }
        owner.webView.loadUrl(url);
    }
}
