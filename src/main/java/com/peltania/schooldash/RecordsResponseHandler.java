/*
 * Processes the server's JSON reply to a records fetch: stores the notification gap and global
 * last ids, passes on the chat feed, then merges the new per-student records with the previously
 * saved ones. For each student it carries forward the unread grade, behav and payment counters and
 * decides whether a presence entry is new, posting one notification per new entry. The merged list
 * replaces the saved notify list, the summed counters go to the badges and the web view, and a
 * summary notification is posted for each category whose total is positive and differs from
 * previousState. Failures and exceptions are only logged.
 */
package com.peltania.schooldash;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecordsResponseHandler extends JsonHttpResponseHandler {
    /**
     * Used for the notification gap, applied as soon as it is put.
     */
    final SharedPreferences.Editor prefsEditor;
    /**
     * Records saved before this fetch, searched by student id for the counts to carry forward.
     */
    final List previousRecords;
    /**
     * Totals from before this fetch; a summary notification is posted only when a new total
     * differs from these.
     */
    final StudentStatus previousState;

    RecordsResponseHandler(SharedPreferences.Editor prefsEditor, List previousRecords, StudentStatus previousState) {
        this.prefsEditor = prefsEditor;
        this.previousRecords = previousRecords;
        this.previousState = previousState;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.d("mhd-Fetch_Records-Err-0", "statusCode: " + statusCode + ", Resp: " + responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject resp) {
        Log.d("mhd-Fetch_Records-Err-1", "statusCode: " + statusCode + ", " + (resp == null ? "Resp = null" : resp.toString()));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject resp) {
        try {
            // -1 acts as the absent marker, so a missing ntfyGap leaves the stored gap unchanged.
            final int ntfyGap = resp.optInt("ntfyGap", -1);
            if (ntfyGap != -1)
                prefsEditor.putInt("Notification_Gap", ntfyGap).apply();
            Log.d("mhd-Fetch_Records-Ok", "ntfyGap: " + ntfyGap);

            final int reqStatus = resp.optInt("reqStatus", -1);
            // Everything below runs only for an OK status; any other status is just logged with
            // reqMsg.
            if (reqStatus == ReqStatus.statusOk) {
                JSONObject globLastIds = resp.optJSONObject("globLastIds");
                // Each id missing inside globLastIds is saved as 0.
                if (globLastIds != null)
                    StudentStatus.saveGlobIds(
                            globLastIds.optInt("gradeId", 0),
                            globLastIds.optInt("behavId", 0),
                            globLastIds.optInt("paymntId", 0),
                            globLastIds.optInt("chatId", 0)
                    );

                AlarmReceiver.handleChatFeed(resp.optJSONObject("chatFeed"));

                JSONArray respObj = resp.optJSONArray("respObj");
                ValueHolder notifySet = new ValueHolder(null);
                List<StudentStatus> newRecords = StudentStatus.parseArray(respObj, notifySet);

                // Collects totals across students for the badges, the web view and the summary
                // checks.
                StudentStatus combined = new StudentStatus();
                String behavLink = "";
                String gradeLink = "";
                String paymentLink = "";
                String targetLink = "";
                Intent resultIntent;

                for (StudentStatus record : newRecords) {
                    // Null entries returned by parseArray are skipped.
                    if(record == null) continue;

                    StudentStatus previousStudent = StudentStatus.findById(previousRecords, record.stdId);

                    // A lastReadGradeOld of -1 clears the count; otherwise the server's new count
                    // is added to the saved one, e.g. 2 new plus 3 still unread gives 5.
                    if (record.lastReadGradeOld == -1)
                        record.newCountGrade = 0;
                    else
                        record.newCountGrade += previousStudent.newCountGrade;
                    combined.newCountGrade += record.newCountGrade;
                    // The first student with new grades gets a direct link; a second such student
                    // switches it to the student-selection page for marks.
                    if (record.newCountGrade > 0)
                        gradeLink = gradeLink.equals("") ? "/marks.aspx?stdid=" + record.stdId : "/select-std.aspx?pg=marks.aspx";

                    if (record.lastReadBehavOld == -1)
                        record.newCountBehav = 0;
                    else
                        record.newCountBehav += previousStudent.newCountBehav;
                    combined.newCountBehav += record.newCountBehav;
                    // Same link rule as for grades, for the behav page.
                    if (record.newCountBehav > 0)
                        behavLink = behavLink.equals("") ? "/behav.aspx?stdid=" + record.stdId : "/select-std.aspx?pg=behav.aspx";

                    if (record.lastReadPaymentOld == -1)
                        record.newCountPayment = 0;
                    else
                        record.newCountPayment += previousStudent.newCountPayment;
                    combined.newCountPayment += record.newCountPayment;
                    // Same link rule as for grades, for the payments page.
                    if (record.newCountPayment > 0)
                        paymentLink = paymentLink.equals("") ? "/payments.aspx?stdid=" + record.stdId : "/select-std.aspx?pg=payments.aspx";

                    // The raw server value is kept because it is what gets reported when the entry
                    // is judged new.
                    final int presAbs = record.presenceAbsence;
                    // A different date means the saved entry belongs to another day, so its seen
                    // state is dropped.
                    if (!record.presAbsDate.equals(previousStudent.presAbsDate))
                        previousStudent.presenceAbsence = 0;
                    // A negative stored value marks an entry the user has already seen
                    if (previousStudent.presenceAbsence < 0 && previousStudent.presenceAbsence == -record.presenceAbsence)
                        record.presenceAbsence *= -1;
                    // Example: saved -10 and server 10 on the same date flip the record to -10,
                    // equal to saved, so oldPresAbs is -1 and nothing is posted; saved 0 and
                    // server 10 differ, so oldPresAbs is 10 and a notification is posted.
                    final int oldPresAbs = previousStudent.presenceAbsence == record.presenceAbsence ? -1 : presAbs;
                    // Only positive, unseen entries count, at most one per student.
                    combined.presenceAbsence += (record.presenceAbsence > 0) ? 1 : 0;

                    // The id of 2000000 plus the student id is the one set-last-absence in
                    // JsCommandRunnable cancels, and the tap opens the absence page for this
                    // student.
                    if (oldPresAbs > 0) {
                        final String presenceText = record.presenceAbsence == 10 ? "غياب" : "حضور";
                        targetLink = "/absence-std.aspx?stdid=" + record.stdId + "&popval=" + record.presenceAbsence;
                        resultIntent = new Intent(Application.instance, MainActivity.class);
                        resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                        resultIntent.putExtra("ExtraGoToUrl", targetLink);
                        AppHelper.showNotification(2000000 + record.stdId
                                , presenceText + " الطالب: " + record.stdName
                                , "تم تسجيل " + presenceText + " الطالب: " + record.stdName
                                        + " ليوم " + record.presAbsDate
                                , resultIntent);
                    }
                }

                // The merged list, with carried counts and flipped seen marks, becomes the list
                // the set-last-* commands later load and edit.
                StudentStatus.saveNotifyList(newRecords);

                AppHelper.updateBadges(combined);
                AppHelper.pushCountsToWebView(combined);

                // Summary ids 101, 102 and 103 match the ones JsCommandRunnable cancels; an
                // unchanged total is not notified again.
                if (combined.newCountGrade > 0 && combined.newCountGrade != previousState.newCountGrade) {
                    resultIntent = new Intent(Application.instance, MainActivity.class);
                    resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                    resultIntent.putExtra("ExtraGoToUrl", gradeLink);
                    AppHelper.showNotification(101, "تحديث لسجلات العلامات", "يوجد (" + combined.newCountGrade + ") علامات جديدة", resultIntent);
                }
                if (combined.newCountBehav > 0 && combined.newCountBehav != previousState.newCountBehav) {
                    resultIntent = new Intent(Application.instance, MainActivity.class);
                    resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
                    resultIntent.putExtra("ExtraGoToUrl", behavLink);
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
            // Any exception in processing, including from the helpers, is logged and swallowed,
            // and steps already done stay done.
            ex.printStackTrace();
            Log.d("mhd-Fetch_Records-Ex01", "" + ex.getMessage());
        }
    }
}
