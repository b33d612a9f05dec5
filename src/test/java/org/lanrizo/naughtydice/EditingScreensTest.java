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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class EditingScreensTest extends ScreenTestBase {
    private static final String SHORT_ADVENTURE = ADVENTURE.substring(0, 59) + "...";

    /** The texts that a list screen shows. */
    private static List<String> rows(ListActivity list) {
        ListView view = list.getListView();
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
        assertEquals(label, menu.getListView().getAdapter().getItem(item).toString());
        shadowOf(menu).clickOnItem(item);
    }

    /** Types into an add or edit screen, presses its button and hands its result to the list. */
    private static void enter(ListActivity list, Intent intent, Activity screen, String text) {
        assertEquals(screen.getClass().getName(), intent.getComponent().getClassName());
        ((EditText) screen.findViewById(R.id.EditText01)).setText(text);
        screen.findViewById(R.id.Button01).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    private void addAndDelete(int menuItem, Class<? extends ListActivity> listScreen,
            Class<? extends Activity> addScreen, List<String> shown, String delete) {
        ListActivity list = open(listScreen, menu(startMain(), menuItem)).get();
        List<String> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        assertEquals(sorted, rows(list));
        Intent add = menu(list, 1);
        enter(list, add, open(addScreen, add).get(), " Bite ");
        List<String> added = new ArrayList<>(sorted);
        added.add("Bite");
        Collections.sort(added);
        assertEquals(added, rows(list));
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
        Intent add = menu(list, 1);
        enter(list, add, open(AddBedroomAdventure.class, add).get(), "Whisper");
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
        prefs.edit().putString("diceset", "3").putString("bas", "0").commit();
        NaughtyDice main = startMain();
        ListActivity actions = open(NDListDie1.class, menu(main, MENU_EDIT_DIE_1)).get();
        Intent add = menu(actions, 1);
        enter(actions, add, open(NDAddAction.class, add).get(), "Nibble");
        assertEquals(Arrays.asList("Nibble", "Set 3"), rows(actions));
        ListActivity subjects = open(NDListDie2.class, menu(main, MENU_EDIT_DIE_2)).get();
        add = menu(subjects, 1);
        enter(subjects, add, open(NDAddSubject.class, add).get(), "Ear");
        assertEquals(Arrays.asList("Ear", "Set 3"), rows(subjects));
        ListActivity adventures = open(BedRoomAdventures.class, menu(main, MENU_BEDADVENTURE)).get();
        add = menu(adventures, 1);
        enter(adventures, add, open(AddBedroomAdventure.class, add).get(), "Tickle");
        assertEquals(Arrays.asList(SHORT_ADVENTURE, "Tickle..."), rows(adventures));

        prefs.edit().putString("diceset", "1").commit();
        assertEquals(ACTIONS.size(), rows(open(NDListDie1.class, null).get()).size());
        assertEquals(1, rows(open(BedRoomAdventures.class, null).get()).size());
        prefs.edit().putString("diceset", "3").commit();
        List<String> drawn = new ArrayList<>();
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
        EditText text = editor.findViewById(R.id.EditText01);
        assertEquals("", text.getText().toString());
        text.setText("Lost");
        editor.findViewById(R.id.Button01).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(5, DatabaseUtils.queryNumEntries(new NDSQLiteOpenHelper(
                RuntimeEnvironment.getApplication(), "NaughtyDice", null, 5).getReadableDatabase(), "ba"));
    }
}
