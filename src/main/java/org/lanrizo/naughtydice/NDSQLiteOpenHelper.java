/*
 * Creates and migrates the app's SQLite schema: two die tables, a settings table and an adventures
 * table keyed by dice set. onCreate builds a new database at the oldest layout and then passes it
 * through every migration step in order, so fresh and upgraded databases end in the same layout.
 * onUpgrade walks from the stored version to the target one step at a time, and each step is one
 * private method. The steps depend on their order: the 3-to-4 step alters the ba table that the
 * 2-to-3 step creates.
 */
package org.lanrizo.naughtydice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NDSQLiteOpenHelper extends SQLiteOpenHelper {

	
	public NDSQLiteOpenHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version )
	{
		super( context, name, factory, version );
	}
	
	@Override
	public void onCreate( SQLiteDatabase db ) {
		
		// dieOne starts with four columns (_id, doText, doSpecialImage, doSubject), and the
		// column-count check in doVer4_to_5 relies on this.
		db.execSQL("CREATE TABLE dieOne ( _id INTEGER PRIMARY KEY AUTOINCREMENT, doText TEXT, doSpecialImage TEXT, doSubject CHAR );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Kiss' );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Fondle' );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Massage' );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Lick' );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Tease' );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Rub' );" );
		db.execSQL("INSERT INTO dieOne( doText ) values( 'Caress' );" );
		
		db.execSQL("CREATE TABLE dieTwo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, dtText TEXT, dtSpecialImage TEXT, dtSubject CHAR );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Her Choice!' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'His Choice!' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Chest' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Back' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Stomach' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Feet' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Thighs' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Neck' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Above Waist' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'Below Waist' );" );
		db.execSQL("INSERT INTO dieTwo( dtText ) values( 'All Over' );" );
		
		// Running the migrations here repeats the upgrade path. Afterwards dieOne has five
		// columns, so doVer4_to_5 finds nothing to repair.
		doVer1_to_2( db );
		doVer2_to_3( db );
		doVer3_to_4( db );
		doVer4_to_5( db );

	}

	@Override 
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		
		int curVer = oldVersion;
		
		Log.d( "db", "called" );
		// Example: old version 2 and new version 4 runs doVer2_to_3, then doVer3_to_4, and then
		// stops.
		while( curVer < newVersion )
		{
			if( curVer == 1 )
			{
				doVer1_to_2( db );
				curVer++;
			}
			else if( curVer == 2)
			{ 
				doVer2_to_3( db );
				curVer++;
			}
			else if( curVer == 3)
			{
				doVer3_to_4( db );
				curVer++;
			}
			else if( curVer == 4)
			{
				doVer4_to_5( db );
				curVer++;
			}
		}
	}
	
	private void doVer4_to_5( SQLiteDatabase db ) {
		
		if( db != null  )
		{
		
			// Only the first row is needed, because its column count equals the table's column
			// count.
			Cursor c = db.rawQuery("SELECT * FROM dieOne", new String[] {} );
			
			// An empty dieOne leaves cnt at -1, so no repair runs.
			int cnt = -1;
			
			if( c.moveToNext()) { 
				cnt = c.getColumnCount();    				
			}
	
			c.close();
			
			Log.d( "database", "Column count: " + cnt );
			// Four columns means doSet was never added, so the 3-to-4 step is applied again.
			if( cnt == 4  )
			{
				Log.d( "database", "running fix" );
				doVer3_to_4(db);
			}
		}

	}
	
	private void doVer3_to_4( SQLiteDatabase db )
	{
		if( db != null )
		{
			db.execSQL( "ALTER TABLE dieOne ADD COLUMN doSet INTEGER;");
			db.execSQL( "ALTER TABLE dieTwo ADD COLUMN dtSet INTEGER;");
			
			// Rows that existed before sets were introduced all belong to set 1.
			db.execSQL( "UPDATE dieOne SET doSet = '1'");
			db.execSQL( "UPDATE dieTwo SET dtSet = '1'");
			
			// Requires the ba table from doVer2_to_3, which is why that step must run first.
			db.execSQL( "ALTER TABLE ba ADD COLUMN baSet INTEGER;");
			db.execSQL( "UPDATE ba SET baSet = '1';");
			
			// Set 1 already has the default adventure from the previous step; sets 2 to 5 each get
			// their own copy here.
			db.execSQL( "INSERT INTO ba(adventure, baSet) values('Bedroom Adventures can be anything you wish, you should define a Bedroom Adventure by clicking on the menu button and selecting *Edit Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!', '2');");
			db.execSQL( "INSERT INTO ba(adventure, baSet) values('Bedroom Adventures can be anything you wish, you should define a Bedroom Adventure by clicking on the menu button and selecting *Edit Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!', '3');");
			db.execSQL( "INSERT INTO ba(adventure, baSet) values('Bedroom Adventures can be anything you wish, you should define a Bedroom Adventure by clicking on the menu button and selecting *Edit Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!', '4');");
			db.execSQL( "INSERT INTO ba(adventure, baSet) values('Bedroom Adventures can be anything you wish, you should define a Bedroom Adventure by clicking on the menu button and selecting *Edit Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!', '5');");
			
			// Each new set gets one placeholder entry per die, so no set starts with an empty die.
			db.execSQL("INSERT INTO dieOne( doText, doSet ) values( 'Set 2', '2' );" );
			db.execSQL("INSERT INTO dieTwo( dtText, dtSet ) values( 'Set 2', '2' );" );
			db.execSQL("INSERT INTO dieOne( doText, doSet ) values( 'Set 3', '3' );" );
			db.execSQL("INSERT INTO dieTwo( dtText, dtSet ) values( 'Set 3', '3' );" );
			db.execSQL("INSERT INTO dieOne( doText, doSet ) values( 'Set 4', '4' );" );
			db.execSQL("INSERT INTO dieTwo( dtText, dtSet ) values( 'Set 4', '4' );" );
			db.execSQL("INSERT INTO dieOne( doText, doSet ) values( 'Set 5', '5' );" );
			db.execSQL("INSERT INTO dieTwo( dtText, dtSet ) values( 'Set 5', '5' );" );
		}
	}
	
	private void doVer2_to_3( SQLiteDatabase db )
	{
		if( db != null )
		{
			// This table has no set column yet; the next step adds baSet and puts this row in set
			// 1.
			db.execSQL("CREATE TABLE ba ( _id INTEGER PRIMARY KEY AUTOINCREMENT, adventure TEXT );" );
			db.execSQL("INSERT INTO ba(adventure) values('Bedroom Adventures can be anything you wish, you should define a Bedroom Adventure by clicking on the menu button and selecting *Edit Bedroom Adventures*.  Be as tame or as naughty as you like!  Have Fun!');");			
		}
	}
	
	private void doVer1_to_2( SQLiteDatabase db )
	{
		if( db != null )
		{
			// Key/value rows read and written by NDSettings, with both options starting enabled
			// ('1'). NDSettings only updates existing keys, so every key it uses must be seeded
			// here.
			db.execSQL("CREATE TABLE settings ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sKey TEXT, sValue TEXT );" );
			db.execSQL("INSERT INTO settings(sKey, sValue) values('sound', '1');" );
			db.execSQL("INSERT INTO settings(sKey, sValue) values('accel', '1');" );
			
		}
		
	}
}
