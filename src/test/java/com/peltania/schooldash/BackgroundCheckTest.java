/*
 * Runs AlarmReceiver against a SchoolServer built with port 0 and a stored login, then checks the
 * notifications, drawer badges, preferences and page update the checks leave. setUp gives every
 * test a new server and login and clears AppHelper.mainActivity. tearDown stops the server and
 * restores AlarmReceiver.notifyHours, which one test replaces. Server replies arrive on other
 * threads, so each test that expects one waits with waitFor for a notification or a preference
 * before asserting.
 */
package com.peltania.schooldash;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import schoolserver.SchoolServer;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The alarm's check against the stand-in server: records, forum feed and next payments. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest {
    SchoolServer server;
    Context context;
    /**
     * Taken when JUnit builds the instance for each test, so tearDown can put back the static list
     * that a test swaps out.
     */
    final List originalHours = AlarmReceiver.notifyHours;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer(0);
        loggedIn(server);
        context = RuntimeEnvironment.getApplication();
        // A former test's activity must not receive the check; tests that need one call start(),
        // which sets the field again in onCreate.
        AppHelper.mainActivity = null;
    }

    @After
    public void tearDown() {
        server.stop();
        AlarmReceiver.notifyHours = originalHours;
    }

    @Test
    public void newRecordsRaiseNotificationsAndBadgesOnceAndLeaveTheFeedWhileTheAppIsOpen() {
        String feed = "{m3: {mntdaId: 3, chatCount: 1, chatArr: [{id: 20}]}}";
        // The saved feed, feed count and payment time seed the state a former check left.
        AppSettings.getEditor().putLong("NextPay_dtLastNotify", new Date().getTime())
                .putInt("ntf_FeedCount", 1).putString("ntf_FeedList", feed).apply();
        StudentStatus.saveNotifyList(Arrays.asList(StudentStatus.parse("11,s,1,0,0,0,5,0,0,0"), StudentStatus.parse("12,l,7,0,9,0,13,0,0,0")));
        MainActivity activity = start();
        activity.webView.loadUrl(server.url() + "/index.aspx");
        new AlarmReceiver().onReceive(context, new Intent());
        waitFor(() -> notification(101) != null);

        assertEquals("يوجد (3) علامات جديدة", text(notification(101)));
        assertEquals("/select-std.aspx?pg=marks.aspx", goToUrl(notification(101)));
        assertEquals("يوجد (2) سلوكيات جديدة", text(notification(102)));
        assertEquals("/payments.aspx?stdid=11", goToUrl(notification(103)));
        assertEquals("/absence-std.aspx?stdid=11&popval=10", goToUrl(notification(2000011)));
        // With the activity open, no forum notification is raised and the seeded feed stays as it
        // was, though globLastChatId still moves to 23.
        assertNull(notification(104));
        assertEquals(23, AppSettings.getPrefs().getInt("globLastChatId", 0));
        assertEquals(1, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
        assertEquals(feed, AppSettings.getPrefs().getString("ntf_FeedList", ""));
        assertEquals(8, AppSettings.getPrefs().getInt("globLastGrade", 0));
        // The grades drawer item's action view shows the new count as its badge.
        assertEquals("3", ((TextView) activity.navigationView.getMenu().findItem(R.id.nav_grades).getActionView()).getText().toString());
        assertTrue(lastUrl(activity).startsWith("javascript:SetContent ( {\"notify_meta\":{\"Grade\":3,\"Behav\":2,\"Payment\":1"));

        AppHelper.cancelNotification(-1);
        // The second run raises no notification to wait for, so Notification_Gap is reset to 0 and
        // its return to 10 marks that run as finished.
        AppSettings.getEditor().putInt("Notification_Gap", 0).apply();
        new AlarmReceiver().onReceive(context, new Intent());
        waitFor(() -> AppSettings.getPrefs().getInt("Notification_Gap", 0) == 10);
        assertNull(notification(101));
        assertNull(notification(2000011));
    }

    @Test
    public void forumFeedNotifiesTheOneForumWithNewMessages() {
        // Only messages after id 22 count as new, so exactly one forum's notification is expected.
        AppSettings.getEditor().putInt("globLastChatId", 22).putLong("NextPay_dtLastNotify", new Date().getTime()).apply();
        new AlarmReceiver().onReceive(context, new Intent());
        waitFor(() -> notification(104) != null);
        assertEquals("منتدى الأهالي", notification(104).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("/open-montada.aspx?id=4", goToUrl(notification(104)));
        assertEquals(1, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
    }

    @Test
    public void nextPaymentReminderAtAListedHour() {
        // The list holds only the current hour, so the hour check passes whenever the test runs.
        AlarmReceiver.notifyHours = Arrays.asList(AppHelper.getCurrentHour());
        AlarmReceiver.checkNextPay();
        waitFor(() -> notification(103) != null);
        assertTrue(text(notification(103)), text(notification(103)).endsWith(" أيام موعد تسديد دفعة القسط الثاني للطالب: سامي"));
        assertEquals("/payments.aspx?stdid=11", goToUrl(notification(103)));
        assertEquals(1, AppSettings.getPrefs().getLong("NextPay_count_active", 0));
    }

    @Test
    public void alarmSettingOffCancelsTheAlarmAndFetchesNothing() {
        // The alarm is scheduled first so that the test shows it gets cancelled.
        AlarmReceiver.startAlarm();
        AppSettings.getEditor().putBoolean("AlarmEnabled", false).apply();
        new AlarmReceiver().onReceive(context, new Intent());
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // LastStdNotifyDate still reading 0 shows that no records were fetched; nothing is awaited
        // because no request is expected.
        assertEquals(0, AppSettings.getPrefs().getLong("LastStdNotifyDate", 0));
    }
}
