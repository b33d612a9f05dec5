/*
 * Drives the backup and restore screen with clicks under Robolectric and judges it by a dump of
 * the three text tables, taken before and after. press follows a click through the restore
 * confirmation and the progress dialog to the toast that reports the outcome. dump flattens every
 * row into one tagged string, so a single list comparison covers all sets.
 */
package org.lanrizo.naughtydice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackupRestoreTest extends ScreenTestBase {
    private static final String CARD = " Check that your storage card is installed and not connected to a computer.";
    /**
     * The same database file the screens open, so the edits made here are what the restore must
     * undo.
     */
    private final SQLiteDatabase db = database();
    private BackupRestore screen;

    private void openScreen() {
        screen = open(BackupRestore.class, menu(startMain(), MENU_BACKUPRESTORE)).get();
    }

    /** Presses a button, confirms a restore, and waits for the report and the progress dialog to close. */
    private void press(int button, String report) {
        screen.findViewById(button).performClick();
        if (button == R.id.btnRestore) {
            AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure?", shadowOf(sure).getTitle().toString());
            sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the main looper run what the positive click posted before the progress
            // dialog is looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Both the report and the closed dialog are required before returning, so the caller never
        // acts while the dialog is still up.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(report) && !progress.isShowing());
    }

    /** Every set's actions, subjects and adventures. */
    private List<String> dump() {
        List<String> out = new ArrayList<>();
        // Each row reads as a tag, then the set number, then the text, so 'a4Bite & Hold' is an
        // action of set 4; ordering by set and _id makes the comparison sensitive to row order
        // too.
        for (String sql : new String[] {"SELECT 'a' || doSet || doText FROM dieOne ORDER BY doSet, _id",
                "SELECT 's' || dtSet || dtText FROM dieTwo ORDER BY dtSet, _id",
                "SELECT 'b' || baSet || adventure FROM ba ORDER BY baSet, _id"}) {
            Cursor c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
            c.close();
        }
        return out;
    }

    @Test
    public void backupThenRestoreBringsEverySetBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set 4 is chosen so the added action and adventure are stored under set 4, which the dump
        // then shows.
        prefs.edit().putString("diceset", "4").commit();
        type(open(NDAddAction.class, null).get(), "Bite & Hold");
        type(open(AddBedroomAdventure.class, null).get(), "Whisper");
        openScreen();
        List<String> before = dump();
        assertTrue(before.contains("a4Bite & Hold") && before.contains("b4Whisper"));
        press(R.id.btnBackup, "Export Complete!");

        // Deleting, rewriting and dropping rows in different sets and tables checks that the
        // restore puts all of them back, including the text with an ampersand.
        db.delete("dieOne", "doText IN (?, ?)", new String[] {"Kiss", "Bite & Hold"});
        ContentValues changed = new ContentValues();
        changed.put("dtText", "Changed");
        db.update("dieTwo", changed, "dtSet = ?", new String[] {"5"});
        db.delete("ba", "baSet = ?", new String[] {"2"});
        press(R.id.btnRestore, "Import Complete!");
        assertEquals(before, dump());
    }

    @Test
    public void noCardNoFileABrokenFileAndAFolderInTheWayAreReportedAndChangeNothing() throws Exception {
        openScreen();
        List<String> before = dump();
        // Storage starts unmounted, so the backup fails with the card hint appended.
        press(R.id.btnBackup, "Export Failed!" + CARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        press(R.id.btnRestore, "Import Failed!" + CARD);

        File file = new File(Environment.getExternalStorageDirectory(), "NaughtyDice/NaughtyDice.xml");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("<NaughtyDice><GameSet uid=\"1\"><Die type=\"action\"><Side>Kiss");
        }
        press(R.id.btnRestore, "org.xml.sax.SAXParseException");
        file.delete();
        // Making a folder inside the file's path turns that path into a directory, so the backup
        // fails with a report that starts with the path.
        new File(file, "old").mkdirs();
        press(R.id.btnBackup, file.getPath());
        assertEquals(before, dump());
    }
}
