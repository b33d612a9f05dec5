/*
 * Provides a form screen that saves one typed line of text as a new row of the "ba" table. The row
 * is tagged with the dice set currently chosen in the default shared preferences. onCreate wires
 * the button to onClick, which reads the text, opens the database through NDSQLiteOpenHelper,
 * inserts the row, reports RESULT_OK to the caller on success and then finishes.
 */
package org.lanrizo.naughtydice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddBedroomAdventure extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			setContentView(R.layout.ndaddadventure);
			Button btnAdd = (Button) findViewById(R.id.Button01);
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
			EditText txt = (EditText) findViewById(R.id.EditText01);
		
			if (txt != null) 
			{
				String strTxt = txt.getText().toString();
				if (strTxt != null) 
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					int intSet = 1;
					try
					{
						// The "diceset" preference is stored as a string; when it is missing the
						// default "1" is parsed, and when it cannot be parsed (say "abc") the
						// exception is swallowed and intSet keeps 1.
						intSet = Integer.parseInt(prefs.getString("diceset", "1"));
					} catch (Exception e) {
					}
					
					NDSQLiteOpenHelper dbHelper = new NDSQLiteOpenHelper(
							this, "NaughtyDice", null,
							NaughtyDice.DBVERSION);
					SQLiteDatabase db = dbHelper.getWritableDatabase();

					ContentValues cv = new ContentValues();
					cv.put("adventure", strTxt.trim());
					cv.put("baSet", intSet);

					// insert returns the new row id, or -1 when it fails, so RESULT_OK is set only
					// when a row was written; otherwise the caller gets the default result.
					if (db.insert("ba", "", cv) >= 0) {
						Toast.makeText(this, "Item Added!",
								Toast.LENGTH_LONG).show();
						this.setResult(Activity.RESULT_OK);
					}
					// The helper and database are opened per click, so they are closed here before
					// leaving.
					db.close();

					// The screen closes whether or not the insert succeeded.
					this.finish();
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
