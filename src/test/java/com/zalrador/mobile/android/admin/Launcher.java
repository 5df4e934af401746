/*
 * Finds the launcher activity the way the phone does, by resolving a main launcher intent within
 * this package. It then runs that activity through create, start, resume, visible and focus, and
 * drains the main looper. It prints the activity's class, its action bar title and, when one is
 * showing, the latest alert's message. It asserts nothing and starts no service, so it passes
 * unless a step throws.
 */
package com.zalrador.mobile.android.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone's launcher does and prints what its first screen shows. It is no
 * test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The resolved component is copied into the intent so the activity receives the intent a
        // launcher would send.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        // The title line below casts to AppCompatActivity, so the launcher activity must be one.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .create().start().resume().visible().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + launcher.activityInfo.name);
        System.out.println("Title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
    }
}
