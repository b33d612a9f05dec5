/*
 * Reads and writes on/off options stored as '1' or '0' text in the settings table of a database
 * the caller opens. All lookups and updates go through the two private helpers. A null database
 * makes reads report false and writes report failure.
 */
package org.lanrizo.naughtydice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NDSettings {

	private SQLiteDatabase db;
	
	public NDSettings( SQLiteDatabase d )
	{	
		db = d;
	}
	
	private String getSetting( String key )
	{
		
		if( db != null )
		{
			Cursor c= db.rawQuery("SELECT * FROM settings WHERE sKey = ?", new String[] { key } );
			
			if( c != null )
			{
				String strRet = null;
				
				// If the key appears more than once, the last row's value wins; with no matching
				// row the result stays null.
				while( c.moveToNext() )
				{
					strRet = c.getString( c.getColumnIndex("sValue" ) );
				}
				c.close();
				
				return strRet;
			}
		}
		
		
		return null;
	}
	
	private boolean setSetting( String key, String value )
	{
		
		if( key != null && db != null )
		{
			ContentValues cv = new ContentValues();
			
			cv.put ("sValue", value );
			
			
			// An existing row is only updated, never inserted, and success means exactly one row
			// changed. The key is lower-cased and trimmed here, but getSetting looks it up
			// unchanged.
			if( db.update("settings", cv, "sKey = ?", new String[] { key.toLowerCase().trim() } ) == 1 )
			{
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setUseSound( Boolean use )
	{
		return setSetting( "sound", (use == true ? "1" : "0" ));
	}
	
	public boolean isSoundEnabled()
	{
		boolean bRet = false;
		
		String s = getSetting( "sound" );
		
		if( s != null  )
		{
			// Anything other than exactly "1", including a missing row, reads as disabled.
			bRet = ( s.compareTo("1") == 0 ); 
		}
		
		return bRet;
	}
	
	public boolean setUseAccelerometer( Boolean use )
	{
		return setSetting( "accel", (use == true ? "1" : "0" ));
	}
	
	public boolean isAccelerometerEnabled()
	{
		boolean bRet = false;
		
		String s = getSetting( "accel" );
		
		if( s != null  )
		{
			bRet = ( s.compareTo("1") == 0 ); 
		}
		
		return bRet;
	}
	
}
