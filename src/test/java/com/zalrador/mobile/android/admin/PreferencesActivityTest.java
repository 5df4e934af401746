/*
 * Checks that each preference's summary shows its stored value when the screen opens, and follows
 * a new value handed to the preference's change listener.
 */
package com.zalrador.mobile.android.admin;

import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PreferencesActivityTest extends AppHarness {

    @Test
    public void summariesShowSavedAndEditedValues() {
        prefs.edit().putString("customer_preference", "1001").commit();
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference customer = activity.findPreference("customer_preference");
        assertEquals("1001", customer.getSummary());
        assertEquals(prefs.getString("host_preference", ""), activity.findPreference("host_preference").getSummary());

        // Calls the listener directly, as a dialog would, so the test covers the summary update
        // alone.
        customer.getOnPreferenceChangeListener().onPreferenceChange(customer, "2002");
        assertEquals("2002", customer.getSummary());
    }
}
