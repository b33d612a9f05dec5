/*
 * Shared fixture for the screen tests. Before each test it gives Robolectric's device a silent
 * media stack that records every player, plus an accelerometer; after each test it destroys every
 * activity the test opened. Helpers start screens through full lifecycles, click menu items, type
 * into text fields, read the shown dice from saved state, count unclosed resources, and poll the
 * main looper until a condition holds. ACTIONS, SUBJECTS and ADVENTURE are the texts a fresh
 * database seeds for set 1.
 */
package org.lanrizo.naughtydice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Supplies what a device supplies (sound, an accelerometer) through Robolectric's shadows, and
 * starts the app's screens as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /**
     * Listed in the database's _id order for set 1; NDSQLiteOpenHelperTest compares them in that
     * order, while the list screens show them sorted.
     */
    static final List<String> ACTIONS = Arrays.asList(
            "Kiss", "Fondle", "Massage", "Lick", "Tease", "Rub", "Caress");
    static final List<String> SUBJECTS = Arrays.asList("Her Choice!", "His Choice!", "Chest",
            "Back", "Stomach", "Feet", "Thighs", "Neck", "Above Waist", "Below Waist", "All Over");
    static final String ADVENTURE = "Bedroom Adventures can be anything you wish, you should"
            + " define a Bedroom Adventure by clicking on the menu button and selecting *Edit"
            + " Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!";
    /**
     * These are the item ids of the main screen's menu, passed straight to clickMenuItem.
     */
    static final int MENU_ABOUT = 1, MENU_EDIT_DIE_1 = 2, MENU_EDIT_DIE_2 = 3, MENU_SETTINGS = 4,
            MENU_BEDADVENTURE = 5, MENU_BACKUPRESTORE = 6;

    /** Every player the app created, in order. */
    final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    /**
     * Newest first, so destroyScreens tears screens down in reverse of the order they were opened.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    SharedPreferences prefs;
    ActivityController<NaughtyDice> main;
    SensorManager sensors;

    @Before
    public void supplyDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // This listener is what fills sounds, once for every MediaPlayer the app creates.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> sounds.add(shadow));
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) {
            // Taking every screen through pause, stop and destroy runs their cleanup at the end of
            // each test.
            c.pause().stop().destroy();
        }
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(0, c);
        return c;
    }

    NaughtyDice startMain() {
        main = open(NaughtyDice.class, null);
        return main.get();
    }

    /** Clicks a menu item and returns the intent of the screen it started. */
    static Intent menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        // Returns the next intent the activity started, or null if the item started none, as with
        // the about box.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The app's database, opened as every screen opens it. */
    static SQLiteDatabase database() {
        return new NDSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "NaughtyDice", null, NaughtyDice.DBVERSION)
                .getWritableDatabase();
    }

    /** Types into an add or edit screen's text field and presses its button. */
    static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.EditText01)).setText(text);
        screen.findViewById(R.id.Button01).performClick();
    }

    void roll() {
        main.get().findViewById(R.id.Button01).performClick();
    }

    /** What the main screen shows, as it saves it for a recreation. */
    GameData shown() {
        Bundle b = new Bundle();
        main.saveInstanceState(b);
        // The dice are read from the bundle the activity fills when saving its state, under
        // 'gameData'.
        return (GameData) b.getSerializable("gameData");
    }

    /** How many cursors, windows and connections that a method of the app opened are still open. */
    static long leftOpenBy(String method) {
        // CloseGuard records the stack of where each unclosed object was opened, so filtering by
        // method name attributes an open resource to that method, such as rollDice.
        return ShadowCloseGuard.getErrors().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getMethodName().equals(method))).count();
    }

    static void waitFor(BooleanSupplier done) {
        // Ten seconds of real time bounds the wait; a condition still false after that fails
        // through the assertion below.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs the looper's due messages, so timers and posted callbacks progress
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
