/*
 * Runnable that shows a fixed Arabic login dialog asking for the required fields.
 */
package com.peltania.schooldash;

class ShowRequiredFieldsError implements Runnable {
    ShowRequiredFieldsError(PageViews pageViews) {
        owner = pageViews;
    }

    final PageViews owner;

    public void run() {
        AppHelper.showDialogOnMain("تسجيل الدخول", "يرجى إدخال الحقول المطلوبة", null);
    }
}
