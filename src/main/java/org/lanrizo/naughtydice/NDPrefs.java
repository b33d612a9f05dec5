/*
 * A settings activity that only inflates its preference resource when created; Android's
 * preference framework saves each change on its own.
 */
package org.lanrizo.naughtydice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It shows R.xml.preferences, which are kept in the default shared preferences
 * that every other screen reads.
 */
public class NDPrefs extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
