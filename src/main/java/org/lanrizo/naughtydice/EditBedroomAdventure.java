/*
 * Edits the text of one existing "ba" row whose _id arrives in the intent extra
 * "org.lanrizo.naughtydice.dbid". onCreate opens a writable database kept in db, loads the row's
 * current text into the field and wires the button. onClick writes the trimmed text and the
 * current dice set back to that row, sets RESULT_OK and finishes. With no valid id, intDBID stays
 * -1 and the button does nothing.
 */
package org.lanrizo.naughtydice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditBedroomAdventure extends Activity implements View.OnClickListener
{
	private EditText txt;
	private SQLiteDatabase db;
	/**
	 * Row being edited; -1 means no row was given, which skips both loading and saving.
	 */
	private int intDBID;
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		try {
			super.onCreate(icicle);
			// Set before the intent is read so that a missing extra leaves the -1 marker.
			intDBID = -1;
			setContentView(R.layout.ndeditadventure);
			Button btnAdd = (Button) findViewById(R.id.Button01);
			txt = (EditText) findViewById(R.id.EditText01);
			setupDB();

			// If they pass a value to update, lock it in.
			Intent intent = getIntent();
			
			if (intent != null)
			{
				intDBID = intent.getIntExtra("org.lanrizo.naughtydice.dbid", -1);
				// if it's valid....
				if (intDBID >= 0)
				{
					Cursor cursor = db.rawQuery("SELECT * FROM ba where _id = " + intDBID, new String[] {});
	    			// Only the first result is used
	    			
	    			if (cursor.moveToNext())
	    			{
	    				txt.setText(cursor.getString(cursor.getColumnIndex("adventure")));
	    			}
	    			cursor.close();
				}
			}
			btnAdd.setOnClickListener(this);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage() + e.getStackTrace().toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) 
	{
		try 
		{
			if (txt != null) 
			{
				String strTxt = txt.getText().toString();
				if (strTxt != null) 
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					int intSet = 1;
					try
					{
						intSet = Integer.parseInt(prefs.getString("diceset", "1"));
					} catch (Exception e) {
					}

					ContentValues cv = new ContentValues();
					cv.put("adventure", strTxt.trim());
					// Saving also moves the row into whichever dice set is currently selected in
					// the preferences.
					cv.put("baSet", intSet);

					if (intDBID >= 0) 
					{
						if (db.update("ba", cv, "_id = " + intDBID, null)  >= 0) 
						{
							Toast.makeText(this, "Item updated!",
									Toast.LENGTH_LONG).show();
							this.setResult(Activity.RESULT_OK);
						}
						// Finish follows any update that returns; if the update throws, the screen
						// stays open and shows the message.
						this.finish();
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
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
		// The database stays open for the whole screen because onClick writes through it.
		if (db != null) {
			db.close();
		}
	}
}
