/*
 * Handles the JSON reply to a school-images request made for the main activity. Both outcomes
 * first hide the progress panel and fill the progress bar. A success whose reqStatus equals
 * ReqStatus.statusOk and which has a url-arr array opens PagerActivity with the URL list, the
 * start index, a title and the domain. Any other success shows the server's reqMsg, and a failure
 * shows a connection dialog and logs the status code and the body.
 */
package com.peltania.schooldash;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SchoolImagesResponseHandler extends JsonHttpResponseHandler {
    /**
     * The image the pager opens first, passed on as Data-ix.
     */
    final int index;
    final AppWebViewClient parent;
    /**
     * Passed on to the pager unchanged as Data-DomainStr.
     */
    final String domain;

    SchoolImagesResponseHandler(AppWebViewClient parent, int index, String domain) {
        this.parent = parent;
        this.index = index;
        this.domain = domain;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        AppHelper.mainActivity.progressPanel.setVisibility(View.GONE);
        AppHelper.mainActivity.progressBar.setProgress(100);
        AppHelper.showDialogOnMain("بيانات المدرسة",
                "يرجى التأكد من الاتصال بالانترنت", null);
        try {
            // The error body may be absent, so each case logs its own line.
            if (errorResponse != null)
                Log.d("mhd-GetSchoolImages", "statusCode: " + statusCode + ", JsonResp: " + errorResponse.toString(2));
            else
                Log.d("mhd-GetSchoolImages", "statusCode: " + statusCode + ", JsonResp = null");
        } catch (JSONException jex) {
            // toString(2) threw while logging, so a second dialog with code 102 follows the
            // connection one.
            jex.printStackTrace();
            AppHelper.showDialogOnMain("Result Error", "Json Error: 102", null);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        AppHelper.mainActivity.progressPanel.setVisibility(View.GONE);
        AppHelper.mainActivity.progressBar.setProgress(100);
        try {
            Log.d("mhd-GetSchoolImages", response.toString(2));
            // A reply without reqStatus reads as -1.
            int reqStatus = response.optInt("reqStatus", -1);
            if (reqStatus == ReqStatus.statusOk) {
                JSONArray urlArrJson = response.optJSONArray("url-arr");
                // The status is fine but url-arr is missing or not an array, so no pager opens.
                if (urlArrJson == null) {
                    AppHelper.showDialogOnMain("بيانات المدرسة",
                            "خطأ من المخدم:" + "\nurlArrJson is null", null);
                    return;
                }
                Intent myIntentPgr = new Intent(AppHelper.mainActivity, PagerActivity.class);
                // The array travels as its JSON text.
                myIntentPgr.putExtra("Data-JsonUrls", urlArrJson.toString());
                myIntentPgr.putExtra("Data-ix", this.index);
                myIntentPgr.putExtra("Data-Title", "صور المدرسة");
                myIntentPgr.putExtra("Data-DomainStr", this.domain);
                AppHelper.mainActivity.startActivity(myIntentPgr);
            } else {
                AppHelper.showDialogOnMain("بيانات المدرسة",
                        "خطأ من المخدم:" + "\n" + response.optString("reqMsg"), null);
            }
        } catch (JSONException e) {
            // Reached when toString(2) throws; the dialog shows code 101.
            e.printStackTrace();
            AppHelper.showDialogOnMain("Result Error", "Json Error: 101", null);
        }
    }
}
