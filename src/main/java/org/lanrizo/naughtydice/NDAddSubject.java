/*
 * Saves one typed line as a new "dieTwo" row, with dtText holding the trimmed text and dtSet the
 * dice set read from the "diceset" preference. onClick opens the database through
 * NDSQLiteOpenHelper, inserts the row and sets RESULT_OK only if the insert succeeds. It then
 * closes the database and finishes.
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

public class NDAddSubject extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			setContentView(R.layout.ndaddsubject);
			Button btnAdd = (Button) findViewById(R.id.Button01);
			btnAdd.setOnClickListener(this);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage() + e.getStackTrace().toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View view) {
		try {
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
						// The preference is a string; a missing value parses as 1, and a value
						// that fails to parse is ignored, leaving intSet at 1.
						intSet = Integer.parseInt(prefs.getString("diceset", "1"));
					} catch (Exception e) {
					}
					
					NDSQLiteOpenHelper dbHelper = new NDSQLiteOpenHelper(	this,
                    														"NaughtyDice",
                    														null,
                    														NaughtyDice.DBVERSION);
                    												
					SQLiteDatabase db = dbHelper.getWritableDatabase();

					ContentValues cv = new ContentValues();
					cv.put("dtText", strTxt.trim());
					cv.put("dtSet", intSet);

					// insert returns the new row id, or -1 when the write fails, so the success
					// toast and RESULT_OK appear only for a real row.
					if (db.insert("dieTwo", "", cv) >= 0) {
						Toast.makeText(this, "Item Added!",
								Toast.LENGTH_LONG).show();
						NDAddSubject.this.setResult(RESULT_OK);
					}
					// This click opened its own database, so it is closed here.
					db.close();

					// The screen closes even when the insert failed; the caller then sees the
					// default result instead of RESULT_OK.
					this.finish();
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
