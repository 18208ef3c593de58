/*
 * Executes one command string received with a JSON argument array, dispatching on the string to
 * update stored preferences, notification counters, navigation-menu badges, the loading panel or
 * the web view. The per-student "set-last-*" commands share one pattern: load the saved notify
 * list, zero one counter for the matching student, save the list, re-sum that counter over all
 * students for the menu badge, and cancel the matching notification. The confirm commands hand
 * this runnable to dialog listeners, which reach back through its bridge to run script in the web
 * view. A command that matches no case does nothing.
 */
package com.peltania.schooldash;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;

class JsCommandRunnable implements Runnable {
    /**
     * Gives access to the main activity and web view the commands act on; the dialog listeners
     * also read it through this runnable.
     */
    final PageViews bridge;
    final String command;
    /**
     * Positional arguments; the opt accessors return 0, "" or the given default for a missing
     * index, so absent arguments do not throw here.
     */
    final JSONArray args;
    JsCommandRunnable(final PageViews bridge, final String command, final JSONArray args) {
        this.bridge = bridge;
        this.command = command;
        this.args = args;
    }

    @Override
    public void run() {
        switch (this.command){
            case "feed-enter-mntda":
                // The first argument is read as an int, and a missing one becomes 0.
                AlarmReceiver.excludeFeed(args.optInt(0));
                break;
            case "set-last-chat-id":
                AlarmReceiver.storeFeedArgs(args);
                break;
            case "show-loading":
                // Showing resets the bar to 0 and hiding sets it to 100, so each show starts from
                // an empty bar.
                bridge.mainActivity.progressPanel.setVisibility(View.VISIBLE);
                bridge.mainActivity.progressBar.setProgress(0);
                break;
            case "hide-loading":
                bridge.mainActivity.progressPanel.setVisibility(View.GONE);
                bridge.mainActivity.progressBar.setProgress(100);
                break;
            case "set-pwd":
                String pwd = args.optString(0, "");

                // An empty or missing argument leaves the stored password untouched.
                if(!pwd.equals(""))
                    AppSettings.savePassword(pwd);
                break;
            case "reset-chat-feed":
                // Zeroes both feed counters and replaces the stored list with an empty JSON
                // object; apply writes asynchronously.
                SharedPreferences.Editor edit = AppSettings.getEditor();
                edit.putInt("ntf_FeedCount", 0);
                edit.putInt("ntf_MntdaCount", 0);
                edit.putString("ntf_FeedList", "{}");
                edit.apply();
                break;
            case "set-last-mark":
                int stdid = args.optInt(0);
                List<StudentStatus> list = StudentStatus.loadNotifyList();
                // The student is found in the freshly loaded list, so the zeroed counter is on the
                // same object that is saved back.
                StudentStatus foundOne = StudentStatus.findById(list, stdid);
                foundOne.newCountGrade = 0;
                StudentStatus.saveNotifyList(list);
                // The badge shows this counter summed over all students after the reset, e.g.
                // counts 0 and 3 give the text "3".
                int badgeCount = 0;
                for(StudentStatus student: list)
                    badgeCount += student.newCountGrade;
                AppHelper.setBadge((TextView) bridge.mainActivity.navigationView.getMenu().findItem(R.id.nav_grades).getActionView(), ""+ (badgeCount) );
                // Cancels the summary notification that RecordsResponseHandler posts under id 101.
                AppHelper.cancelNotification(101);
                break;
            case "set-last-behav":
                // Same steps as set-last-mark, applied to newCountBehav, the nav_behav badge and
                // notification 102.
                stdid = args.optInt(0);
                list = StudentStatus.loadNotifyList();
                foundOne = StudentStatus.findById(list, stdid);
                foundOne.newCountBehav = 0;
                StudentStatus.saveNotifyList(list);
                badgeCount = 0;
                for(StudentStatus student: list)
                    badgeCount += student.newCountBehav;
                AppHelper.setBadge((TextView) bridge.mainActivity.navigationView.getMenu().findItem(R.id.nav_behav).getActionView(), ""+ (badgeCount) );
                AppHelper.cancelNotification(102);
                break;
            case "set-last-payment":
                stdid = args.optInt(0);
                list = StudentStatus.loadNotifyList();
                foundOne = StudentStatus.findById(list, stdid);
                foundOne.newCountPayment = 0;
                StudentStatus.saveNotifyList(list);
                badgeCount = 0;
                for(StudentStatus student: list)
                    badgeCount += student.newCountPayment;
                // Unlike the other two badges, the payment badge also adds the stored
                // NextPay_count_active value, or 0 if unset.
                badgeCount += AppSettings.getPrefs().getLong("NextPay_count_active", 0);
                AppHelper.setBadge((TextView) bridge.mainActivity.navigationView.getMenu().findItem(R.id.nav_payments).getActionView(), ""+ (badgeCount) );
                AppHelper.cancelNotification(103);
                break;
            case "set-last-absence":
                stdid = args.optInt(0);
                list = StudentStatus.loadNotifyList();
                foundOne = StudentStatus.findById(list, stdid);
                // The value from before negation is kept because the cancel, dialog and sound
                // below depend on whether it was positive.
                int oldPopval = foundOne.presenceAbsence;
                // Negating the value marks the entry as seen
                if(oldPopval > 0) {
                    foundOne.presenceAbsence *= -1;
                    StudentStatus.saveNotifyList(list);
                }
                Log.d("mhd-params", args + ", popval: " + oldPopval);
                // Only a previously unseen (positive) entry cancels its notification, whose id of
                // 2000000 plus the student id matches the one RecordsResponseHandler posts.
                if (oldPopval > 0) {
                    AppHelper.cancelNotification(2000000 + foundOne.stdId);
                    // The value 10 selects the first label; any other positive value selects the
                    // second.
                    final String presenceText = oldPopval == 10 ? "غياب" : "حضور";
                    AppHelper.showDialogOnMain(presenceText + " الطالب: " + foundOne.stdName
                            , "تم تسجيل " + presenceText + " الطالب:"
                                    + "\n" + foundOne.stdName
                                    + "\nليوم " + foundOne.presAbsDate
                            , null);
                    AppHelper.playSound(bridge.mainActivity, R.raw.to_point);
                }

                break;
            case "storage-set":
                // Writes one preference of the type named by the first argument, with the key from
                // the second and the text value from the third parsed to that type.
                SharedPreferences.Editor editor = AppSettings.getEditor();
                String dataType = args.optString(0, "");
                String item = args.optString(1, "");
                String value = args.optString(2, "");
                switch(dataType){
                    case "bool":
                        // Boolean.parseBoolean yields false for anything other than "true" in any
                        // letter case.
                        editor.putBoolean(item, Boolean.parseBoolean(value));
                        break;
                    case "int":
                        // The numeric parsers throw on text that is not a number, which ends run
                        // before apply is reached.
                        editor.putInt(item,Integer.parseInt(value));
                        break;
                    case "long":
                        editor.putLong(item, Long.parseLong(value));
                        break;
                    case "float":
                        editor.putFloat(item, Float.parseFloat(value));
                        break;
                    case "string":
                        editor.putString(item, value);
                        break;
                }
                // An unrecognised type name writes nothing, but apply still runs.
                editor.apply();
                break;
            case "pic-profile-select":
                break;
            case "confirm-pic-clear":
                // One listener serves both dialog buttons; it acts only on the positive one.
                PicClearListener ls = new PicClearListener(this);
                AppHelper.showTwoButtonDialog(bridge.mainActivity, "الصورة الشخصية"
                        , "هل أنت متأكد أنك تريد حذف الصورة الشخصية واستعادة الافتراضية؟"
                , ls, ls);
                break;
            case "confirm-pic-clear2":
                // All four arguments fill the confirmation text, but only index travels on to the
                // listener and back to the page.
                String resultUrl = args.optString(0, "");
                int pictureId = args.optInt(1, 0);
                String pictureType = args.optString(2, "");
                int index = args.optInt(3, 0);

                PicClearIndexListener ls2 = new PicClearIndexListener(this, index);
                AppHelper.showTwoButtonDialog(bridge.mainActivity, "الصورة الشخصية"
                        , "هل أنت متأكد أنك تريد حذف الصورة الشخصية واستعادة الافتراضية؟"
                                + "\n\nالاسم: " + resultUrl
                                + "\nالرقم: " + pictureId
                                + "\nالنوع: " + pictureType
                        , ls2, ls2);
                break;
            case "play-snd":
                AppHelper.playSoundByType(bridge.mainActivity, args.optInt(0));
                break;
            case "file-upload-set-type":
                // Pending file-chooser callbacks are answered with null before the type changes;
                // the type is a static field shared by every WebSubView.
                bridge.webView.clearFileCallbacks();
                WebSubView.uploadType = args.optString(0);
                Log.d("mhd-upload-set-type", WebSubView.uploadType);
                break;
        }
    }
}
