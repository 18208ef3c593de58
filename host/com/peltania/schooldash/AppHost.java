package com.peltania.schooldash;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (no test, it asserts nothing): starts the stand-in of the school's server on
 * the default server's port, then the app in Robolectric as a user starts it (the Application,
 * then MainActivity from the launcher intent), and prints what the screen shows. With the
 * arguments SCHOOL-CODE USER PASSWORD it then logs in through the login page's bridge call.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the test runs in Robolectric's own class loader: the arguments reach it as a property
        System.setProperty("schooldash.login", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SchoolServer server = new SchoolServer(8740);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(activity);
        String[] login = System.getProperty("schooldash.login", "").split(" ");
        if (login.length == 3) {
            ((PageViews) shadowOf(activity.webView).getJavascriptInterface("MobAppInterface")).loginSubmit("", login[0], login[1], login[2]);
            for (int i = 0; i < 100 && !AppSettings.isLoggedIn() && activity.progressPanel.isShown(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println(AppSettings.isLoggedIn() ? "logged in" : "not logged in");
            show(activity);
        }
        server.stop();
    }

    static void show(MainActivity activity) {
        System.out.println("page: " + shadowOf(activity.webView).getLastLoadedUrl());
        Menu menu = activity.navigationView.getMenu();
        StringBuilder items = new StringBuilder("drawer:");
        for (int i = 0; i < menu.size(); i++) items.append(" | ").append(menu.getItem(i).getTitle());
        System.out.println(items);
    }
}
