/*
 * Runnable that starts a school lookup for a login attempt: it hides the soft keyboard using the
 * content view's window token, shows the progress panel at 0 and runs a ServerTask with a
 * "get-School-By-Code" message.
 */
package com.peltania.schooldash;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SubmitSchoolLookup implements Runnable {
    SubmitSchoolLookup(PageViews pageViews, String serverUrl, String schoolCode, String userName, String password) {
        owner = pageViews;
        this.serverUrl = serverUrl;
        this.schoolCode = schoolCode;
        this.userName = userName;
        this.password = password;
    }

    final PageViews owner;
    final String serverUrl;
    final String schoolCode;
    final String userName;
    final String password;

    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.mainActivity.findViewById(android.R.id.content).getWindowToken(), 0);

        owner.mainActivity.progressPanel.setVisibility(View.VISIBLE);
        owner.mainActivity.setProgress(0);
        // Only their positions in this array tell the four strings apart: serverUrl, schoolCode,
        // userName, password.
        TaskMessage msg = new TaskMessage("get-School-By-Code", new String[]{serverUrl, schoolCode, userName, password});
        new ServerTask(owner.mainActivity).execute(msg);
        Log.d("jdoe-btLoginSubmit2", "execute 2");
    }
}
