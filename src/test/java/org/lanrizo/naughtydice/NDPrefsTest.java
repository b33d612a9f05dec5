/*
 * Checks the settings screen as the user reaches it: from the main menu, with the main screen
 * paused while it shows and resumed afterwards, so changed preferences take effect the way they
 * would on a device. ListPreference and CheckBoxPreference setters write the default shared
 * preferences that the app reads, and each test then looks at a roll, the timer or the sensor
 * listener. The last test covers NDSettingsView, which keeps its flags in the database's settings
 * table instead.
 */
package org.lanrizo.naughtydice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class NDPrefsTest extends ScreenTestBase {
    private Intent opened;
    private ActivityController<NDPrefs> settings;

    /** Opens the settings from the main screen's menu, as a user would. */
    private NDPrefs openSettings() {
        opened = menu(main.get(), MENU_SETTINGS);
        assertEquals(NDPrefs.class.getName(), opened.getComponent().getClassName());
        // Pausing main mirrors the settings screen covering it; back resumes it, completing the
        // lifecycle the main screen would see.
        main.pause();
        settings = open(NDPrefs.class, opened);
        return settings.get();
    }

    /** Closes the settings and goes back to the main screen, as Android does. */
    private void back() {
        settings.pause();
        // Main receives a result for the settings intent before it resumes, as Android delivers an
        // activity result ahead of onResume.
        shadowOf(main.get()).receiveResult(opened, Activity.RESULT_CANCELED, null);
        main.resume();
    }

    private CheckBoxPreference check(String key) {
        return (CheckBoxPreference) settings.get().findPreference(key);
    }

    private ListPreference list(String key) {
        return (ListPreference) settings.get().findPreference(key);
    }

    @Test
    public void opensFromTheMenuWithTheSevenDefaults() {
        startMain();
        // Seven is the number of top-level entries in R.xml.preferences, and each one is checked
        // below.
        assertEquals(7, openSettings().getPreferenceScreen().getPreferenceCount());
        assertTrue(check("sound").isChecked());
        assertTrue(check("accel").isChecked());
        assertTrue(check("usetimer").isChecked());
        assertFalse(check("legacyui").isChecked());
        assertEquals("120", list("timerlength").getValue());
        assertEquals("10", list("bas").getValue());
        assertEquals("1", list("diceset").getValue());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), Arrays.asList(list("diceset").getEntryValues()));
    }

    @Test
    public void diceSetTwoMakesARollShowTheSetTwoTexts() {
        startMain();
        openSettings();
        list("diceset").setValue("2");
        list("bas").setValue("0");
        back();
        roll();
        // Set 2 holds one face per die, 'Set 2', so a roll on that set can show nothing else.
        assertEquals("Set 2", shown().getDie1());
        assertEquals("Set 2", shown().getDie2());
    }

    @Test
    public void switchesOffDisableTheTimerTheShakeAndTheSound() {
        NaughtyDice a = startMain();
        assertTrue(shadowOf(sensors).hasListener(a));
        openSettings();
        check("usetimer").setChecked(false);
        check("accel").setChecked(false);
        check("sound").setChecked(false);
        // bas 0 keeps the roll on the dice, and with the default set 1, die one can be checked
        // against ACTIONS.
        list("bas").setValue("0");
        back();
        assertFalse(a.findViewById(R.id.btnTimer).isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txtTimer).getVisibility());
        assertFalse(shadowOf(sensors).hasListener(a));
        roll();
        assertTrue(ACTIONS.contains(shown().getDie1()));
        // No player was created at all, which is stricter than none playing.
        assertTrue(sounds.isEmpty());
    }

    private static String stored(String key) {
        Cursor c = database().rawQuery("SELECT sValue FROM settings WHERE sKey = ?", new String[] {key});
        // The settings table is seeded with sound and accel set to '1', so both keys are present.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void settingsViewStoresEachFlagAndShowsItAgain() {
        NDSettingsView view = open(NDSettingsView.class, null).get();
        CheckBox sound = view.findViewById(R.id.CheckBox01);
        CheckBox accel = view.findViewById(R.id.CheckBox02);
        assertTrue(sound.isChecked() && accel.isChecked());
        sound.performClick();
        assertEquals("0", stored("sound"));
        accel.performClick();
        assertEquals("0", stored("accel"));
        sound.performClick();
        assertEquals("1", stored("sound"));

        view = open(NDSettingsView.class, null).get();
        assertTrue(((CheckBox) view.findViewById(R.id.CheckBox01)).isChecked());
        assertFalse(((CheckBox) view.findViewById(R.id.CheckBox02)).isChecked());
    }
}
