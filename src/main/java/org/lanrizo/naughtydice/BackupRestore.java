/*
 * Lets the user back up or restore the app's data through DiceManager, each job running on its own
 * background thread while a modal progress dialog is shown. setupDB creates the single
 * NDSQLiteOpenHelper that both jobs hand to DiceManager. onClick starts an export at once but asks
 * for confirmation before an import, because a restore replaces current settings. Each worker
 * posts a message to handlerDone when it ends, on success or failure, and the handler dismisses
 * the dialog held in pd.
 */
package org.lanrizo.naughtydice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.lanrizo.naughtydice.util.DiceManager;

public class BackupRestore extends Activity implements View.OnClickListener {
	/**
	 * Created once in setupDB and passed to every DiceManager; stays null if construction threw.
	 */
	private NDSQLiteOpenHelper dbHelper;
	/**
	 * Progress dialog of the most recently started job; each import or export overwrites it, and
	 * handlerDone dismisses it.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.backuprestore);
		setupDB();
		setupUI();
	}

	private void setupUI() {
		Button btn = (Button) findViewById(R.id.btnBackup);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btnRestore);
		btn.setOnClickListener(this);
	}

	private void setupDB() {
		try {
			dbHelper = new NDSQLiteOpenHelper(this, "NaughtyDice", null,
					NaughtyDice.DBVERSION);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage() + e.getStackTrace(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		// The two buttons are told apart by comparing the clicked view with the views looked up by
		// id.
		if (v == (Button) findViewById(R.id.btnBackup)) {
			doExport();
		} else if (v == (Button) findViewById(R.id.btnRestore)) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
					"Are you sure?").setMessage(
					"Restoring from a backup will delete all current "
							+ "Naughty Dice settings.  Are you sure you wish to restore?").setPositiveButton(
					"Restore", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doImport();
						}
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						// Cancel does nothing beyond letting the dialog close, so no import
						// starts.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			alertDialog.show();
		}
	}

	private void doImport() {
		try {
			Runnable r = new Runnable() {
				public void run() {
					// The worker thread gets its own Looper because Toast.makeText needs one on
					// the calling thread; Looper.loop at the end keeps that thread alive
					// afterwards.
					Looper.prepare();
					try {
						DiceManager dm = new DiceManager(dbHelper);
						if (dm.restore())
						{
							// The message value is 1 on success and 0 on failure, but
							// handleMessage ignores it and only dismisses the dialog.
							handlerDone.sendEmptyMessage(1);
							Toast.makeText(BackupRestore.this, "Import Complete!",
									Toast.LENGTH_LONG).show();
						}
						else {
							Toast
									.makeText(
											BackupRestore.this,
											"Import Failed! Check that your storage card is installed"
													+ " and not connected to a computer.",
											Toast.LENGTH_LONG).show();
							handlerDone.sendEmptyMessage(0);
						}
					} catch (Exception exp) {
						Toast.makeText(BackupRestore.this, exp.getMessage(),
								Toast.LENGTH_LONG).show();
						handlerDone.sendEmptyMessage(0);
					}
					Looper.loop();
				}
			};

			// Indeterminate (true) and not cancelable (false), so the user waits until handlerDone
			// dismisses it.
			pd = ProgressDialog
					.show(
							this,
							"Importing Data...",
							"Please wait while we import your information.  This could take a few mintues.",
							true, false);

			Thread t = new Thread(r);
			// A daemon thread does not keep the process alive on its own.
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void doExport() {
		try {
			Runnable r = new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						DiceManager dm = new DiceManager(dbHelper);
						if (dm.backup())
						{
							handlerDone.sendEmptyMessage(1);
							Toast.makeText(BackupRestore.this, "Export Complete!",
									Toast.LENGTH_LONG).show();
						}
						else {
							Toast
									.makeText(
											BackupRestore.this,
											"Export Failed! Check that your storage card is installed"
													+ " and not connected to a computer.",
											Toast.LENGTH_LONG).show();
							handlerDone.sendEmptyMessage(0);
						}
					} catch (Exception exp) {
						Toast.makeText(BackupRestore.this, exp.getMessage(),
								Toast.LENGTH_LONG).show();
						handlerDone.sendEmptyMessage(0);
					}
					Looper.loop();
				}
			};

			pd = ProgressDialog
					.show(
							this,
							"Exporting Data...",
							"Please wait while we export your information.  This could take a few mintues.",
							true, false);

			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there; it
	 * is the only code that closes the progress dialog.
	 */
	private Handler handlerDone = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd is null if no job has been started yet.
			if (pd != null) {
				pd.dismiss();
			}
		}
	};
}
