/*
 * Launches the activity that the package manager names as the app's launcher, then prints the
 * visible text of its screen and of any dialog still showing; it asserts nothing, and a person
 * reads the output.
 */
package com.jalrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarel.data.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app's launcher screen in Robolectric, its host here, and prints what it shows.
 * Run by name: mvn -q test -Dtest=AppStart [-Dupdate.url=http://127.0.0.1:8000/version.json]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The address is saved before the activity starts so that its start-up update check uses
        // it; commit writes synchronously.
        if (System.getProperty("update.url") != null) {
            app.getSharedPreferences(PreferenceData.PREFERENCES_NAME, 0).edit()
                    .putString(PreferenceData.KEY_UPDATE_URL, System.getProperty("update.url")).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Thread.sleep(1000); // the start-up update check answers
        // Runs the main-thread work that was posted during the sleep before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        print(screen.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk that prints each shown, non-empty TextView, buttons included; for views
     * that are not groups, the loop condition ends at once.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
