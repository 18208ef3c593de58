package com.peltania.schooldash;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecordsResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    final SharedPreferences.Editor prefsEditor;
    final List previousRecords;
    final StudentStatus previousState;

    RecordsResponseHandler(SharedPreferences.Editor prefsEditor, List previousRecords, StudentStatus previousState) {
        this.prefsEditor = prefsEditor;
        this.previousRecords = previousRecords;
        this.previousState = previousState;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        Log.d("mhd-Fetch_Records-Err-0", "statusCode: " + i + ", Resp: " + s);
    }

    @Override
    public void onFailure(int i, Header[] headers, Throwable ex, JSONObject resp) {
        Log.d("mhd-Fetch_Records-Err-1", "statusCode: " + i + ", " + (resp == null ? "Resp = null" : resp.toString()));
    }

    @Override
    public void onSuccess(int i, Header[] headers, JSONObject resp) {
        try {
            final int ntfyGap = resp.optInt("ntfyGap", -1);
            if (ntfyGap != -1)
                prefsEditor.putInt("Notification_Gap", ntfyGap).apply();
            Log.d("mhd-Fetch_Records-Ok", "ntfyGap: " + ntfyGap);

            final int reqStatus = resp.optInt("reqStatus", -1);
            if (reqStatus == ReqStatus.statusOk) {
                JSONObject globLastIds = resp.optJSONObject("globLastIds");
                if (globLastIds != null)
                    StudentStatus.saveGlobIds(
                            globLastIds.optInt("gradeId", 0),
                            globLastIds.optInt("behavId", 0),
                            globLastIds.optInt("paymntId", 0),
                            globLastIds.optInt("chatId", 0)
                    );

                AlarmReceiver.handleChatFeed(resp.optJSONObject("chatFeed"));

                JSONArray respObj = resp.optJSONArray("respObj");
                ValueHolder msg = new ValueHolder(null);
                List newRecords = StudentStatus.parseArray(respObj, msg);

                StudentStatus combined = new StudentStatus();
                String oldLink = "";
                String newLink = "";
                String paymentLink = "";
                String targetLink = "";
                Intent resultIntent;

                for (Object record : newRecords) {
                    if(record == null) continue;

                    StudentStatus previousStudent = StudentStatus.findById(previousRecords, ((StudentStatus)record).stdId);

                    if (((StudentStatus)record).lastReadGradeOld == -1)
                        ((StudentStatus)record).newCountGrade = 0;
                    else
                        ((StudentStatus)record).newCountGrade += previousStudent.newCountGrade;
                    combined.newCountGrade += ((StudentStatus)record).newCountGrade;
                    if (((StudentStatus)record).newCountGrade > 0)
                        newLink = newLink.equals("") ? "/marks.aspx?stdid=" + ((StudentStatus)record).stdId : "/select-std.aspx?pg=marks.aspx";

                    if (((StudentStatus)record).lastReadBehavOld == -1)
                        ((StudentStatus)record).newCountBehav = 0;
                    else
                        ((StudentStatus)record).newCountBehav += previousStudent.newCountBehav;
                    combined.newCountBehav += ((StudentStatus)record).newCountBehav;
                    if (((StudentStatus)record).newCountBehav > 0)
                        oldLink = oldLink.equals("") ? "/behav.aspx?stdid=" + ((StudentStatus)record).stdId : "/select-std.aspx?pg=behav.aspx";

                    if (((StudentStatus)record).lastReadPaymentOld == -1)
                        ((StudentStatus)record).newCountPayment = 0;
                    else
                        ((StudentStatus)record).newCountPayment += previousStudent.newCountPayment;
                    combined.newCountPayment += ((StudentStatus)record).newCountPayment;
                    if (((StudentStatus)record).newCountPayment > 0)
                        paymentLink = paymentLink.equals("") ? "/payments.aspx?stdid=" + ((StudentStatus)record).stdId : "/select-std.aspx?pg=payments.aspx";

                    final int presAbs = ((StudentStatus)record).presenceAbsence;
                    if (!((StudentStatus)record).presAbsDate.equals(previousStudent.presAbsDate))
                        previousStudent.presenceAbsence = 0;
                    // A negative stored value marks an entry the user has already seen
                    if (previousStudent.presenceAbsence < 0 && previousStudent.presenceAbsence == -((StudentStatus)record).presenceAbsence)
                        ((StudentStatus)record).presenceAbsence *= -1;
                    final int oldPresAbs = previousStudent.presenceAbsence == ((StudentStatus)record).presenceAbsence ? -1 : presAbs;
                    combined.presenceAbsence += (((StudentStatus)record).presenceAbsence > 0) ? 1 : 0;

                    if (oldPresAbs > 0) {
                        final String presenceText = ((StudentStatus)record).presenceAbsence == 10 ? "غياب" : "حضور";
                        targetLink = "/absence-std.aspx?stdid=" + ((StudentStatus)record).stdId + "&popval=" + ((StudentStatus)record).presenceAbsence;
                        resultIntent = new Intent(Application.instance, MainActivity.class);
                        resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                        resultIntent.putExtra("ExtraGoToUrl", targetLink);
                        AppHelper.showNotification(2000000 + ((StudentStatus)record).stdId
                                , presenceText + " الطالب: " + ((StudentStatus)record).stdName
                                , "تم تسجيل " + presenceText + " الطالب: " + ((StudentStatus)record).stdName
                                        + " ليوم " + ((StudentStatus)record).presAbsDate
                                , resultIntent);
                    }
                }

                StudentStatus.saveNotifyList(newRecords);

                AppHelper.updateBadges(combined);
                AppHelper.pushCountsToWebView(combined);

                if (combined.newCountGrade > 0 && combined.newCountGrade != previousState.newCountGrade) {
                    resultIntent = new Intent(Application.instance, MainActivity.class);
                    resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                    resultIntent.putExtra("ExtraGoToUrl", newLink);
                    AppHelper.showNotification(101, "تحديث لسجلات العلامات", "يوجد (" + combined.newCountGrade + ") علامات جديدة", resultIntent);
                }
                if (combined.newCountBehav > 0 && combined.newCountBehav != previousState.newCountBehav) {
                    resultIntent = new Intent(Application.instance, MainActivity.class);
                    resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                    resultIntent.putExtra("ExtraGoToUrl", oldLink);
                    AppHelper.showNotification(102, "تحديث لسجلات السلوكيات", "يوجد (" + combined.newCountBehav + ") سلوكيات جديدة", resultIntent);
                }
                if (combined.newCountPayment > 0 && combined.newCountPayment != previousState.newCountPayment) {
                    resultIntent = new Intent(Application.instance, MainActivity.class);
                    resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                    resultIntent.putExtra("ExtraGoToUrl", paymentLink);
                    AppHelper.showNotification(103, "تحديث لسجلات الأقساط", "يوجد (" + combined.newCountPayment + ") أقساط جديدة", resultIntent);
                }
            }
            else
                Log.d("mhd-Fetch_Records-Err", "Error from Server: " + resp.optString("reqMsg"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.d("mhd-Fetch_Records-Ex01", "" + ex.getMessage());
        }
    }
}
