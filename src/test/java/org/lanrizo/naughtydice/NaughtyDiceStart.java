/*
 * Builds the main activity once with a simulated accelerometer and silent media. It then prints
 * the activity's buttons, its timer text, the kinds of views in its dice panel, and the two dice
 * texts read back from the state bundle it saves under 'gameData'.
 */
package org.lanrizo.naughtydice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: Robolectric plays Android and the device. It supplies the sounds' media info and an
 * accelerometer, starts NaughtyDice through its lifecycle and prints what the main screen shows.
 * Run by the README's start command only (its name is not one the plain test run picks up).
 */
@RunWith(RobolectricTestRunner.class)
public class NaughtyDiceStart {
    @Test
    public void start() {
        // An empty MediaInfo lets every shadow player accept any data source instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before setup so that it already exists while the activity starts.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup runs create, start, resume and the rest of the launch lifecycle in one call.
        ActivityController<NaughtyDice> controller = Robolectric.buildActivity(NaughtyDice.class).setup();
        NaughtyDice activity = controller.get();
        System.out.println("Roll button: " + ((Button) activity.findViewById(R.id.Button01)).getText());
        System.out.println("Timer button: " + ((Button) activity.findViewById(R.id.btnTimer)).getText());
        System.out.println("Timer: " + ((TextView) activity.findViewById(R.id.txtTimer)).getText());
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.LinearLayout01);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Printing class names shows whether the panel holds image buttons or plain views.
            System.out.println("Dice panel " + (i + 1) + ": " + panel.getChildAt(i).getClass().getSimpleName());
        }
        // The dice's texts, as the screen saves them when Android asks it to.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        GameData shown = (GameData) state.getSerializable("gameData");
        System.out.println("Dice: " + shown.getDie1() + " | " + shown.getDie2());
    }
}
