/*
 * Checks the login screen: the licence dialog on first start and what agreeing or declining
 * stores, the redirect to settings when no host is set, the saved customer being filled in, and
 * where each login outcome leads. Each test starts fresh screens through the harness, and the eula
 * preference persists between starts within a test.
 */
package com.zalrador.mobile.android.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppHarness {

    @Test
    public void licenceAgreementShowsFirstAgreeStoresItCancelCloses() {
        ActivityController<LoginActivity> first = startLogin();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        // alert returns the agreement text while it is the only alert shown.
        assertTrue(alert().startsWith("IMPORTANT-READ CAREFULLY"));
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.get().isFinishing());
        // Declining stores nothing, so the next start shows the agreement again.
        assertEquals("", prefs.getString("eula", ""));

        ActivityController<LoginActivity> second = startLogin();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("yes", prefs.getString("eula", ""));
        assertFalse(second.get().isFinishing());

        // Clearing the shadow's record means a null below shows that this third start raised no
        // dialog.
        ShadowAlertDialog.reset();
        startLogin();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startUpChecksSettingsAndFillsSavedCustomer() {
        String host = prefs.getString("host_preference", "");
        // The agreement is pre-accepted so only the settings check runs. The host is saved first
        // so it can be restored afterwards.
        prefs.edit().putString("eula", "yes").putString("host_preference", "").commit();
        LoginActivity noHost = startLogin().get();
        assertEquals("Server Preferences Not Set", ShadowToast.getTextOfLatestToast());
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(noHost).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putString("host_preference", host).putString("customer_preference", "1001").commit();
        LoginActivity filled = startLogin().get();
        assertEquals("1001", ((EditText) filled.findViewById(R.id.editText1)).getText().toString());
        // With a host set, start-up opens no other screen.
        assertEquals(null, shadowOf(filled).getNextStartedActivity());
    }

    @Test
    public void loginOpensProductsWithCustomerAndPassword() {
        Intent products = shadowOf(login("1001", "Admin2015")).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("1001", products.getStringExtra("customer"));
        assertEquals("Admin2015", products.getStringExtra("password"));
    }

    @Test
    public void recreatedWhileValidatingLeavesNoDialog() {
        prefs.edit().putString("eula", "yes").commit();
        ActivityController<LoginActivity> screen = startLogin();
        ((EditText) screen.get().findViewById(R.id.editText1)).setText("1001");
        List<Runnable> calls = holdCalls();
        screen.get().findViewById(R.id.buttonLogin).performClick();
        // The validation call is held, so the screen is recreated while its request is
        // outstanding, and no dialog may survive on the old screen.
        assertFalse(recreateLeavesDialog(screen));
        answer(calls);
    }

    @Test
    public void loginAnswersEachRefusal() {
        // Customer 2002 with a blank password is sent on to set a password, and no password extra
        // goes with it.
        Intent password = shadowOf(login("2002", "")).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals("2002", password.getStringExtra("customer"));
        assertFalse(password.hasExtra("password"));

        LoginActivity wrong = login("1001", "Wrong1234");
        // A wrong password keeps the user on the login screen with the refusal alert.
        assertEquals("You have entered an invalid customer number and/or password", alert());
        assertEquals(null, shadowOf(wrong).getNextStartedActivity());

        // With the service gone, any request that went out would end in an "Error: " alert
        server.stop(0);
        // The blank customer number must be caught by the screen's own check.
        login("", "Admin2015");
        assertEquals("You must enter a customer number", alert());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        LoginActivity activity = login("", "");
        // Menu item 1 opens the settings screen, and item 2 shows the about alert.
        menu(activity, 1);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu(activity, 2);
        assertTrue(alert().startsWith("Version: 1.0 Build: 1\n"));
        // The about text ends with the id that Utility.getDeviceId gives.
        assertTrue(alert().endsWith(Utility.getDeviceId()));
    }
}
