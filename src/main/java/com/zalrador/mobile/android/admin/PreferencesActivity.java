/*
 * Shows the app's preference screen and makes each text preference display its current value as
 * its summary. Summaries are first filled from the default shared preferences when the screen is
 * created, then updated by a change listener each time a value is edited.
 */
package com.zalrador.mobile.android.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

public class PreferencesActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int cnt = getPreferenceScreen().getPreferenceCount();
        // Only EditTextPreferences placed directly inside a top-level category are handled. Ones
        // placed directly on the screen, or nested deeper, keep their static summaries.
        for(int i=0; i<cnt; i++)
        {
            Preference p = getPreferenceScreen().getPreference(i);
            if(p instanceof PreferenceCategory)
            {
                PreferenceCategory pc = (PreferenceCategory) p;
                int pccnt = pc.getPreferenceCount();
                for(int j=0; j<pccnt; j++)
                {
                    Preference sp = pc.getPreference(j);
                    if(sp instanceof EditTextPreference)
                    {
                        EditTextPreference edp = (EditTextPreference) sp;
                        edp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // Returning true lets the new value be saved, and the summary
                                // shows that value at once.
                                preference.setSummary(newValue.toString());
                                return true;
                            }
                        });

                        String key = edp.getKey();
                        // A key with no stored value shows an empty summary.
                        String s = shared.getString(key , "");
                        edp.setSummary(s);
                    }
                }
            }
        }
    }
}
