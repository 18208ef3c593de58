/*
 * Checks two ways MainActivity starts under Robolectric. A plain launch registers the activity
 * with AppHelper, loads the bundled home page, builds the drawer and schedules a repeating alarm.
 * A launch from a notification intent with go-to extras loads that path on the saved school
 * server, SdUrl, and schedules no alarm.
 */
package com.peltania.schooldash;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomePageWithDrawerAndStartsAlarm() {
        MainActivity activity = AppTestSupport.start();
        assertSame(activity, AppHelper.mainActivity);
        assertEquals("file:///android_asset/www/pgHome.html", shadowOf(activity.webView).getLastLoadedUrl());
        Menu menu = activity.navigationView.getMenu();
        // The drawer holds ten items, the same ten whose pages UrlCommandsTest opens.
        assertEquals(10, menu.size());
        // The payments item has an action view, which holds its badge.
        assertNotNull(menu.findItem(R.id.nav_payments).getActionView());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 60000 ms, which is one minute.
        assertEquals(60000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void notificationIntentOpensItsPageOnTheSchoolServerWithoutAlarm() {
        // The go-to path is used only with a login and a saved school server address.
        AppSettings.getEditor().putBoolean("IsLoggedIn", true).putString("SdUrl", "http://localhost:1").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ExtraOption", "ExtraOption_GoTo").putExtra("ExtraGoToUrl", "/marks.aspx?stdid=11");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The extra's path is joined directly to SdUrl.
        assertEquals("http://localhost:1/marks.aspx?stdid=11", shadowOf(activity.webView).getLastLoadedUrl());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // No alarm at all is scheduled on this launch path.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
