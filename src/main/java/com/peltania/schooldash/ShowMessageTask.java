/*
 * Runnable that, when run, shows the stored title and message through AppHelper.showDialogOnMain.
 */
package com.peltania.schooldash;

class ShowMessageTask implements Runnable {
    ShowMessageTask(PageViews pageViews, String title, String message) {
        owner = pageViews;
        this.title = title;
        this.message = message;
    }

    final PageViews owner;
    final String title;
    final String message;

    public void run() {
        AppHelper.showDialogOnMain(title, message, null);
    }
}
