/*
 * Handles the JSON reply to a request for a user's upcoming payments. It first stamps the time of
 * the check. It then keeps payments due within seven days and builds a notification from them,
 * together with the page the notification opens. It stores how many payments matched under
 * NextPay_count_active, which StudentStatus.buildMeta and buildTotalsMeta add to their Payment
 * badge counts. Both failure callbacks only log the status and body.
 */
package com.peltania.schooldash;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class NextPaymentHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.d("mhd-Fetch_NxtPay-Err-0", "statusCode: " + statusCode + ", Resp: " + responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.d("mhd-Fetch_NxtPay-Err-1", "statusCode: " + statusCode + ", " + ((errorResponse == null) ? "Resp = null" : errorResponse.toString()));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // Written before reqStatus is checked, so an error status or a later parse exception
            // still updates the last-notify time.
            AppSettings.getEditor().putLong("NextPay_dtLastNotify", new Date().getTime()).apply();
            if (response.optInt("reqStatus", -1) == ReqStatus.statusOk) {
                final JSONArray respObj = response.optJSONArray("respObj");
                Log.d("mhd-NxtPay", "from server nextPayments: " + respObj);
                List<JSONObject> nextPayments = new ArrayList<>();
                // A null or empty array skips straight to storing a count of 0 below.
                if (respObj != null && (respObj.length() > 0)) {
                    Date now = new Date();
                    String pgPayment = "";
                    String notfyMsg = "";
                    for (int i = 0; i < respObj.length(); i++) {
                        JSONObject payment = respObj.getJSONObject(i);
                        Log.d("mhd-NxtPay", "payment: " + payment.toString());
                        String payDateStr = payment.getString("payDate");
                        Date payDate = AppHelper.dayMonthYearFormat.parse(payDateStr);
                        long diffInMil = payDate.getTime() - now.getTime();
                        // toDays truncates toward zero. A payment 36 hours ahead gives 1, and one
                        // 30 hours overdue gives -1. Overdue payments therefore also pass the <= 7
                        // test.
                        long diff_Days = TimeUnit.MILLISECONDS.toDays(diffInMil);
                        Log.d("mhd-NxtPay", "diff_Days: " + diff_Days);
                        if (diff_Days <= 7) {
                            nextPayments.add(payment);
                            // The message is rebuilt from the growing list on every match, so only
                            // the message from the last match is kept and shown.
                            notfyMsg = AlarmReceiver.buildPaymentMessage(nextPayments, payment, diff_Days);
                            // The first match opens that student's payments page. Any further
                            // match, whatever its stdId, switches to the student-selection page.
                            if (pgPayment.equals(""))
                                pgPayment = "/payments.aspx?stdid=" + payment.getInt("stdId");
                            else
                                pgPayment = "/select-std.aspx?pg=payments.aspx";
                            Log.d("mhd-NxtPay", "notfyMsg: " + notfyMsg);
                            Log.d("mhd-NxtPay", "pgPayment: " + pgPayment);
                        }
                    }
                    // notfyMsg stays empty when no payment falls inside the window, and then no
                    // notification is posted.
                    if (!notfyMsg.equals("")) {
                        Intent resultIntent = new Intent(Application.instance, MainActivity.class);
                        resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                        resultIntent.putExtra("ExtraGoToUrl", pgPayment);
                        AppHelper.showNotification(103, "الدفعات القادمة", notfyMsg, resultIntent);
                    }
                }
                // This is not reached after an error status or an exception, so the previously
                // stored count stays in place.
                AppSettings.getEditor().putLong("NextPay_count_active", nextPayments.size()).apply();
            } else {
                Log.d("mhd-Fetch_NxtPay-Err", "Error from Server: " + response.optString("reqMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mhd-Fetch_NxtPay-Ex01", "" + e.getMessage());
        }
    }
}
