/*
 * Screen with two checkboxes that mirror the sound and accelerometer settings and write each
 * change straight back through NDSettings. onCreate opens its own connection to the shared
 * database and loads the current values into the boxes; onDestroy closes that connection.
 */
package org.lanrizo.naughtydice;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

public class NDSettingsView extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	private SQLiteDatabase db;
	private CheckBox cbUseSound;
	private CheckBox cbUseAccel;
	private NDSettings settings;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//Start View
    	
    	try {
    		
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.settingsview );
    		
			cbUseSound = (CheckBox) findViewById(R.id.CheckBox01);
			cbUseAccel = (CheckBox) findViewById(R.id.CheckBox02);
			
			// Listeners are attached before the boxes are set, so the setChecked calls below can
			// fire onCheckedChanged.
			cbUseSound.setOnCheckedChangeListener(this);
			cbUseAccel.setOnCheckedChangeListener(this);
			
			setupDB();
			
			// settings must exist before the setChecked calls, because the listener they may
			// trigger writes through it.
			settings = new NDSettings( db );
			
			// When a loaded value differs from the box's current state, onCheckedChanged fires and
			// stores that same value again.
			cbUseSound.setChecked( settings.isSoundEnabled() );
			cbUseAccel.setChecked( settings.isAccelerometerEnabled() );
    		
    	} catch( Exception e ) {    		
    		Toast.makeText( this, e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG ).show();    		
    	}
    	
    }
    
private void setupDB() {
    	try {
    		NDSQLiteOpenHelper dbHelper = new NDSQLiteOpenHelper( this , "NaughtyDice", null, NaughtyDice.DBVERSION);
    		db = dbHelper.getWritableDatabase();
    	}
    	catch( Exception e )
    	{
    		// If opening fails, db stays null and NDSettings reports both options as off.
    		Toast.makeText( this, e.getMessage() + e.getStackTrace(), Toast.LENGTH_LONG ).show();    		
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if( db != null ) {
    		db.close();
    	}
    }

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Both boxes share this listener, so the changed view decides which setting is written.
		if( buttonView.equals( cbUseSound ) )
		{
			settings.setUseSound( isChecked );
		}
		else if( buttonView.equals( cbUseAccel ) )
		{
			settings.setUseAccelerometer( isChecked );
		}
		
	}
}
