/*
 * Checks NDSQLiteOpenHelper's create and upgrade paths against the same database name the app
 * uses. A fresh open must seed five dice sets, the adventures and the settings. For each older
 * version, the test rebuilds that version's schema by hand and marks it with setVersion, so the
 * helper runs its upgrade. The result must match a fresh install's tables and columns and keep the
 * old rows in set 1.
 */
package org.lanrizo.naughtydice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NDSQLiteOpenHelperTest {
    /** What each version adds, in the helper's own SQL. */
    private static final String[][] STEPS = {
        {"CREATE TABLE dieOne ( _id INTEGER PRIMARY KEY AUTOINCREMENT, doText TEXT, doSpecialImage TEXT, doSubject CHAR );",
            "CREATE TABLE dieTwo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, dtText TEXT, dtSpecialImage TEXT, dtSubject CHAR );"},
        {"CREATE TABLE settings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sKey TEXT, sValue TEXT );",
            "INSERT INTO settings(sKey, sValue) values('sound', '1');",
            "INSERT INTO settings(sKey, sValue) values('accel', '1');"},
        {"CREATE TABLE ba ( _id INTEGER PRIMARY KEY AUTOINCREMENT, adventure TEXT );",
            "INSERT INTO ba(adventure) values('Bedroom Adventures can be anything you wish, you should define a Bedroom Adventure by clicking on the menu button and selecting *Edit Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!');"},
        {"ALTER TABLE dieOne ADD COLUMN doSet INTEGER;", "ALTER TABLE dieTwo ADD COLUMN dtSet INTEGER;",
            "UPDATE dieOne SET doSet = '1'", "UPDATE dieTwo SET dtSet = '1'",
            "ALTER TABLE ba ADD COLUMN baSet INTEGER;", "UPDATE ba SET baSet = '1';"},
    };

    private final Context app = RuntimeEnvironment.getApplication();

    private SQLiteDatabase open() {
        return new NDSQLiteOpenHelper(app, "NaughtyDice", null, NaughtyDice.DBVERSION)
                .getWritableDatabase();
    }

    private static List<String> rows(SQLiteDatabase db, String sql, String... args) {
        List<String> out = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /** Each table with its columns. */
    private static List<String> schema(SQLiteDatabase db) {
        List<String> out = new ArrayList<>();
        // Listing every table from sqlite_master, including the ones SQLite and Android add
        // themselves, means an extra or missing table shows up in the comparison.
        for (String t : rows(db, "SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", "table")) {
            // An empty SELECT still yields the column names, so the table need not hold rows.
            Cursor c = db.rawQuery("SELECT * FROM " + t, null);
            out.add(t + Arrays.toString(c.getColumnNames()));
            c.close();
        }
        return out;
    }

    @Test
    public void newInstallHoldsSetOneTheOtherSetsAndTheSettings() {
        SQLiteDatabase db = open();
        assertEquals(ScreenTestBase.ACTIONS, rows(db, "SELECT doText FROM dieOne WHERE doSet = ? ORDER BY _id", "1"));
        assertEquals(ScreenTestBase.SUBJECTS, rows(db, "SELECT dtText FROM dieTwo WHERE dtSet = ? ORDER BY _id", "1"));
        for (int set = 2; set <= 5; set++) {
            // Adding the number to "" turns the loop counter into the string argument that
            // rawQuery expects.
            assertEquals(Arrays.asList("Set " + set), rows(db, "SELECT doText FROM dieOne WHERE doSet = ?", "" + set));
            assertEquals(Arrays.asList("Set " + set), rows(db, "SELECT dtText FROM dieTwo WHERE dtSet = ?", "" + set));
        }
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"),
                rows(db, "SELECT baSet FROM ba ORDER BY baSet"));
        assertEquals(Arrays.asList("accel=1", "sound=1"),
                rows(db, "SELECT sKey || '=' || sValue FROM settings ORDER BY sKey"));
    }

    @Test
    public void olderVersionsUpgradeToTheNewSchemaKeepingTheirRowsInSetOne() {
        List<String> fresh = schema(open());
        // Deleting the file after the fresh schema is read lets each version start from an empty
        // file.
        app.deleteDatabase("NaughtyDice");
        for (int version = 1; version <= 4; version++) {
            SQLiteDatabase old = app.openOrCreateDatabase("NaughtyDice", 0, null);
            // STEPS[i] holds the statements for version i + 1, so a version n database is built by
            // running STEPS[0] to STEPS[n - 1] in order.
            for (int step = 0; step < version; step++) {
                for (String sql : STEPS[step]) {
                    old.execSQL(sql);
                }
                // The old rows go in right after version 1's tables exist, which have no set
                // column, so the upgrade must assign them to set 1.
                if (step == 0) {
                    old.execSQL("INSERT INTO dieOne( doText ) values( ? );", new String[] {"Old action"});
                    old.execSQL("INSERT INTO dieTwo( dtText ) values( ? );", new String[] {"Old subject"});
                }
            }
            // setVersion stores the version in the file, and the helper compares it with DBVERSION
            // on the next open to decide which upgrade steps to run.
            old.setVersion(version);
            old.close();
            SQLiteDatabase db = open();
            assertEquals(fresh, schema(db));
            assertEquals(Arrays.asList("Old action"), rows(db, "SELECT doText FROM dieOne WHERE doSet = ?", "1"));
            assertEquals(Arrays.asList("Old subject"), rows(db, "SELECT dtText FROM dieTwo WHERE dtSet = ?", "1"));
            // Versions 1 and 2 have no ba table, so the upgrade itself must create it with the
            // seeded adventure in set 1.
            assertEquals(Arrays.asList(ScreenTestBase.ADVENTURE), rows(db, "SELECT adventure FROM ba WHERE baSet = ?", "1"));
            db.close();
            app.deleteDatabase("NaughtyDice");
        }
    }
}
