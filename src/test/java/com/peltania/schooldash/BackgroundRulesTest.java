/*
 * Checks the rules of the background check by calling AlarmReceiver's static methods and
 * RecordsResponseHandler directly, with AppSettings preferences as the state they share. Each test
 * writes preference keys, calls one entry point, then reads keys or posted notifications back.
 * setUp and tearDown reset two static fields, AppHelper.mainActivity and
 * AlarmReceiver.notifyHours, that would otherwise carry from one test into the next. handle wraps
 * student JSON in the reply shape the handler's onSuccess takes, so record tests go through the
 * same path as a server reply.
 */
package com.peltania.schooldash;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;

/** The rules that the background check rests on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {
    /**
     * Captured when the test instance is built, so tearDown can put back the list that
     * nextPayFiresAtAListedHourOnceAnHour replaces.
     */
    final List originalHours = AlarmReceiver.notifyHours;

    @Before
    public void setUp() {
        // Static, so it is cleared before each test and no activity left by an earlier test is
        // seen by the code under test.
        AppHelper.mainActivity = null;
    }

    @After
    public void tearDown() {
        AlarmReceiver.notifyHours = originalHours;
    }

    @Test
    public void fetchWaitsTheNotificationGap() {
        // The first fetch must leave this five-minute-old time alone. Once Notification_Gap is 4,
        // the same age counts as past the gap, and the fetch stamps a newer time.
        long fiveMinutesAgo = new Date().getTime() - 5 * 60 * 1000L;
        AppSettings.getEditor().putLong("LastStdNotifyDate", fiveMinutesAgo).apply();
        AlarmReceiver.fetchNotifications();
        assertEquals(fiveMinutesAgo, AppSettings.getPrefs().getLong("LastStdNotifyDate", 0));
        AppSettings.getEditor().putInt("Notification_Gap", 4).apply();
        AlarmReceiver.fetchNotifications();
        assertTrue(AppSettings.getPrefs().getLong("LastStdNotifyDate", 0) > fiveMinutesAgo);
    }

    // hands the students' reply, as the server gives it, to the handler of a check made after the previous records
    static void handle(List previous, String... students) throws Exception {
        JSONArray respObj = new JSONArray();
        for (String student : students) respObj.put(new JSONObject(student));
        // The previous records and their totals from StudentStatus.sumTotals are the baseline the
        // reply is compared with. The shared editor makes the handler write to the same
        // preferences the tests read.
        new RecordsResponseHandler(AppSettings.getEditor(), previous, StudentStatus.sumTotals(previous))
                .onSuccess(200, null, new JSONObject().put("reqStatus", 100).put("respObj", respObj));
    }

    @Test
    public void firstReplyWithoutLastReadIdCountsNothing() throws Exception {
        // lastReadGradeOld -1 marks a first reply for grades: the saved grade count is 0,
        // lastReadGrade 3 is kept and notification 101 is not posted. The behaviour count of 1 is
        // still saved and notifies under 102.
        handle(Collections.emptyList(),
                "{stdId: 11, lastReadGradeOld: -1, lastReadGrade: 3, newCountGrade: 3, lastReadBehavOld: 2, newCountBehav: 1}");
        StudentStatus saved = StudentStatus.loadNotifyList().get(0);
        assertEquals(0, saved.newCountGrade);
        assertEquals(3, saved.lastReadGrade);
        assertEquals(1, saved.newCountBehav);
        assertNull(notification(101));
        assertNotNull(notification(102));
    }

    @Test
    public void oneStudentsNewGradeOpensThatStudentsMarks() throws Exception {
        // Only student 11 has a new grade, so the notification's target is that student's marks
        // page and not a shared one.
        handle(Collections.emptyList(), "{stdId: 11, newCountGrade: 1}", "{stdId: 12, newCountGrade: 0}");
        assertEquals("/marks.aspx?stdid=11", goToUrl(notification(101)));
    }

    @Test
    public void seenAbsenceStaysSeenAndANewOneNotifies() throws Exception {
        // The stored record has absence value -10 for 14-12-2026. A reply of 10 on that same date
        // posts nothing and keeps -10. The same reply on 15-12-2026 posts the absence message with
        // the new date.
        List seen = Arrays.asList(StudentStatus.parse("11,s,0,0,0,0,0,0,-10,14-12-2026"));
        String student = "{stdId: 11, stdName: s, PresenceAbsence: 10, PresAbsDt: '%s'}";
        handle(seen, String.format(student, "14-12-2026"));
        assertNull(notification(2000011));
        assertEquals(-10, StudentStatus.loadNotifyList().get(0).presenceAbsence);
        handle(seen, String.format(student, "15-12-2026"));
        assertEquals("تم تسجيل غياب الطالب: s ليوم 15-12-2026", text(notification(2000011)));
    }

    @Test
    public void paymentMessageForms() throws Exception {
        JSONObject pay = new JSONObject("{payKind: K, stdName: N, payDate: '01-01-2027'}");
        List one = Arrays.asList(pay);
        // An empty list gives an empty string. For one payment, a day offset of 0 gives the
        // due-today form, -2 the overdue form with the due date, and 3 the form that counts the
        // days. Two payments give one heading followed by a line per payment, and the single pay
        // may then be null.
        assertEquals("", AlarmReceiver.buildPaymentMessage(Collections.emptyList(), pay, 0));
        assertEquals("اليوم موعد تسديد دفعة K للطالب: N", AlarmReceiver.buildPaymentMessage(one, pay, 0));
        assertEquals("يرجى تسديد دفعة K :للطالب N، تاريخ الاستحقاق: 01-01-2027", AlarmReceiver.buildPaymentMessage(one, pay, -2));
        assertEquals("بعد 3 أيام موعد تسديد دفعة K للطالب: N", AlarmReceiver.buildPaymentMessage(one, pay, 3));
        JSONObject other = new JSONObject("{payKind: L, stdName: M}");
        assertEquals("يرجى تسديد الدفعات المستحقة التالية: \nدفعة K للطالب: N\nدفعة L للطالب: M",
                AlarmReceiver.buildPaymentMessage(Arrays.asList(pay, other), null, 5));
    }

    @Test
    public void feedArgsRecountTotalsAndExcludeSubtractsOneForum() throws Exception {
        AppSettings.getEditor().putString("ntf_FeedList", "{m3: {mntdaId: 3, chatCount: 2}}").apply();
        // The arguments are the last chat id 30, two zeros and the forum list as a JSON string.
        // The expected 7 matches forum 3's stored 2 plus the new 1 and 4. Forum 5, with 0, is not
        // among the 2 counted forums.
        AlarmReceiver.storeFeedArgs(new JSONArray().put(30).put(0).put(0)
                .put("[{mntdaId: 3, chatCount: 1}, {mntdaId: 4, mntdaName: F, chatCount: 4}, {mntdaId: 5, chatCount: 0}]"));
        assertEquals(30, AppSettings.getPrefs().getInt("globLastChatId", 0));
        assertEquals(7, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
        assertEquals(2, AppSettings.getPrefs().getInt("ntf_MntdaCount", 0));
        assertEquals("يوجد 7 رسائل جديدة من 2 منتديات", text(notification(104)));
        // Excluding forum 4 removes its 4 messages and one forum, leaving 3 and 1. An id not in
        // the list, such as 9, changes nothing.
        AlarmReceiver.excludeFeed(4);
        assertEquals(3, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
        assertEquals(1, AppSettings.getPrefs().getInt("ntf_MntdaCount", 0));
        AlarmReceiver.excludeFeed(9);
        assertEquals(3, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
    }

    @Test
    public void nextPayFiresAtAListedHourOnceAnHour() {
        // With the current hour listed: no stored last notify gives true, 30 minutes ago gives
        // false and 90 minutes ago gives true. An unlisted hour gives false whatever the stored
        // time.
        AlarmReceiver.notifyHours = Arrays.asList(AppHelper.getCurrentHour());
        assertTrue(AlarmReceiver.shouldNotifyNextPay());
        long now = new Date().getTime();
        AppSettings.getEditor().putLong("NextPay_dtLastNotify", now - 30 * 60 * 1000L).apply();
        assertFalse(AlarmReceiver.shouldNotifyNextPay());
        AppSettings.getEditor().putLong("NextPay_dtLastNotify", now - 90 * 60 * 1000L).apply();
        assertTrue(AlarmReceiver.shouldNotifyNextPay());
        AlarmReceiver.notifyHours = Arrays.asList(AppHelper.getCurrentHour() + 1);
        assertFalse(AlarmReceiver.shouldNotifyNextPay());
    }

    @Test
    public void withoutThePaymentFlagTheReminderCountIsReset() {
        // UserFlags 0x8 lacks the flag checkNextPay looks for, so the stored reminder count is
        // reset. The default of -1 in the read shows that 0 was written and that the key is not
        // simply missing.
        AppSettings.getEditor().putLong("NextPay_count_active", 2).putInt("UserFlags", 0x8).apply();
        AlarmReceiver.checkNextPay();
        assertEquals(0, AppSettings.getPrefs().getLong("NextPay_count_active", -1));
    }
}
