package com.peltania.schooldash;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SubmitSchoolLookup implements Runnable {
    SubmitSchoolLookup(PageViews pageViews, String schoolCode, String cityCode, String stateCode, String token) {
        owner = pageViews;
        this.schoolCode = schoolCode;
        this.cityCode = cityCode;
        this.stateCode = stateCode;
        this.token = token;
    }

    final PageViews owner;
    final String schoolCode;
    final String cityCode;
    final String stateCode;
    final String token;

    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.activity.findViewById(android.R.id.content).getWindowToken(), 0);

        owner.activity.progressPanel.setVisibility(View.VISIBLE);
        owner.activity.setProgress(0);
        TaskMessage msg = new TaskMessage("get-School-By-Code", new String[]{schoolCode, cityCode, stateCode, token});
        new ServerTask(owner.activity).execute(msg);
        Log.d("jdoe-btLoginSubmit2", "execute 2");
    }
}
