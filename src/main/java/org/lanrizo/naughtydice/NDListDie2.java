/*
 * Shows the entries of the second die table for the dice set chosen in preferences, and lets the
 * user delete entries or start the add screen. onCreate opens the shared database through
 * NDSQLiteOpenHelper and fills the list. displayDieList runs again after each delete and after the
 * add screen returns success. Each time it swaps in a fresh cursor and closes the old one. The
 * long-press menu uses the row's _id as its item id, and the delete handler reads that id back as
 * the key. The database and the list cursor stay open until onDestroy closes them.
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
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class NDListDie2 extends ListActivity {

    /**
     * Used both as the options item id and as the request code for the add screen.
     */
    private static int MENU_ADD = Menu.FIRST;

    private SQLiteDatabase db;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
    	try{
        super.onCreate(savedInstanceState);    	
        
                
        // setupDB must run first, because displayDieList does nothing while db is null; a failed
        // open leaves an empty list.
        setupDB();
        displayDieList();
        
		} catch( Exception e ) {
    		Toast.makeText( this, e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG ).show();  			
    	}
    }
    
   
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	
    	Cursor c = (Cursor) getListView().getAdapter().getItem( info.position );
    	
    	// The item id is set to the row's _id, so onContextItemSelected can delete the row without
    	// looking it up again.
    	menu.add( 0, c.getInt( c.getColumnIndex("_id") ), 0, "Delete Subject" );
    }
    
    public boolean onContextItemSelected( MenuItem item ) {
    	boolean ret = false;
    	
    	try {
    		// Every context item on this screen is a delete, so the item id is used as the _id
    		// without checking which item was picked.
    		db.delete("dieTwo", "_id = " + item.getItemId(), null );
    		Toast.makeText( this, "Subject Removed.", Toast.LENGTH_LONG ).show();  
			displayDieList();
			ret = true;
    	} catch(Exception e ) {
    		Toast.makeText( this, e.getMessage(), Toast.LENGTH_LONG ).show();    		
    	}
   		
    	return ret;
    }
    
    
    public void displayDieList() {
    	
    	try {
	    	if( db != null ) {
	    		
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
	    		// The preference is stored as a string. A missing value gives "1" and a
	    		// non-numeric one falls back to 1, so "3" shows only rows whose dtSet is 3.
	    		int intSet = 1;
	    		
	    		try{
	    			String strSet = prefs.getString("diceset", "1");
	    			
	    			intSet = Integer.parseInt( strSet );
	    		} catch( Exception e ) {
	    			intSet = 1;
	    		}
	    		
	    		// The list's old cursor is closed before a new one replaces it.
	    		if( getListAdapter() != null ) {
	    			( (SimpleCursorAdapter) getListAdapter() ).getCursor().close();
	    		}
	    		Cursor c = db.rawQuery( "SELECT dieTwo._id as _id, dtText FROM dieTwo WHERE dtSet = '" + intSet + "' ORDER BY dtText", new String[] { } );
			    							
			    ListAdapter adapter = new SimpleCursorAdapter( this,
			                android.R.layout.simple_list_item_1, 
			                c,
			                new String[] { "dtText" },
			    	        new int[] { android.R.id.text1 } );
			    	
			            
			    setListAdapter( adapter );
			    
			    registerForContextMenu( getListView() );
			}
    	} catch( Exception e ) {
    		Toast.makeText( this, e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG ).show();    		
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
    	populateMenu( menu );
    	return true;
    }
    
    private void populateMenu( Menu menu ) {
    	menu.add( 0, MENU_ADD, 0, "Add New Subect" );
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
    	boolean result;
    	
    	// When applyMenuChoice handles the item, the superclass handler is not called.
    	result = applyMenuChoice( item ) || super.onOptionsItemSelected( item );
    	
    	return result;
    }
    
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data) {
    	// Any successful result refreshes the list; requestCode is not checked.
    	if( resultCode == RESULT_OK ) {
    		displayDieList();
    	}
    }
    
    private boolean applyMenuChoice( MenuItem item ) {
    	boolean ret = false;
    	
    	if ( item.getItemId() == MENU_ADD ) {
    		Intent intent = new Intent( this, NDAddSubject.class );
    		startActivityForResult( intent, MENU_ADD );    		
    		ret = true;
    	}
    	
    	return ret;
    }

    private void setupDB() {
    	try {
    		NDSQLiteOpenHelper dbHelper = new NDSQLiteOpenHelper( this , "NaughtyDice", null, NaughtyDice.DBVERSION);
    		db = dbHelper.getWritableDatabase();
    	}
    	catch( Exception e )
    	{
    		// On failure db stays null, and the rest of the activity treats that as no data.
    		Toast.makeText( this, e.getMessage() + e.getStackTrace(), Toast.LENGTH_LONG ).show();    		
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The list cursor is closed before the database it reads from.
    	if( getListAdapter() != null ) {
    		( (SimpleCursorAdapter) getListAdapter() ).getCursor().close();
    	}
    	if( db != null ) {
    		db.close();
    	}
    }
}
