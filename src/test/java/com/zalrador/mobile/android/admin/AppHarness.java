/*
 * Base for the screen tests. Before each test it loads SecurityService from the sample data file,
 * serves it over HTTP, points the app's host setting at it and makes every async task run inline;
 * after each test it stops the server. The static helpers drive screens the way a user would, by
 * clicks, menu picks and focus changes, then drain the main looper with idle so results reach the
 * views. holdCalls and answer suspend and later release the async tasks, so a test can recreate a
 * screen while a request is outstanding.
 */
package com.zalrador.mobile.android.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrador.services.SecurityService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the service stand-in, started on a free loopback port from the sample
 * data, with host_preference pointing at it. SoapTasks run at once, so each answer waits only for
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    SecurityService service;
    HttpServer server;
    SharedPreferences prefs;

    @Before
    public void startService() throws Exception {
        service = new SecurityService(Paths.get("stubs/service/security-data.txt"));
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address for the host setting.
        server = service.serve(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the setting is in place before any screen is built.
        prefs.edit().putString("host_preference", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        // Set in every setup because the executor override is static, and a test that held calls
        // could otherwise leave it queuing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        // Stops at once and frees the port for the next test's server.
        server.stop(0);
    }

    /** Calls the service directly, as another administrator would, on a device of product 1. */
    void changeDevice(String method, String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CustomerNumber", "1001");
        params.put("AdminPassword", "Admin2015");
        params.put("ProductId", "1");
        params.put("DeviceId", deviceId);
        // Goes straight to the service object, so any list the app already shows stays stale until
        // it reloads.
        service.call(method, params);
    }

    /** Holds back the SOAP calls started from now on, until answer lets them run. */
    static List<Runnable> holdCalls() {
        List<Runnable> calls = new ArrayList<Runnable>();
        // Tasks started after this are only queued in the returned list, so their results arrive
        // only when answer runs them.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        return calls;
    }

    static void answer(List<Runnable> calls) {
        // Inline execution is restored first so that any tasks the answered calls start also run
        // at once. idle then delivers their results on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable call : calls) {
            call.run();
        }
        idle();
    }

    /** Recreates the screen as rotation does; true when its latest dialog stays on the old one. */
    static boolean recreateLeavesDialog(ActivityController<?> screen) {
        // Taken before recreate, because afterwards the latest dialog could be one the new screen
        // showed.
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.recreate();
        return shown.isShowing();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen as the launcher starts it, its focus returning after a closed dialog. */
    static ActivityController<LoginActivity> startLogin() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.windowFocusChanged(true);
        idle();
        return login;
    }

    /** Accepts the licence agreement as a user does, and logs in. */
    static LoginActivity login(String customer, String password) {
        ActivityController<LoginActivity> controller = startLogin();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        // The agreement shows only until it is accepted once, so later logins in the same test
        // find no dialog.
        if (eula != null && eula.isShowing()) {
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Focus drops and returns, as it does when a dialog closes over the screen.
            controller.windowFocusChanged(false).windowFocusChanged(true);
        }
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editText1)).setText(customer);
        ((EditText) activity.findViewById(R.id.EditText01)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
        idle();
        return activity;
    }

    /** Builds the screen that the given one started last, with the intent it sent. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // This consumes the started intent, so a second follow from the same screen needs another
        // start. With no start at all, it fails on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static ProductActivity products() {
        // Logs in with the sample administrator customer and follows to the product screen.
        return follow(login("1001", "Admin2015"), ProductActivity.class).get();
    }

    /** The message of the latest alert, progress dialogs left aside. */
    static String alert() {
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly. The last match
            // wins, and null means no alert was shown.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                message = shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return message;
    }

    static String text(ListView list, int row, int view) {
        // row counts visible children from the top, not adapter positions, so it matches positions
        // only while the list is unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(view)).getText().toString();
    }

    /** Picks a toolbar menu item as a tap on it does. */
    static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }
}
