/*
 * Drives MainActivity's JS bridge as pages do, both through the command(name, jsonArgs) dispatcher
 * and through the bridge's direct methods. Each test then checks the resulting views, preferences,
 * dialogs, sounds and loaded URLs. Commands are followed by waitFor before any assertion. A static
 * Robolectric create listener records every MediaPlayer shadow in creation order, so sounds()
 * gives the sources played. tearDown removes that listener so it does not reach later tests.
 */
package com.peltania.schooldash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.peltania.schooldash.AppTestSupport.*;
import static org.junit.Assert.*;

/** The JS bridge MobAppInterface as the pages call it, and each case of its command call. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {
    MainActivity activity;
    PageViews bridge;
    /**
     * Shadows of every media player created during the test, in creation order, filled by the
     * create listener.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        activity = start();
        bridge = bridge(activity);
        // Each source is reported as 100 ms long with no preparation delay, so the shadow players
        // can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    void command(String name, String args) {
        bridge.command(name, args);
        waitFor(() -> true);
    }

    List<DataSource> sounds() {
        List<DataSource> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) sounds.add(player.getDataSource());
        return sounds;
    }

    static DataSource sound(int id) {
        // Builds the android.resource URI for a raw resource id, to compare by equality with the
        // sources the players were given.
        return DataSource.toDataSource("android.resource://com.peltania.schooldash/" + id);
    }

    @Test
    public void loadingPasswordStorageAndChatFeedCommands() {
        // show-loading shows the progress panel, and hide-loading hides it and leaves the bar at
        // 100.
        command("show-loading", "[]");
        assertEquals(View.VISIBLE, activity.progressPanel.getVisibility());
        command("hide-loading", "[]");
        assertEquals(View.GONE, activity.progressPanel.getVisibility());
        assertEquals(100, activity.progressBar.getProgress());
        command("set-pwd", "[\"new1\"]");
        // An empty password does not replace the stored one, so "new1" remains.
        command("set-pwd", "[\"\"]");
        assertEquals("new1", AppSettings.getPassword());
        // storage-set takes a type name, a key and a value string, and the value is stored under
        // that key as that type.
        command("storage-set", "[\"bool\", \"AlarmEnabled\", \"false\"]");
        command("storage-set", "[\"int\", \"i\", \"7\"]");
        command("storage-set", "[\"long\", \"l\", \"8\"]");
        command("storage-set", "[\"float\", \"f\", \"1.5\"]");
        command("storage-set", "[\"string\", \"s\", \"x\"]");
        assertFalse(AppSettings.isAlarmEnabled());
        assertEquals(7, AppSettings.getPrefs().getInt("i", 0));
        assertEquals(8, AppSettings.getPrefs().getLong("l", 0));
        assertEquals(1.5f, AppSettings.getPrefs().getFloat("f", 0), 0f);
        assertEquals("x", AppSettings.getPrefs().getString("s", ""));
        // This has the same argument shape as storeFeedArgs: forum counts 2 and 3 give 5. Entering
        // forum 4 removes its 3, leaving 2. reset-chat-feed sets the forum count to 0 and the list
        // to an empty object.
        command("set-last-chat-id", "[30, 5, 0, \"[{mntdaId: 3, chatCount: 2}, {mntdaId: 4, chatCount: 3}]\"]");
        assertEquals(5, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
        command("feed-enter-mntda", "[4]");
        assertEquals(2, AppSettings.getPrefs().getInt("ntf_FeedCount", 0));
        command("reset-chat-feed", "[]");
        assertEquals(0, AppSettings.getPrefs().getInt("ntf_MntdaCount", -1));
        assertEquals("{}", AppSettings.getPrefs().getString("ntf_FeedList", ""));
    }

    /**
     * Reads the count text from the action view of a navigation menu item.
     */
    String badge(int item) {
        return ((TextView) activity.navigationView.getMenu().findItem(item).getActionView()).getText().toString();
    }

    @Test
    public void seenRecordCommandsClearCountsBadgesAndNotifications() {
        // Two students are saved with unread counts, and one reminder is marked active. After each
        // set-last-* command the matching badge reads "1", and set-last-mark also cancels
        // notification 101 and zeroes student 11's grade count.
        StudentStatus.saveNotifyList(Arrays.asList(StudentStatus.parse("11,s,3,2,4,1,6,1,10,14-12-2026"), StudentStatus.parse("12,l,8,1,10,1,13,0,0,0")));
        AppSettings.getEditor().putLong("NextPay_count_active", 1).apply();
        AppHelper.showNotification(101, "t", "m", new android.content.Intent());
        command("set-last-mark", "[11]");
        assertEquals("1", badge(R.id.nav_grades));
        assertNull(notification(101));
        command("set-last-behav", "[12]");
        assertEquals("1", badge(R.id.nav_behav));
        command("set-last-payment", "[11]");
        assertEquals("1", badge(R.id.nav_payments));
        assertEquals(0, StudentStatus.findById(StudentStatus.loadNotifyList(), 11).newCountGrade);

        // The first call for student 11 shows its name and absence date, plays to_point once and
        // stores -10 as seen. After the dialog is dismissed, a second call shows no dialog and
        // creates no new player.
        command("set-last-absence", "[11]");
        assertEquals("تم تسجيل غياب الطالب:\ns\nليوم 14-12-2026", dialogText());
        assertEquals(Arrays.asList(sound(R.raw.to_point)), sounds());
        assertEquals(-10, StudentStatus.findById(StudentStatus.loadNotifyList(), 11).presenceAbsence);
        ShadowDialog.getLatestDialog().dismiss();
        command("set-last-absence", "[11]");
        assertNull(dialogText());
        assertEquals(1, players.size());
    }

    @Test
    public void soundPictureDialogsAndMalformedArguments() {
        // Codes 1 and 3 map to two raw sounds, and code 9 plays nothing, so only two sources are
        // recorded.
        command("play-snd", "[1]");
        command("play-snd", "[3]");
        command("play-snd", "[9]");
        assertEquals(Arrays.asList(sound(R.raw.quite_impressed), sound(R.raw.fill_inbox)), sounds());
        Dialog before = ShadowDialog.getLatestDialog();
        // Arguments that are not a JSON array produce a new dialog and do not stop the test.
        command("set-pwd", "{not an array");
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertNotNull(dialogText());
        // Confirming runs PicClearExe() on the page. The second form lists name, number and type,
        // and passes its fourth argument, 3, to PicClearExe.
        command("confirm-pic-clear", "[]");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "javascript:PicClearExe();".equals(lastUrl(activity)));
        // a web view stays on its page when it runs a script, its shadow does not
        activity.webView.loadUrl("file:///android_asset/www/pgHome.html");
        command("confirm-pic-clear2", "[\"a.png\", 5, \"p\", 3]");
        assertTrue(dialogText().endsWith("الاسم: a.png\nالرقم: 5\nالنوع: p"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "javascript:PicClearExe(3);".equals(lastUrl(activity)));
    }

    // the drawer slides as frames are drawn: each step draws one and tells whether it is open
    boolean drawerSettled() {
        activity.drawer.computeScroll();
        return activity.drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void bridgeCallsShowOpenToggleAndApply() {
        // showMessage shows the message as a dialog. openLoginPage loads pgLogin and checks
        // nav_login, and openRegisterHelp loads the help page.
        bridge.showMessage("title", "message");
        waitFor(() -> "message".equals(dialogText()));
        bridge.openLoginPage();
        waitFor(() -> "file:///android_asset/www/pgLogin.html".equals(lastUrl(activity)));
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_login).isChecked());
        bridge.openRegisterHelp();
        waitFor(() -> "file:///android_asset/www/pgRegHelp.html".equals(lastUrl(activity)));
        // Two toggles open and then close the start drawer. Each wait steps its slide until the
        // expected state is reached.
        bridge.toggleDrawer();
        waitFor(() -> drawerSettled());
        bridge.toggleDrawer();
        waitFor(() -> !drawerSettled());
        // applyMenuAndLoad checks the item named by its first argument and loads the given URL.
        bridge.applyMenuAndLoad("nav_grades", "http://localhost:9/marks.aspx");
        waitFor(() -> "http://localhost:9/marks.aspx".equals(lastUrl(activity)));
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_grades).isChecked());
        // Once the web view is on a page of another host, showMessage from that page is expected
        // to show nothing.
        activity.webView.loadUrl("http://example.org/news.html");
        bridge.showMessage("title", "from another site");
        waitFor(() -> true);
        assertNotEquals("from another site", dialogText());
    }
}
