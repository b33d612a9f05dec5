/*
 * Lists the "dieOne" entries of the current dice set and lets the user add or delete them.
 * onCreate opens a writable database held in db and calls displayDieList, which runs a new query
 * and replaces the list adapter. The options menu opens NDAddAction for a result, and
 * onActivityResult reloads the list on RESULT_OK. The context menu stores each row's _id as the
 * item id itself, and its single Delete entry uses that id directly.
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

public class NDListDie1 extends ListActivity 
{
	/**
	 * Options-menu id of the add entry, also used as the request code for NDAddAction.
	 */
	private static int MENU_ADD = Menu.FIRST;
	/**
	 * Opened in setupDB and kept until onDestroy; null if opening failed, in which case
	 * displayDieList shows nothing.
	 */
	private SQLiteDatabase db; 
	
    @Override
	protected void onCreate(Bundle icicle) 
	{
		try
		{
			super.onCreate(icicle);
			setupDB();
			displayDieList();
		}catch (Exception e) 
    	{
			Toast.makeText(this, e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem option)
	{
		// Choices not handled by applyMenuChoice fall through to the framework.
		return applyMenuChoice(option) || super.onOptionsItemSelected(option);
	}
	
	public void onCreateContextMenu(ContextMenu	menu, View view, ContextMenu.ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, view, info);
		
		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) info;

		ListView lv = getListView();
		ListAdapter la = lv.getAdapter();
		
		Cursor cursor = (Cursor)la.getItem(aInfo.position);
		// The item id is the row's _id, so a row with _id 7 yields item id 7, and choosing it
		// deletes where _id = 7.
		menu.add(0, cursor.getInt(cursor.getColumnIndex("_id")), 0, "Delete Action");
	}
	
	public boolean onContextItemSelected(MenuItem item)
    {
		// Stays false only when the delete or the reload throws.
		boolean retVal = false;//default to false
		
	    try
	    {
	    	// Every context item selected here is treated as a delete; the toast and reload follow
	    	// whether or not a row matched.
	    	db.delete("dieOne", "_id = " + item.getItemId(), null);
	    	Toast.makeText(this, "Action Removed.", Toast.LENGTH_LONG).show();
	    	this.displayDieList();
	    	retVal = true;
	    }
	    catch(Exception e)
	    {
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    }
			
	    return retVal;
    }
    
    public void displayDieList()
    {
    	try 
    	{
    		if (db != null)
    		{
	    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    			int intSet = 1;
	    			
	    			try
	    			{
	    				// A missing preference yields "1"; an unparseable value leaves intSet at
	    				// 1.
	    				intSet = Integer.parseInt(prefs.getString("diceset", "1"));
	    			} catch (Exception e) {
	    			}
	    			
	    			// The list's old cursor is closed before a new one replaces it.
	    			if (getListAdapter() != null) {
	    				((SimpleCursorAdapter) getListAdapter()).getCursor().close();
	    			}
	    			// _id is aliased because SimpleCursorAdapter requires that column; only rows
	    			// of the current set are returned, sorted by their text.
	    			Cursor c = db.rawQuery("SELECT dieOne._id as _id, doText FROM dieOne " +
	    						"WHERE doSet = '" + intSet + "' ORDER BY doText", new String[] {});
	    			
	    			ListAdapter adapter = new SimpleCursorAdapter(this, 
	    					android.R.layout.simple_list_item_1,
	    					c,
	    					new String[] { "doText" },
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
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{ 
		populateMenu(menu);
		return(true);
	}

	private void populateMenu(Menu menu) 
	{
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add New Action");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	// Any child returning RESULT_OK triggers a reload, whatever the request code.
    	if (resultCode == RESULT_OK)
    	{
    		displayDieList();
    	}
    }
	
	private boolean applyMenuChoice(MenuItem item) 
	{
		boolean retVal = false;
		
		// Only the add entry is handled here; any other item returns false so the framework can
		// handle it.
		if (item.getItemId() == MENU_ADD) 
    	{
			Intent intent = new Intent(this, NDAddAction.class);
			startActivityForResult(intent, MENU_ADD);
    		retVal = true;
    	}

		return retVal;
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
