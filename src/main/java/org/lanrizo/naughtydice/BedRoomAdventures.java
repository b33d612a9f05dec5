/*
 * Lists the "ba" rows of the current dice set and lets the user add, edit or delete them. onCreate
 * opens one writable database kept in db and calls displayAdventureList, which rebuilds the list
 * adapter from a fresh query. The context menu carries each row's _id as its group id; delete acts
 * on it directly, while add and edit open AddBedroomAdventure or EditBedroomAdventure for a
 * result. onActivityResult reloads the list when they return RESULT_OK, and onDestroy closes the
 * last cursor and the database.
 */
package org.lanrizo.naughtydice;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class BedRoomAdventures extends ListActivity 
{
	/**
	 * Options-menu id of the add entry, also used as the request code when starting the add
	 * screen.
	 */
	private static int MENU_ADD = Menu.FIRST;
	/**
	 * Context-menu item ids; the row being acted on travels separately as the item's group id.
	 */
	private static final int CONTEXT_DELETE = 10; 
	private static final int CONTEXT_EDIT = 11; 
	/**
	 * Opened in setupDB and kept for the activity's lifetime; if opening failed it stays null and
	 * displayAdventureList shows nothing.
	 */
	private SQLiteDatabase db; 
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		try
		{
			super.onCreate(icicle);
			setupDB();
			displayAdventureList();
		}catch (Exception e) 
    	{
			Toast.makeText(this, e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void displayAdventureList()
    {	
    	try 
    	{
    		if (db != null)
    		{
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    			int intSet = 1;
    			
    			try
    			{
    				// A missing preference yields "1"; an unparseable value leaves intSet at 1.
    				intSet = Integer.parseInt(prefs.getString("diceset", "1"));
    			} catch (Exception e) {
    			}
    			
    			// The list's old cursor is closed before a new one replaces it.
    			if (getListAdapter() != null) {
    				((SimpleCursorAdapter) getListAdapter()).getCursor().close();
    			}
    			// Each entry shows a preview: in SQLite, substr starting at 0 with length 60 keeps
    			// at most the first 59 characters, and '...' is appended to every row; _id is
    			// selected because SimpleCursorAdapter requires that column.
    			Cursor c = db.rawQuery("SELECT _id as _id, substr(adventure,0,60) || '...' as adventure FROM ba WHERE baSet = '" + intSet + "' ORDER BY adventure", new String[] {});
    			
    			ListAdapter adapter = new SimpleCursorAdapter(this, 
    					android.R.layout.simple_list_item_1,
    					c,
    					new String[] { "adventure" },
    					new int[] { android.R.id.text1 });
    			setListAdapter( adapter  );
  			
    			// Long-pressing a row opens the menu built in onCreateContextMenu.
    			this.registerForContextMenu(getListView());
    		}
    	}
    	catch (Exception e) 
    	{
			Toast.makeText(this, e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
    }
	
	public void onCreateContextMenu(ContextMenu	menu, View view, ContextMenu.ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, view, info);
		
		AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo) info;

		ListView lv = getListView();
		ListAdapter la = lv.getAdapter();
		
		// The adapter item at the pressed position is the list's cursor moved to that row, so _id
		// is read from it right away.
		Cursor cursor = (Cursor)la.getItem(ainfo.position);
		
		// The row id goes in the group-id slot so onContextItemSelected can recover it, while the
		// item id tells which action was chosen.
		menu.add(cursor.getInt(cursor.getColumnIndex("_id")), CONTEXT_EDIT, 0, "Edit Adventure");
		menu.add(cursor.getInt(cursor.getColumnIndex("_id")), CONTEXT_DELETE, 0, "Delete Adventure");
	}
	
	public boolean onContextItemSelected(MenuItem item)
    {
		try{
			// The row id is read back from the group id; the switch on item id then picks delete
			// or edit.
			if (item.getGroupId() >= 0) 
			{
				int dbid = item.getGroupId();
			
				switch (item.getItemId()) 
				{
					case CONTEXT_DELETE: 
						// delete returns the number of rows removed, so the toast shows only when
						// exactly one row matched; the list reloads either way.
						if (db.delete("ba", "_id = " + dbid, null) == 1) 
						{
							Toast.makeText(this, "Item removed!",
									Toast.LENGTH_LONG).show();				
						}
						this.displayAdventureList();
						break;
					case CONTEXT_EDIT: 
						Intent intent = new Intent(this, EditBedroomAdventure.class);
						intent.putExtra("org.lanrizo.naughtydice.dbid", dbid);
						// CONTEXT_EDIT doubles as the request code, although onActivityResult
						// looks only at the result code.
						startActivityForResult(intent, CONTEXT_EDIT);
						break;
				}
			}
		}
	    catch(Exception e)
	    {	
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    	return false;
	    }

	    return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Menu choices not handled here fall through to the framework.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}
	
	private boolean applyMenuChoice(MenuItem item) 
	{
		boolean retVal = false;
		
		if (item.getItemId() == MENU_ADD) 
    	{
			Intent intent = new Intent(this, AddBedroomAdventure.class);
			startActivityForResult(intent, MENU_ADD);
    		retVal = true;
    	}

		return retVal;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
    { 
		populateMenu(menu);
		return(true);
	}
	
	private void populateMenu(Menu menu) 
	{
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add New Adventure");
	}
	
	private void setupDB()
	{
		try {
    		NDSQLiteOpenHelper dbHelper = new NDSQLiteOpenHelper(	this,
                    												"NaughtyDice",
                    												null,
                    												NaughtyDice.DBVERSION);

    		db = dbHelper.getWritableDatabase();            										
    	}catch (Exception e) 
    	{
			Toast.makeText(this, e.getMessage() + e.getStackTrace(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Any child returning RESULT_OK triggers a reload, whatever the request code.
    	if (resultCode == RESULT_OK)
    	{
    		displayAdventureList();
    	}
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter's cursor is closed before the database it reads from.
		if (getListAdapter() != null) {
			((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		}
		if (db != null) {
			db.close();
		}
	}
}
