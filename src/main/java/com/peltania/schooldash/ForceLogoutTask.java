/*
 * Runnable for api-logout: logs the activity out, then, unless the raw code is exactly
 * "User-Logout", shows an Arabic login error dialog ending with the URL-decoded code. Logout runs
 * before decoding, so a decode failure still leaves the user logged out.
 */
package com.peltania.schooldash;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class ForceLogoutTask implements Runnable {
    
    ForceLogoutTask(AppWebViewClient client, String logoutCode) {
        owner = client;
        this.logoutCode = logoutCode;
    }

    final AppWebViewClient owner;
    final String logoutCode;
    public void run() {
        try {
            AppHelper.mainActivity.logout();
            String code = URLDecoder.decode(logoutCode, "UTF-8");
            if (!logoutCode.equals("User-Logout")) {
                AppHelper.showDialogOnMain("خطأ في بيانات الدخول", "يجب إعادة تسجيل الدخول\n" + code, null);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
