/*
 * Per-student read positions and new-item counts for grades, behaviour and payments, plus an
 * absence flag. Records come from server JSON through fromJson and parseArray. They are persisted
 * in the SP_LoginWorker preferences as a string set, where each record is a comma-joined line
 * written by toString and read back by parse. loadNotifyList and saveNotifyList wrap that round
 * trip. buildMeta and buildTotalsMeta turn the counts into notify_meta badge JSON. The same
 * preferences also hold global last-seen IDs, written by saveGlobIds and read by getGlobIdQuery.
 */
package com.peltania.schooldash;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentStatus {

    public int stdId = 0;
    public String stdName = "";
    /**
     * The three *Old fields and json are filled only by fromJson. toString omits them, so a record
     * that passes through preferences comes back with them at their defaults.
     */
    public int lastReadGradeOld = 0;
    public int lastReadGrade = 0;
    public int newCountGrade = 0;
    public int lastReadBehavOld = 0;
    public int lastReadBehav = 0;
    public int newCountBehav = 0;
    public int lastReadPaymentOld = 0;
    public int lastReadPayment = 0;
    public int newCountPayment = 0;
    public int presenceAbsence = 0;
    /**
     * Kept as the raw string read from JSON or from the stored line; it is never parsed as a date
     * here.
     */
    public String presAbsDate = "0";
    public JSONObject json = null;

    /**
     * Missing keys default to 0. Passing true sends 0 as the chat ID without reading it. For
     * example, stored values 5, 2 and 9 give "&glob=5,2,9,0".
     */
    public static String getGlobIdQuery(boolean withoutChatId) {
        SharedPreferences prefs = Application.instance.getSharedPreferences("SP_LoginWorker", Context.MODE_PRIVATE);
        int lastGrade = prefs.getInt("globLastGrade", 0);
        int lastBehav = prefs.getInt("globLastBehav", 0);
        int lastPayment = prefs.getInt("globLastPaymnt", 0);
        int lastChatId = 0;
        if (!withoutChatId) {
            lastChatId = prefs.getInt("globLastChatId", 0);
        }
        Log.d("mhd-getGlobId_QStr", lastGrade + " , " + lastBehav + " , " + lastPayment + " , " + lastChatId);

        return "&glob=" + lastGrade + "," + lastBehav + "," + lastPayment + "," + lastChatId;
    }

    /**
     * Never returns null. When the list is null or holds no match, the result is a fresh default
     * object with stdId 0 that is not added to any list.
     */
    public static StudentStatus findById(List<StudentStatus> stdStatList, int stdId) {
        if (stdStatList != null) {
            for (StudentStatus str : stdStatList) {
                if (str != null && str.stdId == stdId)
                    return str;
            }
        }
        else {
            return new StudentStatus();
        }
        // return default value...
        return new StudentStatus();
    }

    /**
     * Missing keys fall back to 0, and optString gives "" for a missing name. Absence fields use
     * the capitalised keys PresenceAbsence and PresAbsDt. A null j throws inside the try, and the
     * caller gets a default object.
     */
    public static StudentStatus fromJson(JSONObject j) {
        StudentStatus obj = new StudentStatus();
        try {
            obj.json = j;
            obj.stdId = j.optInt("stdId", 0);
            obj.stdName = j.optString("stdName");
            obj.lastReadGradeOld = j.optInt("lastReadGradeOld", 0);
            obj.lastReadGrade = j.optInt("lastReadGrade", 0);
            obj.newCountGrade = j.optInt("newCountGrade", 0);
            obj.lastReadBehavOld = j.optInt("lastReadBehavOld", 0);
            obj.lastReadBehav = j.optInt("lastReadBehav", 0);
            obj.newCountBehav = j.optInt("newCountBehav", 0);
            obj.lastReadPaymentOld = j.optInt("lastReadPaymentOld", 0);
            obj.lastReadPayment = j.optInt("lastReadPayment", 0);
            obj.newCountPayment = j.optInt("newCountPayment", 0);

            obj.presenceAbsence = j.optInt("PresenceAbsence", 0);
            obj.presAbsDate = j.optString("PresAbsDt");

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    public static void logNotifySet(String caption, Set<String> notifySet) {
    }

    /**
     * The set is placed in the holder before it is filled, so the caller sees every added line
     * through stdDataSetRef. The list keeps identical records, while the set merges them. Elements
     * that are not JSON objects are skipped.
     */
    public static List<StudentStatus> parseArray(JSONArray stdStatListJson, final ValueHolder stdDataSetRef) {
        Set<String> notifySet = new HashSet<>();
        stdDataSetRef.value = notifySet;
        List<StudentStatus> sstList = new ArrayList<StudentStatus>();
        if (stdStatListJson != null) {
            for (int idx = 0; idx < stdStatListJson.length(); idx++) {
                try {
                    JSONObject j1 = stdStatListJson.getJSONObject(idx);
                    StudentStatus sst = StudentStatus.fromJson(j1);
                    notifySet.add(sst.toString());
                    sstList.add(sst);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return sstList;
    }

    /**
     * Students whose ten serialised fields match collapse to one entry, and list order is lost.
     */
    public static Set<String> toStringSet(List<StudentStatus> stdStatList) {
        Set<String> notifySet = new HashSet<>();
        if (stdStatList != null) {
            for (int idx = 0; idx < stdStatList.size(); idx++) {
                StudentStatus sst = stdStatList.get(idx);
                notifySet.add(sst.toString());
            }
        }
        return notifySet;
    }

    /**
     * Payment adds the stored upcoming-payment count to the student's own count: 2 new plus 3
     * upcoming gives 5. Absence is the raw value here. With a null argument, notify_meta is an
     * empty object.
     */
    public static JSONObject buildMeta(final StudentStatus stdDataCached) {
        JSONObject res = new JSONObject();
        JSONObject notifyMeta = new JSONObject();
        try {
            if (stdDataCached != null) {
                notifyMeta.put("Grade", stdDataCached.newCountGrade);
                notifyMeta.put("Behav", stdDataCached.newCountBehav);
                notifyMeta.put("Payment", stdDataCached.newCountPayment + AppSettings.getPrefs().getLong("NextPay_count_active", 0));
                notifyMeta.put("Absence", stdDataCached.presenceAbsence);
            }
            res.put("notify_meta", notifyMeta);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return res;
    }

    /**
     * Sums the list stored in preferences, not any list in memory. loadNotifyList never returns
     * null, so the block always runs. Absence counts students with a positive value: values 2, 0
     * and 1 give 2. The totals written back into stdsStatTotal exclude the upcoming-payment count
     * that the JSON includes.
     */
    public static JSONObject buildTotalsMeta(final StudentStatus stdsStatTotal) {
        JSONObject res = new JSONObject();
        JSONObject notifyMeta = new JSONObject();
        List<StudentStatus> allStdStatList = loadNotifyList();
        try {
            if (allStdStatList != null) {
                int gradeC = 0;
                int behavC = 0;
                int paymntC = 0;
                int presAbsenceC = 0;
                for (StudentStatus str : allStdStatList) {
                    if (str != null) {
                        gradeC += str.newCountGrade;
                        behavC += str.newCountBehav;
                        paymntC += str.newCountPayment;
                        presAbsenceC += str.presenceAbsence > 0 ? 1 : 0;
                    }
                }

                notifyMeta.put("Grade", gradeC);
                notifyMeta.put("Behav", behavC);
                notifyMeta.put("Payment", paymntC + AppSettings.getPrefs().getLong("NextPay_count_active", 0));
                notifyMeta.put("Absence", presAbsenceC);

                if (stdsStatTotal != null) {
                    stdsStatTotal.newCountGrade = gradeC;
                    stdsStatTotal.newCountBehav = behavC;
                    stdsStatTotal.newCountPayment = paymntC;
                    stdsStatTotal.presenceAbsence = presAbsenceC;
                }
            }
            res.put("notify_meta", notifyMeta);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return res;
    }

    /**
     * A missing notify_set key yields null, which parseSet turns into an empty list.
     */
    public static List<StudentStatus> loadNotifyList() {
        SharedPreferences sp1 = Application.instance.getSharedPreferences("SP_LoginWorker", Context.MODE_PRIVATE);
        Set<String> notifySet = sp1.getStringSet("notify_set", null);
        logNotifySet("loadNotifyData", notifySet);

        return parseSet(notifySet);
    }

    public static void saveNotifyList(List<StudentStatus> stdDataList) {
        Set<String> notifySet = toStringSet(stdDataList);
        saveNotifySet(notifySet);
    }

    /**
     * Replaces the whole stored set, and apply writes it asynchronously.
     */
    public static void saveNotifySet(Set<String> nSet) {
        SharedPreferences.Editor ed = Application.instance.getSharedPreferences("SP_LoginWorker", Context.MODE_PRIVATE).edit();
        ed.putStringSet("notify_set", nSet);
        ed.apply();
        logNotifySet("saveNotifyData", nSet);
    }

    /**
     * Order follows the set's iteration, not any saved order. A malformed line still adds a partly
     * filled object rather than being skipped.
     */
    public static List<StudentStatus> parseSet(Set<String> notifySet) {
        List<StudentStatus> resultList = new ArrayList<StudentStatus>();
        if (notifySet != null) {
            Iterator<String> itr = notifySet.iterator();
            while (itr.hasNext()) {
                String str = itr.next();
                StudentStatus sst = StudentStatus.parse(str);
                resultList.add(sst);
            }
        }
        return resultList;
    }

    /**
     * Same sums and absence counting as buildTotalsMeta, but over the given list and with no
     * upcoming-payment count.
     */
    public static StudentStatus sumTotals(List<StudentStatus> stdStatList) {
        StudentStatus stdsStatTotal = new StudentStatus();

        if (stdStatList != null) {
            for (StudentStatus stat : stdStatList) {
                if (stat != null) {
                    stdsStatTotal.newCountGrade += stat.newCountGrade;
                    stdsStatTotal.newCountBehav += stat.newCountBehav;
                    stdsStatTotal.newCountPayment += stat.newCountPayment;
                    stdsStatTotal.presenceAbsence += stat.presenceAbsence > 0 ? 1 : 0;
                }
            }
        }
        return stdsStatTotal;
    }

    /**
     * Counterpart of getGlobIdQuery: it writes the four keys that method reads.
     */
    public static void saveGlobIds(int gradeId, int behavId, int payId, int chatId) {
        SharedPreferences.Editor ed = Application.instance.getSharedPreferences("SP_LoginWorker", Context.MODE_PRIVATE).edit();
        ed.putInt("globLastGrade", gradeId);
        ed.putInt("globLastBehav", behavId);
        ed.putInt("globLastPaymnt", payId);
        ed.putInt("globLastChatId", chatId);
        ed.apply();

        Log.d("mhd-setGlobId", gradeId + " , " + behavId + " , " + payId + " , " + chatId);
    }

    /**
     * Every value gets a trailing comma. Students 4 and 7 give "&stdId=4,7,&grade=…", and an empty
     * list gives "&stdId=&grade=&behav=&pay=". Null elements are skipped.
     */
    public static String buildQueryString(List<StudentStatus> stdStatList) {
        String stdId_str = "";
        String grade_str = "";
        String behav_str = "";
        String pay_str = "";

        for (StudentStatus stat : stdStatList) {
            if (stat != null) {
                stdId_str += stat.stdId + ",";
                grade_str += stat.lastReadGrade + ",";
                behav_str += stat.lastReadBehav + ",";
                pay_str += stat.lastReadPayment + ",";
            }
        }
        return "&stdId=" + stdId_str + "&grade=" + grade_str + "&behav=" + behav_str + "&pay=" + pay_str;
    }

    @Override
    public String toString() {
        // The field order must match parse. Because stdName may itself contain commas, a line can
        // have more than ten pieces.
        return stdId + "," + stdName + "," + lastReadGrade + "," + newCountGrade + "," + lastReadBehav + "," + newCountBehav + "," + lastReadPayment + "," + newCountPayment + "," + presenceAbsence + "," + presAbsDate;
    }

    public static StudentStatus parse(String strStdStat) {
        StudentStatus sst = new StudentStatus();
        try {
            // A limit of -1 keeps trailing empty pieces, so an empty presAbsDate still counts as
            // the tenth piece.
            String sp[] = strStdStat.split(",", -1);

            int idx = 0;
            // With "4,A,B,1,0,2,0,3,1,0,x", the 11 pieces leave 9 after the name, so the name
            // becomes "A,B" and exactly 8 remain. A line with fewer than ten pieces throws partway
            // through and keeps the fields already set.
            sst.stdId = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.stdName = sp[idx++];
            // a name with commas takes the pieces up to the eight fields that follow it
            while (sp.length - idx > 8) sst.stdName += "," + sp[idx++];
            sst.lastReadGrade = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.newCountGrade = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.lastReadBehav = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.newCountBehav = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.lastReadPayment = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.newCountPayment = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.presenceAbsence = AppHelper.parseIntOrDefault(sp[idx++], 0);
            sst.presAbsDate = sp[idx++];
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sst;
    }
}
