package com.peltania.schooldash;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does, and waits for the replies of the stand-in server. */
class AppTestSupport {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    static PageViews bridge(MainActivity activity) {
        return (PageViews) shadowOf(activity.webView).getJavascriptInterface("MobAppInterface");
    }

    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    // Runs the main looper, its clock going on, until the condition holds (replies come on other threads).
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    // The state a successful login at the stand-in leaves behind.
    static void loggedIn(SchoolServer server) {
        AppSettings.getEditor().putBoolean("IsLoggedIn", true).putString("ServerUrl", server.url())
                .putString("SdUrl", server.url()).putString("SchoolCode", "1001").putString("UserName", "parent1")
                .putString("Password", "secret1").putString("Token", server.issueToken("parent1"))
                .putInt("UserFlags", 32768).apply();
    }

    // The message of the latest dialog shown, null when none shows.
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    // the page that the notification opens
    static String goToUrl(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("ExtraGoToUrl");
    }
}
