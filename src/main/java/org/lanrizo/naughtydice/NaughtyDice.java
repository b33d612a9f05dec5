/*
 * Shows either two die faces, each carrying a text taken from the dieOne and dieTwo tables, or one
 * adventure text from the ba table, with rows filtered by the "diceset" preference. A roll starts
 * from the roll button or from a shake reported by the accelerometer. rollDice replaces gameData
 * and queries the database, then doGameData rebuilds LinearLayout01 through doDice or doBA. The
 * optional countdown runs on a java.util.Timer whose task only posts to handler, so view updates
 * happen on the thread that created the handler. The database and sensor listener are released in
 * onPause and re-acquired in onResume, and gameData is carried across recreation through the
 * saved-state bundle.
 */
package org.lanrizo.naughtydice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NaughtyDice extends Activity implements View.OnClickListener, SensorEventListener {
    /**
     * Current roll result. It is replaced by a fresh object at each roll and serialized in
     * onSaveInstanceState so that onCreate can restore it.
     */
    private GameData gameData;
    private static final String VERSION = "1.1.3";
    /** Menu constants **/
    private static final int MENU_ABOUT = Menu.FIRST;
    /**
     * These ids also serve as request codes for startActivityForResult; as offsets from
     * Menu.FIRST, the six menu constants are distinct.
     */
    private static final int MENU_EDIT_DIE_1 = Menu.FIRST + 1;
    private static final int MENU_EDIT_DIE_2 = Menu.FIRST + 2;
    private static final int MENU_SETTINGS = Menu.FIRST + 3;
    private static final int MENU_BEDADVENTURE = Menu.FIRST + 4;
    private static final int MENU_BACKUPRESTORE = Menu.FIRST + 5;
    /**
     * Container that the die buttons, or the adventure image and text, are swapped into; those
     * views are created once in onCreate and then moved in and out.
     */
    private LinearLayout lLayout = null;
    /**
     * True until the first accepted accelerometer reading seeds lastX, lastY and lastZ.
     */
    private boolean blFirst = true;
    private float lastX, lastY, lastZ;
    /**
     * Time of the last shake-triggered roll. Starting at -1 lets the first shake pass the 2000 ms
     * gap check.
     */
    private long lastHit = -1;
    /**
     * Readings before this timestamp are ignored; it is set to now plus ignorewait in onCreate and
     * onResume.
     */
    private long lngIgnore = -1;
    private boolean blTimerRunning = false;
    public static final int DBVERSION = 5;
    private SensorManager sm = null;
    private SQLiteDatabase db;
    /**
     * Milliseconds during which accelerometer readings are ignored after the screen is created or
     * resumed.
     */
    private static final int ignorewait = 4000;
    private TextImageButton imgDie1;
    private TextImageButton imgDie2;
    private ImageView baImg;
    private TextView txtBA;
    private Timer timer;
    /**
     * Wall-clock millisecond at which the countdown reaches zero; handler compares the current
     * time against it on each tick.
     */
    private long lngEndTime;
    private SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefs must be loaded first, because the layout choice, the timer button and
        // registerAccel all read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (savedInstanceState != null) {
            gameData = (GameData) savedInstanceState.getSerializable("gameData");
        } else {
            gameData = new GameData();
        }
        // Both layouts must contain Button01, btnTimer and LinearLayout01, because these are
        // looked up and used below without null checks.
        if (prefs.getBoolean("legacyui", false)) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.homescreen);
        }
        Button btnTimer = (Button)findViewById(R.id.btnTimer);
        if (!prefs.getBoolean("usetimer", true)) {
            btnTimer.setEnabled(false);
        }
        lngIgnore = ignorewait + System.currentTimeMillis(); // ignore accel for 4 secs.
        // The die and adventure views are built in code rather than inflated, so doDice and doBA
        // can add them to LinearLayout01 and remove them.
        imgDie1 = new TextImageButton(this);
        imgDie2 = new TextImageButton(this);
        lLayout = (LinearLayout)findViewById(R.id.LinearLayout01);
        baImg = new ImageView(this);
        baImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ba));
        baImg.setAdjustViewBounds(true);
        baImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        baImg.setVisibility(View.VISIBLE);
        baImg.setMaxHeight(50);
        txtBA = new TextView(this);
        txtBA.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtBA.setVisibility(View.VISIBLE);
        txtBA.setTextSize(15.0f);
        Button btn = (Button)findViewById(R.id.Button01);
        btn.setEnabled(true);
        btn.setOnClickListener(this);
        btnTimer.setEnabled(true);
        btnTimer.setOnClickListener(this);
        imgDie1.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.die));
        imgDie2.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.die));
        lLayout.setGravity(Gravity.CENTER);
        timer = null;
        blTimerRunning = false;
        lngEndTime = -1;
        // setupDB must run before any roll uses db, and doGameData then redraws whatever gameData
        // was restored or created above.
        registerAccel();
        setupDB();
        doGameData();
    } // onCreate

    /**
     * Registers only when the "accel" preference is on, which is the default. Any exception is
     * logged and the screen keeps working without shake rolls.
     */
    public void registerAccel() {
        try {
            if (prefs != null && prefs.getBoolean("accel", true)) {
                sm = (SensorManager)getSystemService(SENSOR_SERVICE);
                sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            Log.d("AccelError", e.getMessage());
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // If this fails, the key is absent, onCreate receives null for gameData, and
            // doGameData then draws nothing.
            outState.putSerializable("gameData", gameData);
        } catch (Exception e) {
            Log.d("debug", e.getMessage());
        }
    }

    /**
     * Switches to vertical adventure mode: clearAll hides and detaches the die views, then the
     * image and its text are stacked.
     */
    private void doBA() {
        if (lLayout != null) {
            clearAll();
            lLayout.addView(baImg);
            lLayout.addView(txtBA);
            lLayout.setOrientation(LinearLayout.VERTICAL);
            lLayout.invalidate();
        }
    }

    /**
     * Same swap for dice mode, placing the two die buttons side by side; doGameData calls this
     * before setting the die texts and starting their animations.
     */
    private void doDice() {
        if (lLayout != null) {
            try {
                clearAll();
                lLayout.setOrientation(LinearLayout.HORIZONTAL);
                lLayout.invalidate();
                if (imgDie1 != null) {
                    lLayout.addView(imgDie1);
                    lLayout.addView(imgDie2);
                    imgDie1.setVisibility(View.VISIBLE);
                    imgDie2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.d("debug", e.getMessage());
            }
        }
    }

    /**
     * Animations are cleared before the views are removed, so a die entry animation left over from
     * the previous roll stops. Both die views stay invisible until doDice shows them again.
     */
    private void clearAll() {
        try {
            if (imgDie1 != null) {
                imgDie1.clearAnimation();
                imgDie1.setVisibility(View.INVISIBLE);
            }
            if (imgDie2 != null) {
                imgDie2.clearAnimation();
                imgDie2.setVisibility(View.INVISIBLE);
            }
            if (lLayout != null) {
                lLayout.removeAllViews();
            }
        } catch (Exception e) {
            Log.d("debug", e.getMessage());
        }

    }

    /**
     * Draws the state held in gameData. Dice mode sets each die's text and plays its entry
     * animation; adventure mode puts the text, with a trailing newline, below the image. Any other
     * mode leaves the layout as it is.
     */
    private void doGameData() {
        if (gameData != null) {
            if (gameData.getMode() == GameData.MODE_DIE) {
                doDice();
                imgDie1.setText(gameData.getDie1());
                imgDie2.setText(gameData.getDie2());
                Animation animDie1 = AnimationUtils.loadAnimation(this, R.anim.die1_in);
                imgDie1.startAnimation(animDie1);
                Animation animDie2 = AnimationUtils.loadAnimation(this, R.anim.die2_in);
                imgDie2.startAnimation(animDie2);
            } else if (gameData.getMode() == GameData.MODE_BA) {
                doBA();
                txtBA.setText(gameData.getBA()+"\n");
            }
        }
    }

    /**
     * Chooses between an adventure and a dice roll, fills a new gameData from the database and
     * redraws through doGameData. Each roll also stops the countdown, and the roll button is
     * disabled until the method finishes.
     */
    private synchronized void rollDice() {
        gameData = new GameData();
        Button btn = (Button)findViewById(R.id.Button01);
        btn.setEnabled(false);
        stopTimer();
        boolean blBedRoomAdventure = false;
        try {
            // "bas" sets the odds of an adventure. With the default "10", nextInt(10) returns 0
            // for one value in ten, so about one roll in ten is an adventure; 0 or a negative
            // value turns adventures off.
            int frequency = Integer.parseInt(prefs.getString("bas", "10"));
            if (frequency > 0) {
                Random r = new Random();
                int ran = r.nextInt(frequency);
                if (ran == 0) {
                    blBedRoomAdventure = true;
                }
            }
        } catch (Exception exp) {
            // the preference may hold something that is not a number,
            // so we just show the error and continue
            Toast.makeText(this, exp.getMessage(), Toast.LENGTH_LONG).show();
        }
        int intSet = 1;
        try {
            // A value that does not parse keeps set 1; the number filters all three tables through
            // their set columns.
            intSet = Integer.parseInt(prefs.getString("diceset", "1"));
        } catch (Exception e) {
            // ignore
        }
        if (blBedRoomAdventure) {
            try {
                if (prefs != null && prefs.getBoolean("sound", true)) {
                    MediaPlayer mp = MediaPlayer.create(this, R.raw.bell);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                // A random row takes two queries: a count for the set, then a full select whose
                // cursor is moved to a random index below that count. With 7 rows, nextInt(7)
                // gives 0 to 6, all of them valid positions.
                Cursor c = db.rawQuery("SELECT count(*) as c FROM ba WHERE baSet = ?",
                        new String[]{""+intSet});
                int cnt = 0;
                while (c.moveToNext()) {
                    cnt = c.getInt(c.getColumnIndex("c"));
                }
                c.close();
                if (cnt > 0) {
                    Random r = new Random();
                    int intR = r.nextInt(cnt);
                    Cursor cursor = db.rawQuery("SELECT * FROM ba WHERE baSet = ?",
                            new String[]{""+intSet});
                    if (cursor.moveToPosition(intR)) {
                        gameData.setBA(cursor.getString(cursor.getColumnIndex("adventure")));
                        gameData.setMode(GameData.MODE_BA);
                        doGameData();
                    } else {
                        Toast.makeText(this, "Error seek failed, error 1001", Toast.LENGTH_LONG).show();
                    }
                    cursor.close();
                } else {
                    Toast.makeText(this, "Bedroom adventure table seems to be empty?!?", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {

            if (prefs != null && prefs.getBoolean("sound", true)) {
                MediaPlayer mp = MediaPlayer.create(this, R.raw.dice);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
            // Both die views must exist, because doGameData writes into them after the lookups
            // succeed.
            if (!(imgDie1 == null) && !(imgDie2 == null)) {
                try {
                    Cursor c = db.rawQuery("SELECT count(*) as c FROM dieOne WHERE doSet = ?",
                            new String[]{""+intSet});
                    int cnt = 0;
                    while (c.moveToNext()) {
                        cnt = c.getInt(c.getColumnIndex("c"));
                    }
                    c.close();
                    if (cnt > 0) {
                        Random r = new Random();
                        int intR = r.nextInt(cnt);
                        Cursor cursor = db.rawQuery("SELECT * FROM dieOne WHERE doSet = ?",
                                new String[]{""+intSet});
                        if (cursor.moveToPosition(intR)) {
                            gameData.setDie1(cursor.getString(cursor.getColumnIndex("doText")));

                            // The second die uses the same count-then-seek scheme on dieTwo with
                            // the same Random, so its row is drawn independently of die 1.
                            c = db.rawQuery("SELECT count(*) as c FROM dieTwo WHERE dtSet = ?",
                                    new String[]{""+intSet});
                            cnt = 0;
                            while (c.moveToNext()) {
                                cnt = c.getInt(c.getColumnIndex("c"));
                            }
                            c.close();
                            if (cnt > 0) {
                                intR = r.nextInt(cnt);
                                // The die 1 cursor is closed before the variable is reassigned,
                                // leaving only the dieTwo cursor for the close after this block.
                                cursor.close();
                                cursor = db.rawQuery("SELECT * FROM dieTwo WHERE dtSet = ?",
                                        new String[]{""+intSet});
                                if (cursor.moveToPosition(intR)) {
                                    gameData.setDie2(cursor.getString(cursor.getColumnIndex("dtText")));
                                    // The mode is set only after both texts are found, so if
                                    // dieTwo is empty, die 1's text is stored but the screen is
                                    // not redrawn.
                                    gameData.setMode(GameData.MODE_DIE);
                                    doGameData();
                                } else {
                                    Toast.makeText(this,"Error: 002 [" + intR + "]", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this,"dieTwo Table seems to be empty?!?", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,"Error: 003 [" + intR + "]", Toast.LENGTH_LONG).show();
                        }
                        cursor.close();
                    } else {
                        Toast.makeText(this,"dieOne Table seems to be empty?!?", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d("a", e.getMessage());
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(this,"Error: 001", Toast.LENGTH_LONG).show();
            }
        }
        btn.setEnabled(true);
        lLayout.invalidate();
    }

    /**
     * Opens the writable database through NDSQLiteOpenHelper with DBVERSION. On failure, db keeps
     * its previous value and the error is shown as a Toast.
     */
    private void setupDB() {
        try {
            NDSQLiteOpenHelper dbHelper = new NDSQLiteOpenHelper(this, "NaughtyDice", null, DBVERSION);
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage() + e.getStackTrace(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and they are told apart by identity against fresh
        // findViewById lookups.
        Button btnRoll = (Button)findViewById(R.id.Button01);
        Button btnTimer = (Button)findViewById(R.id.btnTimer);
        if (v == btnRoll) {
            rollDice();
        } else if (v == btnTimer) {
            toggleTimer();
        }
    }

    /**
     * Each step checks for null, so this works when no timer was ever started. It is called from
     * rollDice, onPause, toggleTimer and the final tick.
     */
    private void stopTimer() {
        Button btnTimer = (Button)findViewById(R.id.btnTimer);
        TextView txtTimer = (TextView)findViewById(R.id.txtTimer);
        if (btnTimer != null) {
            btnTimer.setText("Start Timer");
        }
        if (txtTimer != null) {
            txtTimer.setText("00:00");
            txtTimer.setTextColor(Color.LTGRAY);
        }
        if (timer != null) {
            timer.cancel();
        }
        blTimerRunning = false;
    }

    private void startTimer() {
        /// read length
        if (prefs.getBoolean("usetimer", true)) {
            // The timer length is in seconds. Values outside 0 to 5000 are ignored without
            // feedback, and a non-numeric value throws NumberFormatException, which toggleTimer
            // catches.
            long lngTime = Integer.parseInt(prefs.getString("timerlength", "120")); // default to 120 secs
            if  (lngTime >= 0 && lngTime <= 5000) {
                Button btnTimer = (Button)findViewById(R.id.btnTimer);
                if (btnTimer != null) {
                    btnTimer.setText("Stop Timer");
                }
                // An earlier Timer is cancelled so that only one task posts ticks.
                if (timer != null) {
                    timer.cancel();
                }
                blTimerRunning = true;
                timer = new Timer();
                // For example, 120 seconds puts the end time 120000 ms ahead of now.
                lngEndTime = System.currentTimeMillis() + (lngTime*1000);
                // Ticks start at once and repeat every second. The task runs on the Timer's
                // background thread, so it only posts a message and never touches views.
                timer.scheduleAtFixedRate(new TimerTask(){
                    @Override
                    public void run() {
                        //display the timer...
                        doInternalUpdate();
                    }
                }, 0, 1000);
            }
        } else {
            Toast.makeText(this, "The timer is not enabled, please enable it under settings.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * blTimerRunning decides whether to start or stop. An exception from startTimer, such as a bad
     * timer length, is thrown before any state changes, so it is only logged.
     */
    private void toggleTimer () {
        try {
            if (!blTimerRunning) {
                startTimer();
            } else {
                stopTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("d", e.getMessage().toString());
            Log.d("d", e.toString());
        }
    }

    /**
     * Each message recomputes the remaining time from lngEndTime instead of counting ticks, so a
     * late tick does not make the display drift.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView txtTimer = (TextView)findViewById(R.id.txtTimer);
            if (lngEndTime >= System.currentTimeMillis()) {
                if (txtTimer != null) {

                    // Seconds are truncated. 125400 ms left gives 125, which the lines below split
                    // into minutes 2 and secs 5, shown as "02:05".
                    int remaining = (int)((lngEndTime - System.currentTimeMillis())/1000);
                    // The last ten seconds are shown in red; stopTimer sets the colour back to
                    // light grey.
                    if (remaining < 11) {
                        txtTimer.setTextColor(Color.RED);
                    }
                    // Hours are dropped, so anything above 59:59 wraps. The 5000 second cap in
                    // startTimer allows 83:20, which is shown as 23:20.
                    int remainder = remaining % (24*60*60); // get reminder of day
                    remainder = remainder % (60*60); // trim days and hours
                    int minutes = (int)Math.floor(remainder / 60);
                    int secs = remainder % 60; // trim days, hours and minutes.
                    String sMin = minutes < 10? ("0" + minutes) : ("" + minutes);
                    String sSecs = secs <10? ("0" + secs) : ("" + secs);
                    txtTimer.setText("" + sMin + ":" + sSecs);

                }
            } else {
                // Once the end time has passed, the gong plays if sound is on and stopTimer
                // cancels the Timer.
                if (prefs != null && prefs.getBoolean("sound", true)) {
                    MediaPlayer mp = MediaPlayer.create(NaughtyDice.this, R.raw.gong);
                    // Each MediaPlayer releases itself when playback completes, so no reference to
                    // it has to be kept.
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                stopTimer();
            }
        }
    };

    public void doInternalUpdate () {
        // Called on the Timer thread; sendEmptyMessage hands the work over to handler's thread.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        populateMenu(menu);
        return true;
    }

    private void populateMenu(Menu menu) {
        menu.add(0, MENU_BEDADVENTURE, 0, "Bedroom Adventures").setIcon(R.drawable.baicon);
        menu.add(0, MENU_EDIT_DIE_1, 0, "Action Die").setIcon(R.drawable.action);
        menu.add(0, MENU_EDIT_DIE_2, 0, "Subject Die").setIcon(R.drawable.subject);
        menu.add(0, MENU_SETTINGS, 0, "Settings").setIcon(R.drawable.settings);
        menu.add(0, MENU_ABOUT, 0, "About").setIcon(R.drawable.info);
        menu.add(0, MENU_BACKUPRESTORE, 0, "Backup/Restore").setIcon(R.drawable.backupgray); // Map the android menu button to menu entries
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // applyMenuChoice returns true for the six ids it handles; any other item falls through to
        // the default handling.
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }

    private boolean applyMenuChoice(MenuItem item) {
        boolean blReturn = false;
        if (item.getItemId() == MENU_ABOUT) {
            new AlertDialog.Builder(this)
                .setTitle("About NaughtyDice")
                .setMessage("NaughtyDice was created by DemoSoft.example.  Version: " + VERSION)
                .setPositiveButton("Close", null)
                .show();
            blReturn = true;
        } else if (item.getItemId() == MENU_EDIT_DIE_1) {
            Intent intent = new Intent(this, NDListDie1.class);
            startActivityForResult(intent, MENU_EDIT_DIE_1);
            blReturn = true;
        } else if (item.getItemId() == MENU_EDIT_DIE_2) {
            Intent intent = new Intent(this, NDListDie2.class);
            startActivityForResult(intent, MENU_EDIT_DIE_2);
            blReturn = true;
        } else if (item.getItemId() == MENU_SETTINGS) {
            Intent intent = new Intent(this, NDPrefs.class);
            startActivityForResult(intent, MENU_SETTINGS);
            blReturn = true;
        } else if (item.getItemId() == MENU_BEDADVENTURE) {
            Intent intent = new Intent(this, BedRoomAdventures.class);
            startActivityForResult(intent, MENU_BEDADVENTURE);
            blReturn = true;
        } else if (item.getItemId() == MENU_BACKUPRESTORE) {
            Intent intent = new Intent(this, BackupRestore.class);
            // Backup/Restore is started without a request code, so returning from it does not
            // reach onActivityResult.
            startActivity(intent);
            blReturn = true;
        }

        return blReturn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings may have changed in the sub-screen. The listener is dropped if shaking was
        // turned off, and registerAccel registers it again if shaking is on.
        if (sm != null && !prefs.getBoolean("accel", true)) {
            sm.unregisterListener(this);
        }
        registerAccel();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAccel();
        // onPause closes db, so it is reopened here. db is cleared first, so a failed setupDB
        // leaves it null.
        if (db == null || !db.isOpen()) {
            db = null;
            setupDB();
        }
        if (prefs != null) {
            Button btnTimer = (Button)findViewById(R.id.btnTimer);
            TextView txtTimer = (TextView)findViewById(R.id.txtTimer);
            // The "usetimer" preference may have changed in settings, so the button state and the
            // display's visibility are refreshed on each resume.
            btnTimer.setEnabled(prefs.getBoolean("usetimer", true));
            if (txtTimer != null) {
                txtTimer.setVisibility(prefs.getBoolean("usetimer", true)? View.VISIBLE : View.INVISIBLE);
            }
        }
        // Readings are ignored for ignorewait ms after resuming, so only later movement can roll.
        lngIgnore = ignorewait + System.currentTimeMillis(); // ignore accel for 4 secs.
    }

    @Override
    protected void onPause() {
        // Sensor, database and timer are released while paused. Errors are swallowed so that
        // super.onPause still runs.
        try {
            if (sm != null) {
                sm.unregisterListener(this);
            }
            if (db != null) {
                db.close();
            }
            if (blTimerRunning) {
                stopTimer();
            }
        } catch (Exception e){}
        super.onPause();
    }
    /**
     * Change, in m/s², that one axis must show between two readings to count as a shake.
     */
    private static final int AA = 3; //accel accuracy
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values != null && event.values.length >= 3 && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (System.currentTimeMillis() > lngIgnore) {
                // At most one shake roll is allowed per 2000 ms.
                if (System.currentTimeMillis() - lastHit > 2000) {
                    if (blFirst) {
                        lastX = event.values[0]; lastY = event.values[1]; lastZ = event.values[2];
                        blFirst = false;
                    }
                    // Each reading is compared with the previous reading, not with a resting
                    // baseline. X going from 0.5 to 4.0 differs by 3.5, which is over 3 and rolls,
                    // while a slow tilt spread over many readings does not.
                    if (Math.abs(lastX - event.values[0]) > AA || Math.abs(lastY - event.values[1]) > AA || Math.abs(lastZ-event.values[2]) > AA) {
                        rollDice();
                        lastHit = System.currentTimeMillis();
                    }
                }
            }
            // Updated on every accelerometer event, including ignored ones, so the comparison
            // always uses the reading just before.
            lastX = event.values[0]; lastY = event.values[1]; lastZ = event.values[2];
        }


    } // on sensorChanged

}
