/*
 * Exercises the three list screens and their add and edit screens by passing intents and results
 * between controllers by hand, since Robolectric records a started activity instead of launching
 * it. Each step checks the visible rows: the die lists show sorted texts, and the adventure list
 * shows texts cut short with an ellipsis. The last tests pin the chosen dice set as the scope of
 * lists, additions and rolls, and cover an edit screen opened with no row id.
 */
package org.lanrizo.naughtydice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EditingScreensTest extends ScreenTestBase {
    /**
     * The adventure row shows the first 59 characters followed by '...'; shorter texts just get
     * the ellipsis, as 'Whisper...' below shows.
     */
    private static final String SHORT_ADVENTURE = ADVENTURE.substring(0, 59) + "...";

    /** The texts that a list screen shows. */
    private static List<String> rows(ListActivity list) {
        ListView view = list.getListView();
        // Without populating, the ListView under Robolectric has no child views to read.
        shadowOf(view).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            out.add(((TextView) view.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** Long-presses a row and picks the context menu's item with this label. */
    private static void longPress(ListActivity list, int row, int item, String label) {
        list.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the label first makes the test fail at a wrong menu position instead of quietly
        // clicking another action.
        assertEquals(label, menu.getListView().getAdapter().getItem(item).toString());
        shadowOf(menu).clickOnItem(item);
    }

    /** Types into an add or edit screen, presses its button and hands its result to the list. */
    private static void enter(ListActivity list, Intent intent, Activity screen, String text) {
        assertEquals(screen.getClass().getName(), intent.getComponent().getClassName());
        type(screen, text);
        // A screen that saved its text finishes itself; the list only sees the change once its
        // result is delivered on the next line.
        assertTrue(screen.isFinishing());
        // The row assertions that follow each enter depend on this hand delivery of the screen's
        // result code.
        shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    /** Adds a text through the list's menu item "Add New ..." and its add screen. */
    private void add(ListActivity list, Class<? extends Activity> addScreen, String text) {
        Intent add = menu(list, 1);
        enter(list, add, open(addScreen, add).get(), text);
    }

    private void addAndDelete(int menuItem, Class<? extends ListActivity> listScreen,
            Class<? extends Activity> addScreen, List<String> shown, String delete) {
        ListActivity list = open(listScreen, menu(startMain(), menuItem)).get();
        List<String> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        assertEquals(sorted, rows(list));
        // The spaces around ' Bite ' check that the add screen trims its input, since the row must
        // read 'Bite'.
        add(list, addScreen, " Bite ");
        List<String> added = new ArrayList<>(sorted);
        added.add("Bite");
        Collections.sort(added);
        assertEquals(added, rows(list));
        // The new row is found by its sorted position, so the long-press hits 'Bite' wherever it
        // sorts among the defaults.
        longPress(list, added.indexOf("Bite"), 0, delete);
        assertEquals(sorted, rows(list));
    }

    @Test
    public void actionDieListsAddsAndDeletes() {
        addAndDelete(MENU_EDIT_DIE_1, NDListDie1.class, NDAddAction.class, ACTIONS, "Delete Action");
    }

    @Test
    public void subjectDieListsAddsAndDeletes() {
        addAndDelete(MENU_EDIT_DIE_2, NDListDie2.class, NDAddSubject.class, SUBJECTS, "Delete Subject");
    }

    @Test
    public void adventuresListAddEditAndDelete() {
        BedRoomAdventures list = open(BedRoomAdventures.class, menu(startMain(), MENU_BEDADVENTURE)).get();
        assertEquals(Arrays.asList(SHORT_ADVENTURE), rows(list));
        add(list, AddBedroomAdventure.class, "Whisper");
        assertEquals(Arrays.asList(SHORT_ADVENTURE, "Whisper..."), rows(list));

        longPress(list, 1, 0, "Edit Adventure");
        Intent edit = shadowOf(list).getNextStartedActivity();
        EditBedroomAdventure editor = open(EditBedroomAdventure.class, edit).get();
        assertEquals("Whisper", ((EditText) editor.findViewById(R.id.EditText01)).getText().toString());
        enter(list, edit, editor, "Whisper softly");
        assertEquals(Arrays.asList(SHORT_ADVENTURE, "Whisper softly..."), rows(list));

        longPress(list, 1, 1, "Delete Adventure");
        assertEquals(Arrays.asList(SHORT_ADVENTURE), rows(list));
    }

    @Test
    public void setThreeListsAndAddsSetThreeOnlyAndARollDrawsTheAdded() {
        // bas 0 keeps rolls on the dice, so each roll below can be checked against set 3's faces.
        prefs.edit().putString("diceset", "3").putString("bas", "0").commit();
        NaughtyDice main = startMain();
        ListActivity actions = open(NDListDie1.class, menu(main, MENU_EDIT_DIE_1)).get();
        add(actions, NDAddAction.class, "Nibble");
        assertEquals(Arrays.asList("Nibble", "Set 3"), rows(actions));
        ListActivity subjects = open(NDListDie2.class, menu(main, MENU_EDIT_DIE_2)).get();
        add(subjects, NDAddSubject.class, "Ear");
        assertEquals(Arrays.asList("Ear", "Set 3"), rows(subjects));
        ListActivity adventures = open(BedRoomAdventures.class, menu(main, MENU_BEDADVENTURE)).get();
        add(adventures, AddBedroomAdventure.class, "Tickle");
        assertEquals(Arrays.asList(SHORT_ADVENTURE, "Tickle..."), rows(adventures));

        prefs.edit().putString("diceset", "1").commit();
        // Back on set 1, the list again shows only the defaults, so nothing added under set 3
        // leaked into it.
        assertEquals(ACTIONS.size(), rows(open(NDListDie1.class, null).get()).size());
        assertEquals(1, rows(open(BedRoomAdventures.class, null).get()).size());
        prefs.edit().putString("diceset", "3").commit();
        List<String> drawn = new ArrayList<>();
        // Rolling stops early once both added texts have shown, and 60 rolls is the limit before
        // the final assertion fails.
        for (int i = 0; i < 60 && !(drawn.contains("Nibble") && drawn.contains("Ear")); i++) {
            roll();
            assertTrue(Arrays.asList("Nibble", "Set 3").contains(shown().getDie1()));
            assertTrue(Arrays.asList("Ear", "Set 3").contains(shown().getDie2()));
            drawn.add(shown().getDie1());
            drawn.add(shown().getDie2());
        }
        assertTrue(drawn.contains("Nibble") && drawn.contains("Ear"));
    }

    @Test
    public void editWithoutARowIdSavesNothingAndStaysOpen() {
        EditBedroomAdventure editor = open(EditBedroomAdventure.class, null).get();
        assertEquals("", ((EditText) editor.findViewById(R.id.EditText01)).getText().toString());
        type(editor, "Lost");
        assertFalse(editor.isFinishing());
        // Five rows means one adventure per set and none from the edit, since ba starts with one
        // row for each of sets 1 to 5.
        assertEquals(5, DatabaseUtils.queryNumEntries(database(), "ba"));
    }
}
