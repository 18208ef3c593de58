/*
 * Runs background work on a repeating alarm broadcast: each receipt, if alarms are enabled, checks
 * for an upcoming payment and fetches notification records, both as asynchronous HTTP GETs whose
 * responses go to separate handler classes. Throttling state, such as the last fetch time and the
 * last payment notice time, lives in SharedPreferences from AppSettings. Montada message state is
 * kept there too, as a JSON object under ntf_FeedList keyed by "m" plus an id, alongside
 * ntf_FeedCount and ntf_MntdaCount totals. storeFeedArgs, handleChatFeed and excludeFeed each
 * read, modify and write these back, and the first two finish with showFeedNotification, which
 * posts or cancels notification 104.
 */
package com.peltania.schooldash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    public static List notifyHours = Arrays.asList(7, 11, 17, 21); // hours of the day at which the next-pay check may run

    /**
     * Builds the text from the number of entries. None gives an empty string. One uses pPayment,
     * with wording chosen by the sign of pDaysDiff: 0 means today, negative means overdue and
     * quotes payDate, positive states the day count. Two or more list each non-null element of
     * pList on its own line and ignore pPayment and pDaysDiff. Elements must be JSONObjects, and a
     * missing key makes getString throw JSONException to the caller.
     */
    public static String buildPaymentMessage(List pList, JSONObject pPayment, long pDaysDiff) throws JSONException {

        String msg = "";
        if (pList.size() == 0) {
            msg = "";
        } else if (pList.size() == 1) {
            if(pDaysDiff == 0) {
                msg = "اليوم" + " موعد تسديد دفعة " + pPayment.getString("payKind") + " للطالب: " + pPayment.getString("stdName");
            } else if(pDaysDiff < 0) {
                msg = "يرجى تسديد دفعة " + pPayment.getString("payKind") + " :للطالب " + pPayment.getString("stdName") + "، تاريخ الاستحقاق: " + pPayment.getString("payDate");
            } else {
                msg = "بعد " + pDaysDiff + " أيام" + " موعد تسديد دفعة " + pPayment.getString("payKind") + " للطالب: " + pPayment.getString("stdName");
            }

        } else {
            msg = "يرجى تسديد الدفعات المستحقة التالية: ";
            for (Object oPayment : pList) {
                JSONObject paymentEntry = (JSONObject) oPayment;
                if (paymentEntry != null) {
                    msg += "\n" + "دفعة " + paymentEntry.getString("payKind") + " للطالب: " + paymentEntry.getString("stdName");
                }
            }
        }
        return msg;
    }

    public static void fetchNotifications() {
        SharedPreferences prefs = AppSettings.getPrefs();
        SharedPreferences.Editor prefsEditor = AppSettings.getEditor();
        long last = prefs.getLong("LastStdNotifyDate", 0);
        long notificationGap = prefs.getInt("Notification_Gap", 10);
        long now = new Date().getTime();

        // With the default gap of 10 minutes the window is 600000 ms, so a call 5 minutes after
        // the last run returns without a request.
        if(now - last < notificationGap * 60 * 1000L) {
            Log.d("dbg-Fetch_Records-00", "not executed, less than: " + notificationGap);
            return; //do nothing, not time to execute yet
        }

        // The time is saved before the request is built, so a run that throws or whose request
        // fails still counts, and the next attempt waits a full gap.
        prefsEditor.putLong("LastStdNotifyDate", new Date().getTime()).apply(); // make now last

        try {
            List studentList = StudentStatus.loadNotifyList();
            StudentStatus statusSum = StudentStatus.sumTotals(studentList);
            String recSumStr = StudentStatus.buildQueryString(studentList);
            boolean isAppOpen = AppHelper.mainActivity != null && AppHelper.mainActivity.isAppOpen;
            String globId = StudentStatus.getGlobIdQuery(isAppOpen);

            String reqUrl = AppSettings.getSdUrl(false) + "/ws.aspx?option=FetchNotifications&token=" + AppSettings.getToken(AppHelper.cipherKeyA) + AppSettings.buildTokenSignature(AppHelper.cipherKeyA) + recSumStr + globId + AppHelper.getDeviceQuery();

            // Only the first token= value, up to the next &, is masked in the log.
            Log.d("dbg-Fetch_Records-", "reqUrl: " + reqUrl.replaceFirst("token=[^&]*", "token=***"));

            AsyncHttpClient client = new AsyncHttpClient();
            // The handler gets the editor, list and totals; its response arrives later on the
            // client's callback, after this method has returned.
            client.get(reqUrl, new RecordsResponseHandler(prefsEditor, studentList, statusSum));

        } catch (Exception ex) {
            Log.d("dbg-Fetch_Records-Ex02", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Removes one montada's entry and lowers the stored totals by its chatCount and by one
     * montada. For example, 3 montadas and 10 messages with an entry of chatCount 4 become 2 and
     * 6. Nothing changes if the stored list fails to parse or lacks the key, and no notification
     * is refreshed here.
     */
    public static void excludeFeed(int pMontadaId) {
        SharedPreferences prefs = AppSettings.getPrefs();
        String oldChatListAll = prefs.getString("ntf_FeedList", "{}");
        JSONObject oldChatObjAll = null;
        try {
            oldChatObjAll = new JSONObject(oldChatListAll);
        } catch (JSONException ex) {ex.printStackTrace();}

        if(oldChatObjAll != null) {
            String mKey = "m" + pMontadaId;
            JSONObject oldChatObj = oldChatObjAll.optJSONObject(mKey);
            if (oldChatObj != null) {
                //-Track Counts
                int oldMntdaCnt = prefs.getInt("ntf_MntdaCount", 0);
                int oldFeedCnt = prefs.getInt("ntf_FeedCount", 0);
                Log.d("dbg-excludeFeed", "MntdaCount Before: " + oldMntdaCnt + " , FeedCount Before: " + oldFeedCnt);

                int chtCount = oldChatObj.optInt("chatCount");
                int newFeedCnt = oldFeedCnt - chtCount;
                int newMntdaCnt = oldMntdaCnt - 1;


                oldChatObjAll.remove(mKey);

                SharedPreferences.Editor prefsEditor = AppSettings.getEditor();
                prefsEditor.putInt("ntf_MntdaCount", newMntdaCnt);
                prefsEditor.putInt("ntf_FeedCount", newFeedCnt);
                prefsEditor.putString("ntf_FeedList", oldChatObjAll.toString());
                prefsEditor.apply();

                Log.d("dbg-excludeFeed", "MntdaCount After: " + newMntdaCnt + " , FeedCount After: " + newFeedCnt);
            }
        }
    }

    static void showFeedNotification(int FeedCount, int MntdaCount, int onlyMntdaId, String onlyMntdaName) {
        // Posts only when there are messages and the main activity is absent or not open;
        // otherwise id 104 is cancelled, so the next call with the app open clears it.
        if(FeedCount > 0 && (AppHelper.mainActivity == null || !AppHelper.mainActivity.isAppOpen)) {
            // Links to one montada only when exactly one has messages and its id is non-zero. For
            // example, FeedCount 5 with MntdaCount 2 opens the selection page under the generic
            // title.
            boolean openThisMontda = MntdaCount == 1 && onlyMntdaId != 0;
            String goToUrl = openThisMontda ? "/open-montada.aspx?id=" + onlyMntdaId : "/select-montada.aspx";

            Intent resultIntent = new Intent(Application.instance, MainActivity.class);
            // A launch carrying this ExtraOption makes startAlarm return without rescheduling.
            resultIntent.putExtra("ExtraOption", "ExtraOption_GoTo");
            resultIntent.putExtra("ExtraGoToUrl", goToUrl);

            String notificationText = openThisMontda ? FeedCount + " رسائل جديدة" : "يوجد " + FeedCount + " رسائل جديدة من " + MntdaCount + " منتديات";
            String title = openThisMontda ? onlyMntdaName : "منتديات المدرسة";
            AppHelper.showNotification(104, title, notificationText, resultIntent);
        } else {
            AppHelper.cancelNotification(104);
        }
    }

    /**
     * Merges a positional argument array into the stored feed. Index 0 is saved as globLastChatId,
     * indexes 1 and 2 are only logged, and index 3 is a JSON array string of per-montada objects.
     */
    public static void storeFeedArgs(JSONArray pArgs) {
        int gGlobLastKnownChatId = pArgs.optInt(0);
        int gFeedCount = pArgs.optInt(1);
        int gMstChatCount = pArgs.optInt(2);
        String pChatArrFeed = pArgs.optString(3);

        SharedPreferences prefs = AppSettings.getPrefs();
        int oldFeedCnt = prefs.getInt("ntf_FeedCount", 0);
        int oldMntdaCnt = prefs.getInt("ntf_MntdaCount", 0);

        Log.d("dbg-setFeedArgs", "Args: " + gGlobLastKnownChatId + " , " + gFeedCount + " , " + gMstChatCount + " , " + pChatArrFeed);
        Log.d("dbg-setFeedArgs", "MntdaCount Before: " + oldMntdaCnt + " , FeedCount Before: " + oldFeedCnt);

        String oldChatListAll = prefs.getString("ntf_FeedList", "{}");
        JSONObject oldChatObjAll = null;
        JSONArray jChatFeed = null;

        // If either parse fails the merge loop is skipped. A stored list that parsed still has its
        // totals recomputed below, but one that failed leaves preferences untouched.
        try {
            oldChatObjAll = new JSONObject(oldChatListAll);
            jChatFeed = new JSONArray(pChatArrFeed);
        } catch (JSONException ex) {
            Log.d("dbg-setFeedArgs-EX1", "parse err: " + ex.getMessage());
            Log.d("dbg-setFeedArgs-EX1", "feedListAllStr: " + oldChatListAll);
            Log.d("dbg-setFeedArgs-EX1", "pChatArrFeed: " + pChatArrFeed);
            ex.printStackTrace();
        }

        if(jChatFeed != null && oldChatObjAll != null) {
            try {
                for (int i = 0; i < jChatFeed.length(); i++) {
                    JSONObject newChatObj = jChatFeed.getJSONObject(i);
                    int newMntdaId = newChatObj.optInt("mntdaId");
                    int newChatCount = newChatObj.optInt("chatCount");
                    JSONObject oldChatObj = oldChatObjAll.optJSONObject("m" + newMntdaId);
                    if (oldChatObj != null) {
                        // An existing entry only gains count; its other fields, chatArr included,
                        // are kept.
                        oldChatObj.put("chatCount", oldChatObj.optInt("chatCount") + newChatCount);
                    } else if (newChatCount > 0) {
                        // A new entry is stored only with a positive count, and it gets an empty
                        // chatArr.
                        newChatObj.put("chatArr", new JSONArray());
                        oldChatObjAll.put("m" + newMntdaId, newChatObj);
                    }
                }
            } catch (JSONException ex) {
                Log.d("dbg-setFeedArgs-EX2", "jChatFeed err: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        if (oldChatObjAll != null) {
            Iterator iterator = oldChatObjAll.keys();

            int chtCount;
            // Totals are recomputed from every stored entry rather than adjusted: entries with
            // counts 3, 0 and 2 give FeedCount 5 and MntdaCount 2.
            int newMntdaCnt = 0;
            int newFeedCnt = 0;
            int onlyMntdaId = 0;
            String onlyMntdaName = "";
            // The onlyMntda values end up from whichever key the iterator yields last, whatever
            // that entry's count.
            while (iterator.hasNext()) {
                JSONObject oldChatObj = oldChatObjAll.optJSONObject((String) iterator.next());
                chtCount = oldChatObj.optInt("chatCount");
                newFeedCnt += chtCount;
                if (chtCount > 0) {
                    newMntdaCnt += 1;
                }
                //Will retain these values to display notification on only 1 montada: onlyMntdaId
                onlyMntdaName = oldChatObj.optString("mntdaName", "");
                onlyMntdaId = oldChatObj.optInt("mntdaId", 0);
            }

            SharedPreferences.Editor prefsEditor = AppSettings.getEditor();
            // Written in the same edit as the totals, so it is saved only when the stored list
            // parsed.
            prefsEditor.putInt("globLastChatId", gGlobLastKnownChatId);
            prefsEditor.putInt("ntf_MntdaCount", newMntdaCnt);
            prefsEditor.putInt("ntf_FeedCount", newFeedCnt);
            prefsEditor.putString("ntf_FeedList", oldChatObjAll.toString());
            prefsEditor.apply();

            Log.d("dbg-setFeedArgs", "MntdaCount After: " + newMntdaCnt + " , FeedCount After: " + newFeedCnt);

            showFeedNotification(newFeedCnt, newMntdaCnt, onlyMntdaId, onlyMntdaName);
        }
    }

    public static void fetchNextPay() {
        try {
            // Sends only the token and its signature; NextPaymentHandler handles the response
            // asynchronously. Exceptions while building the URL are logged and dropped.
            String reqUrl = AppSettings.getSdUrl(false) + "/ws.aspx?option=FetchNextPay&token=" + AppSettings.getToken(AppHelper.cipherKeyA) + AppSettings.buildTokenSignature(AppHelper.cipherKeyA);

            Log.d("dbg-Fetch_NxtPay-", "reqUrl: " + reqUrl.replaceFirst("token=[^&]*", "token=***"));

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(reqUrl, new NextPaymentHandler());

        } catch(Exception ex) {
            Log.d("dbg-Fetch_NxtPay-Ex02", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Adds to the stored feed incrementally, unlike storeFeedArgs: the stored totals are the
     * starting point and only grow. Nothing happens when the object is null or its feedCount is 0
     * or missing.
     */
    static void handleChatFeed(JSONObject pChatFeedObj) {
        Log.d("dbg-chatFeed", pChatFeedObj == null ? "NULL" : pChatFeedObj.toString());
        if (pChatFeedObj != null && pChatFeedObj.optInt("feedCount", 0) != 0) {
            JSONObject chatNotif = pChatFeedObj.optJSONObject("feedList");
            SharedPreferences prefs = AppSettings.getPrefs();
            SharedPreferences.Editor prefsEditor = AppSettings.getEditor();

            int oldMntdaCnt = prefs.getInt("ntf_MntdaCount", 0);
            int oldFeedCnt = prefs.getInt("ntf_FeedCount", 0);

            Log.d("dbg-chatFeed-2", "MntdaCount Before: " + oldMntdaCnt + " , FeedCount Before: " + oldFeedCnt);
            String oldChatListAll = prefs.getString("ntf_FeedList", "{}");
            JSONObject oldChatObjAll;
            try {
                // A stored list that fails to parse is replaced by an empty object, but the old
                // totals stay as the base.
                oldChatObjAll = new JSONObject(oldChatListAll);
            } catch (JSONException ex) {
                ex.printStackTrace();
                oldChatObjAll = new JSONObject();
            }

            int chtCount;
            int newFeedCnt = oldFeedCnt;
            int newMntdaCnt = oldMntdaCnt;
            int onlyMntdaId = 0;
            String onlyMntdaName = "";
            if (chatNotif != null) {
                Iterator iterator = chatNotif.keys();
                while(iterator.hasNext()) {
                    // feedList keys are used unchanged as stored keys, so they match stored
                    // entries only if they share the "m" plus id form used by storeFeedArgs and
                    // excludeFeed.
                    String feedKey = ((String)iterator.next());
                    JSONObject newChtObj = chatNotif.optJSONObject(feedKey);
                    chtCount = newChtObj.optInt("chatCount");
                    // Every key adds its count to the message total, but only a key not yet stored
                    // and with a positive count adds a montada. For example, 2 stored messages in
                    // 1 montada plus a new key with 3 give 5 and 2.
                    newFeedCnt += chtCount;

                    onlyMntdaName = newChtObj.optString("mntdaName", "");
                    onlyMntdaId = newChtObj.optInt("mntdaId", 0);

                    try {
                        JSONObject oldChtObj = oldChatObjAll.optJSONObject(feedKey);
                        if(oldChtObj != null) {
                            oldChtObj.put("chatCount", chtCount + oldChtObj.optInt("chatCount"));

                            JSONArray oldChatArr = oldChtObj.optJSONArray("chatArr");
                            JSONArray newChatArr = newChtObj.optJSONArray("chatArr");

                            // Messages of an existing entry are appended to its chatArr. A
                            // JSONException for one key is logged, and the loop continues with the
                            // next key.
                            for(int i2 = 0; i2 < newChatArr.length(); i2++) {
                                oldChatArr.put(newChatArr.get(i2));
                            }
                        } else if(chtCount > 0) {
                            newMntdaCnt += 1;
                            oldChatObjAll.put(feedKey, newChtObj);
                        }
                    } catch (JSONException ex) {
                        Log.d("dbg-chatFeed-1", feedKey + ": " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                // Written only when feedList was present.
                prefsEditor.putInt("ntf_MntdaCount", newMntdaCnt);
                prefsEditor.putInt("ntf_FeedCount", newFeedCnt);
                prefsEditor.putString("ntf_FeedList", oldChatObjAll.toString());
                prefsEditor.apply();

                Log.d("dbg-chatFeed-2", "MntdaCount After: " + newMntdaCnt + " , FeedCount After: " + newFeedCnt);
            }

            // Reached even without feedList. In that case the unchanged stored totals are shown
            // and onlyMntdaId is 0, which selects the generic page.
            showFeedNotification(newFeedCnt, newMntdaCnt, onlyMntdaId, onlyMntdaName);
        }
    }

    public static void checkNextPay() {
        int userFlags = AppSettings.getUserFlags();

        // Without flag32768 the stored NextPay_count_active is reset to 0 and no request is made;
        // with it, a request goes out only when shouldNotifyNextPay allows.
        if(!AppHelper.matchesFlags(userFlags, Flags.flag32768)) {
            AppSettings.getEditor().putLong("NextPay_count_active", 0).apply();
        } else if(shouldNotifyNextPay()) {
            fetchNextPay();
        }
    }

    /**
     * True only during a listed hour, and then only if never notified or last notified at least a
     * whole hour ago. The difference is truncated: 59 minutes gives 0 and false, 90 minutes gives 1
     * and true.
     */
    public static boolean shouldNotifyNextPay() {

        int currHour = AppHelper.getCurrentHour();
        Log.d("dbg-NxtPay", "currHour: "+ currHour);

        // contains matches because currHour is boxed to Integer, like the list's elements.
        if (notifyHours.contains(currHour)) {
            long lastNotify = AppSettings.getPrefs().getLong("NextPay_dtLastNotify", 0);
            Log.d("dbg-NxtPay", "last_LongTime: "+ lastNotify);
            // 0 is the default when the key is absent.
            if (lastNotify == 0) return true;

            long diff_Hours = (new Date().getTime() - lastNotify) / (60 * 60 * 1000);
            Log.d("dbg-NxtPay", "diff_Hours: "+ diff_Hours);
            if ( diff_Hours >= 1 ) return true;
        }
        return false;
    }

    /**
     * Schedules this receiver every 60000 ms with an inexact RTC_WAKEUP alarm whose first trigger
     * is now; the gap check in fetchNotifications still limits actual fetches. Returns early when
     * the main activity was launched with a non-empty ExtraOption extra, such as the one
     * showFeedNotification sets.
     */
    public static void startAlarm() {

        if(AppHelper.mainActivity != null) {
            String optionExists = AppHelper.mainActivity.getIntent().getStringExtra("ExtraOption");
            Log.d("dbg-startAlarm", "" + optionExists);
            if (optionExists != null && !optionExists.equals("")) return;
        }

        Context context = Application.instance;
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Uses the same target and request code 0 as cancelAlarm, so that cancel matches this
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager)Application.instance.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1 * 60 * 1000, pendingIntent);
    }

    public static void cancelAlarm() {
        Intent intent = new Intent(Application.instance, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(Application.instance, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) Application.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With alarms disabled, the receiver cancels its own schedule and does nothing else.
        if(!AppSettings.isAlarmEnabled()) { cancelAlarm(); return; }
        // Both calls only start asynchronous requests, so their responses may arrive in either
        // order.
        checkNextPay();
        fetchNotifications();
    }
}
