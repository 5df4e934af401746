/*
 * Exercises the password screen from both entry points: after a login that requires a first
 * password, and from the product screen's menu, where the new password comes back as a result.
 * save fills the old password and both new fields, then taps save. The last test runs each local
 * rule with the service stopped and checks the matching alert.
 */
package com.zalrador.mobile.android.admin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordActivityTest extends AppHarness {

    static void save(Activity activity, String old, String new1, String new2) {
        ((EditText) activity.findViewById(R.id.editTextOldPassword)).setText(old);
        ((EditText) activity.findViewById(R.id.editTextNewPassword1)).setText(new1);
        ((EditText) activity.findViewById(R.id.editTextNewPassword2)).setText(new2);
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    @Test
    public void setsInitialPasswordFromLogin() {
        PasswordActivity activity = follow(login("2002", ""), PasswordActivity.class).get();
        // Setting a first password hides the old password field.
        assertEquals(View.GONE, activity.findViewById(R.id.editTextOldPassword).getVisibility());

        save(activity, "", "Initial1", "Initial1");
        assertEquals("Password Updated", ShadowToast.getTextOfLatestToast());
        // Success shows a toast and closes the screen; logging in with the new password then
        // reaches the product list.
        assertTrue(activity.isFinishing());

        assertEquals(ProductActivity.class.getName(),
                shadowOf(login("2002", "Initial1")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedWhileSavingLeavesNoDialog() {
        ActivityController<PasswordActivity> screen = follow(login("2002", ""), PasswordActivity.class);
        List<Runnable> calls = holdCalls();
        save(screen.get(), "", "Initial1", "Initial1");
        // The held save is still outstanding when the screen is recreated.
        assertFalse(recreateLeavesDialog(screen));
        answer(calls);
    }

    @Test
    public void changesPasswordFromProductsAndReloadsWithIt() {
        ActivityController<ProductActivity> products = follow(login("1001", "Admin2015"), ProductActivity.class);
        menu(products.get(), 1);
        // peek leaves the intent queued, so follow below can still take it, while request is kept
        // to match the result.
        Intent request = shadowOf(products.get()).peekNextStartedActivity();
        // The product screen is paused and stopped, so the result arrives the way it does to a
        // screen that another screen covered.
        products.pause().stop();

        PasswordActivity activity = follow(products.get(), PasswordActivity.class).get();
        save(activity, "Admin2015", "Changed99", "Changed99");
        Intent result = shadowOf(activity).getResultIntent();
        // The new password comes back under the NewPassword extra.
        assertEquals("Changed99", result.getStringExtra("NewPassword"));

        // After the result is delivered and the product screen resumes, two listed products show
        // that it reloaded successfully with the new password.
        shadowOf(products.get()).receiveResult(request, shadowOf(activity).getResultCode(), result);
        products.restart().start().resume();
        idle();
        ListView list = (ListView) products.get().findViewById(R.id.listViewProducts);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void eachRuleStopsWithItsAlert() {
        ActivityController<ProductActivity> products = follow(login("1001", "Admin2015"), ProductActivity.class);
        menu(products.get(), 1);
        PasswordActivity activity = follow(products.get(), PasswordActivity.class).get();
        // With the service gone, any request that went out would end in an "Error: " alert
        server.stop(0);

        // Each row holds the old password, the new one, its repeat and the expected alert. The
        // last three rows each lack one of uppercase, lowercase or digit; for example, changed99
        // has no uppercase letter.
        String[][] cases = {
                {"Wrong0000", "Changed99", "Changed99", "Your old password is invalid."},
                {"Admin2015", "Changed99", "Changed98", "You must enter a new password and the passwords must match."},
                {"Admin2015", "", "", "You must enter a new password and the passwords must match."},
                {"Admin2015", "Chang99", "Chang99", "New password must be at least 8 characters in length."},
                {"Admin2015", "changed99", "changed99", "New password must contain at least one uppercase letter, one lowercase letter, and one number."},
                {"Admin2015", "CHANGED99", "CHANGED99", "New password must contain at least one uppercase letter, one lowercase letter, and one number."},
                {"Admin2015", "Changedxx", "Changedxx", "New password must contain at least one uppercase letter, one lowercase letter, and one number."},
        };
        for (String[] c : cases) {
            save(activity, c[0], c[1], c[2]);
            // Each case's new password labels a failing assertion. The screen stays open after
            // every alert, so all the cases run one after another on the same screen.
            assertEquals(c[1], c[3], alert());
            assertFalse(activity.isFinishing());
        }
    }
}
