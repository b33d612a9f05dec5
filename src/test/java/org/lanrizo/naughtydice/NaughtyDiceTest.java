/*
 * Tests the main screen under Robolectric: the starting layout, rolling by button and by shake,
 * the adventure frequency preference, the countdown timer, the about box and rotation. Displayed
 * dice are read from the GameData the activity saves, sounds from the players ScreenTestBase
 * records, and unclosed resources from the close guard, so each test checks state rather than
 * pixels.
 */
package org.lanrizo.naughtydice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

public class NaughtyDiceTest extends ScreenTestBase {

    @Test
    public void startsToHomescreenWithUnrolledDiceOrToMainWhenLegacy() {
        NaughtyDice a = startMain();
        assertNotNull(a.findViewById(R.id.pnlButtons));
        ViewGroup panel = a.findViewById(R.id.LinearLayout01);
        assertEquals(2, panel.getChildCount());
        assertTrue(panel.getChildAt(1) instanceof TextImageButton);
        assertEquals("?", shown().getDie1());
        assertEquals("?", shown().getDie2());

        prefs.edit().putBoolean("legacyui", true).commit();
        a = startMain();
        assertNull(a.findViewById(R.id.pnlButtons));
        assertEquals("Roll", ((Button) a.findViewById(R.id.Button01)).getText().toString());
    }

    @Test
    public void rollShowsTwoDiceOfTheSetAndPlaysTheDiceSound() {
        prefs.edit().putString("bas", "0").commit();
        NaughtyDice a = startMain();
        for (int i = 0; i < 30; i++) {
            roll();
            assertEquals(GameData.MODE_DIE, shown().getMode());
            assertTrue(ACTIONS.contains(shown().getDie1()));
            assertTrue(SUBJECTS.contains(shown().getDie2()));
        }
        // Thirty rolls still leave two children, so each roll replaces the panel's views rather
        // than adding to them.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.LinearLayout01)).getChildCount());
        // One player per roll, each started on the dice sound; none is reused.
        assertEquals(30, sounds.size());
        for (ShadowMediaPlayer s : sounds) {
            assertEquals(R.raw.dice, s.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
        }
        assertEquals(0, leftOpenBy("rollDice"));
        soundsPlayOutAndAreReleased();
    }

    private void soundsPlayOutAndAreReleased() {
        // Two simulated seconds let each sound finish; END means the player was released after it
        // completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ShadowMediaPlayer s : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, s.getState());
        }
    }

    @Test
    public void adventureOnEveryRollWithBasOneAndDiceWhenBasIsNoNumber() {
        prefs.edit().putString("bas", "1").commit();
        NaughtyDice a = startMain();
        roll();
        assertEquals(GameData.MODE_BA, shown().getMode());
        ViewGroup panel = a.findViewById(R.id.LinearLayout01);
        assertEquals(2, panel.getChildCount());
        assertFalse(panel.getChildAt(0) instanceof TextImageButton);
        assertEquals(ADVENTURE + "\n", ((TextView) panel.getChildAt(1)).getText().toString());
        assertEquals(R.raw.bell, sounds.get(0).getSourceResId());
        assertEquals(0, leftOpenBy("rollDice"));
        soundsPlayOutAndAreReleased();

        // A value that parseInt cannot read shows up as a toast carrying the exception message,
        // and the roll falls back to the dice.
        prefs.edit().putString("bas", "often").commit();
        roll();
        assertEquals("For input string: \"often\"", ShadowToast.getTextOfLatestToast());
        assertEquals(GameData.MODE_DIE, shown().getMode());
        assertTrue(ACTIONS.contains(shown().getDie1()));
    }

    private void shake(float x, float y, float z) {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void shakeRollsAfterTheIgnoreWindowOnAChangeOfMoreThanThree() throws Exception {
        prefs.edit().putString("bas", "0").commit();
        startMain();
        // These two events land inside the ignore window that follows startup, so even a change of
        // 8 on x rolls nothing.
        shake(0, 0, 9.8f);
        shake(8, 0, 9.8f);
        assertEquals("?", shown().getDie1());
        // The sleep lets 4.1 real seconds pass, so the window is over.
        Thread.sleep(4100);
        shake(8, 0, 9.8f);
        // From (8, 0, 9.8), this moves x by 2.5, y by 2.5 and z by 2.7: 7.7 in total, yet no axis
        // exceeds 3, and no roll follows.
        shake(5.5f, 2.5f, 12.5f);
        assertEquals("?", shown().getDie1());
        // Now y alone changes by 3.5, which rolls, so the threshold applies to a single axis.
        shake(5.5f, 6, 12.5f);
        assertTrue(ACTIONS.contains(shown().getDie1()));
    }

    @Test
    public void timerCountsDownTurnsRedGongsAndStops() {
        // Two seconds keeps the countdown well within waitFor's ten-second limit.
        prefs.edit().putString("timerlength", "2").commit();
        NaughtyDice a = startMain();
        Button btn = a.findViewById(R.id.btnTimer);
        TextView txt = a.findViewById(R.id.txtTimer);
        btn.performClick();
        assertEquals("Stop Timer", btn.getText().toString());
        waitFor(() -> txt.getText().toString().equals("00:01"));
        // At 00:01 of a 2-second run the text is red, while at 01:1x of a 75-second run it stays
        // light gray.
        assertEquals(Color.RED, txt.getCurrentTextColor());
        waitFor(() -> btn.getText().toString().equals("Start Timer"));
        assertEquals("00:00", txt.getText().toString());
        assertEquals(Color.LTGRAY, txt.getCurrentTextColor());
        assertEquals(R.raw.gong, sounds.get(sounds.size() - 1).getSourceResId());
        soundsPlayOutAndAreReleased();

        prefs.edit().putString("timerlength", "75").commit();
        btn.performClick();
        // 75 seconds displays as minutes and seconds, 01:15, so the prefix 01:1 matches the first
        // seconds of the run.
        waitFor(() -> txt.getText().toString().startsWith("01:1"));
        assertEquals(Color.LTGRAY, txt.getCurrentTextColor());
        // A second click stops the timer early and resets the display without waiting for the end.
        btn.performClick();
        assertEquals("Start Timer", btn.getText().toString());
        assertEquals("00:00", txt.getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() {
        menu(startMain(), MENU_ABOUT);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("About NaughtyDice", about.getTitle().toString());
        assertTrue(about.getMessage().toString().endsWith("Version: 1.1.3"));
    }

    @Test
    public void rotationShowsTheSameDice() {
        prefs.edit().putString("bas", "0").commit();
        startMain();
        roll();
        GameData before = shown();
        assertNotEquals("?", before.getDie1());
        // recreate destroys the activity and rebuilds it from its saved state, as a rotation does.
        main.recreate();
        assertEquals(before.getDie1(), shown().getDie1());
        assertEquals(before.getDie2(), shown().getDie2());
    }
}
