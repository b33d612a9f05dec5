package org.lanrizo.naughtydice.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Vector;

import org.lanrizo.naughtydice.NDSQLiteOpenHelper;
import org.lanrizo.naughtydice.xml.SaxXmlParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Our manager for saving/restoring/accessing our game set data.
 * Depending on state of memory/storage will return valid results
 *  or throw Exceptions/return null values as needed.
 */
public class DiceManager {

	private static final String BACKUPPATH = "NaughtyDice";
	private NDSQLiteOpenHelper sqlMan;

	public DiceManager(NDSQLiteOpenHelper ndb) {
		sqlMan = ndb;
		
	}
	
	/**
	 * @return All the game sets we have.
	 */
	public GameSet[] getAllGameSets() {
		Vector<GameSet> vctGS = new Vector<GameSet>();
		// Set ids are fixed at 1 through 5. An entry is null only when getGameSet rejects the
		// call, so callers must null-check each element.
		for(int i=1; i<6; i++) {
			vctGS.add(getGameSet(i));
		}
		return vctGS.toArray(new GameSet[vctGS.size()]);
	}
	/** 
	 * @param id The game set ID we want.
	 * @return The game set with id is supported.  NULL if not.
	 */
	public GameSet getGameSet(int id) {
		// Id 0 passes this check even though the fixed range starts at 1.
		if((id<0)||(sqlMan == null)) {
			return null;
		}
		SQLiteDatabase db = sqlMan.getWritableDatabase();
		if(db == null) {
			return null;
		}
		// Rows from dieOne fill the action die and rows from dieTwo fill the subject die.
		// addGameSet keeps the same mapping.
		Die dSubject = new Die("Subject Die");
		Die dAction = new Die("Action Die");
		GameSet gameSet = new GameSet(id);
		// Each query binds the id as a string argument and orders by _id, so sides and adventures
		// come back in insertion order.
		Cursor c = null;
		
		//Grab the DieOne info.
		c = db.query("dieOne",
				new String[]{"doText"}, 
				"doSet = ?",
				new String[]{String.valueOf(id)}, 
				null, null, "_id ");
		if(c != null) {
			while(c.moveToNext()) {
				dAction.addSide(c.getString(c.getColumnIndex("doText")));
			}
			c.close();
		}
		//Grab the DieTwo info.
		c = db.query("dieTwo",
				new String[]{"dtText"}, 
				"dtSet = ?",
				new String[]{String.valueOf(id)}, 
				null, null, "_id ");
		if(c != null) {
			while(c.moveToNext()) {
				dSubject.addSide(c.getString(c.getColumnIndex("dtText")));
			}
			c.close();
		}
		//Grab the BA info.
		c = db.query("ba",
				new String[]{"adventure"}, 
				"baSet = ?",
				new String[]{String.valueOf(id)}, 
				null, null, "_id ");
		if(c != null) {
			while(c.moveToNext()) {
				// addBedroomAdventure drops null or empty adventure rows.
				gameSet.addBedroomAdventure(c.getString(c.getColumnIndex("adventure")));
			}
			c.close();
		}
	// Both dice are always set, possibly with no sides, so a returned set never has null dice.
	gameSet.setActionDie(dAction);
	gameSet.setSubjectDie(dSubject);
		return gameSet;
	}
	
	/**
	 * Deletes/wipes the game sets.
	 * @return TRUE if we successfully wipe the game sets.
	 * @throws Exception
	 */
	public boolean deleteAllGameSets() throws Exception {
		// This stops at the first failure, and sets already deleted stay deleted.
		for(int i=1; i<6; i++) {
			if(!deleteGameSet(i)) {return false;}
		}
		return true;
	}
	/**
	 * Deletes/wipes a set
	 * @param id The id of the set we wish to delete.
	 * @return TRUE if we successfully deleted the set.
	 * @throws Exception
	 */
	public boolean deleteGameSet(int id)throws Exception {
		if((id<0)||(sqlMan == null)) {
			return false;
		}
		SQLiteDatabase db = sqlMan.getWritableDatabase();
		if(db == null) {
			return false;
		}
		// Deleting a set with no rows is not an error, because row counts are not checked.
		db.delete("dieOne",
				"doSet = ?",
				new String[]{String.valueOf(id)});
		db.delete("dieTwo",
				"dtSet = ?",
				new String[]{String.valueOf(id)});
		db.delete("ba",
				"baSet = ?",
				new String[]{String.valueOf(id)});
		return true;
		}
	
	/**
	 * Adds the game set (based on id) into the store.
	 * @param gs The game set we want to add.
	 * @return TRUE if the game set was added successfully.
	 * @throws Exception
	 */
	public boolean addGameSet(GameSet gs)throws Exception {
		if((gs == null)||(sqlMan == null)) {
			return false;
		}
		SQLiteDatabase db = sqlMan.getWritableDatabase();
		if((db == null)||(gs.getID()<0)) {
			return false;
		}
		//Add in everything associated with the game set.
		Die dAction = gs.getActionDie();
		// Rows are appended, not replaced, so adding the same set twice duplicates its sides and
		// adventures. Null entries are skipped.
		if(dAction != null) {
			String[] sides = dAction.getSides();
			if(sides != null) {
				for(int i=0; i<sides.length; i++) {
					if(sides[i] != null) {
						ContentValues cv = new ContentValues();
						cv.put("doText", sides[i]);
						cv.put("doSet", gs.getID());
						db.insert("dieOne", null, cv);
					}
				}
			}
		}
		Die dSubject = gs.getSubjectDie();
		if(dSubject != null) {
			String[] sides = dSubject.getSides();
			if(sides != null) {
				for(int i=0; i<sides.length; i++) {
					if(sides[i] != null) {
						ContentValues cv = new ContentValues();
						cv.put("dtText", sides[i]);
						cv.put("dtSet", gs.getID());
						db.insert("dieTwo", null, cv);
					}
				}
			}
		}
		String[] ba = gs.getBedroomAdventures();
		if(ba != null) {
			for(int i=0; i<ba.length; i++) {
				if(ba[i] != null) {
					ContentValues cv = new ContentValues();
					cv.put("baSet", gs.getID());
					cv.put("adventure", ba[i]);
					db.insert("ba", null, cv);
				}
			}
		}
		return true;
	}
	
	/** Converts a set of game sets into our current SQL storage. */
	public boolean restore() throws Exception {
		if(!isExternalMediaOK()) {
			return false;
		}
		File file = new File(getFullLocalPath());
		if((!file.exists())||(!file.canRead())) {
			return false;
		}
		//create a parser and grab the data
		SaxXmlParser sax = new SaxXmlParser(file);
		List<GameSet> gameSets = sax.parse();
		// The parse runs before anything is deleted, so an empty result or a parse exception
		// leaves the stored sets untouched.
		if((gameSets != null)&&(gameSets.size()>0)) {
			//Good, the parse was successful, delete the current game sets and replace it.
			deleteAllGameSets();
			// deleteAllGameSets wipes only ids 1 to 5, so parsed sets with other ids are appended
			// to whatever rows already use that id.
			for(int i=0; i<gameSets.size(); i++) {
				GameSet gs = gameSets.get(i);
				// A failed add returns at once and leaves the sets added so far in place.
				if((gs != null)&&(!addGameSet(gs))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/** Converts the current contents of our SQL storage into a backup set. */
	public boolean backup() throws Exception {
		if(!isExternalMediaOK()) {
			return false;
		}
		File dirs = new File(getFullLocalPathDir());
		if((!dirs.exists())&&(!dirs.mkdirs())) {
			return false;
		}
		File file = new File(getFullLocalPath());
		// Any earlier backup is removed before writing, so a failure while writing leaves no
		// backup at all.
		if(file.exists()) {
			//delete first.
			file.delete();
		}
		FileWriter outFile = new FileWriter(file);
		XmlSerializer serializer = Xml.newSerializer();
		//get our current store
		GameSet[] gameSets = getAllGameSets();
		if(gameSets != null) {
			//Write into the our XML file using XMLSerializer.
			serializer.setOutput(outFile);
			serializer.startDocument("UTF-8", true);
			// These element and attribute names must match the constants in BaseXmlParser that the
			// SAX handler reads.
			serializer.startTag("", "NaughtyDice"); //Begin ND root.
			for(int i=0; i<gameSets.length; i++) {
				GameSet gameSet = gameSets[i];
				if(gameSet != null) {
					serializer.startTag("", "GameSet"); //Begin gameset
					serializer.attribute("", "uid", String.valueOf(gameSet.getID()));
					Die actionDie = gameSet.getActionDie();
					//write action die sides (if any)
					if(actionDie != null) {
						serializer.startTag("", "Die"); //Begin die
						serializer.attribute("", "type", "action");
						String[] sides = actionDie.getSides();
						if(sides != null) {
							for(int j=0; j<sides.length; j++) {
								serializer.startTag("", "Side");
								serializer.text(sides[j]);
								serializer.endTag("", "Side");
							}						
						}
						serializer.endTag("", "Die"); //END die
					}
					Die subjectDie = gameSet.getSubjectDie();
					//write subject die sides (if any)
					if(subjectDie != null) {
						serializer.startTag("", "Die"); //Begin die
						serializer.attribute("", "type", "subject");
						String[] sides = subjectDie.getSides();
						if(sides != null) {
							for(int j=0; j<sides.length; j++) {
								serializer.startTag("", "Side");
								serializer.text(sides[j]);
								serializer.endTag("", "Side");
							}						
						}
						serializer.endTag("", "Die"); //END die
					}
					//write BA stuff, if any.
					String[] strBA = gameSet.getBedroomAdventures();
					if(strBA != null) {
						serializer.startTag("", "BedroomAdventures"); //begin bedroom adventure tag
						for(int j=0; j<strBA.length; j++) {
							serializer.startTag("", "Adventure"); //Begin Adventure.
							serializer.text(strBA[j]);
							serializer.endTag("", "Adventure"); //end Adventure.
						}
						serializer.endTag("", "BedroomAdventures"); //end bedroom adventure tag
					}
					serializer.endTag("", "GameSet"); //end gameset
				}
			}
			serializer.endTag("", "NaughtyDice"); //end ND root.
			serializer.endDocument();
		}
		outFile.close();
		return true;
	}
	public String getFullLocalPath() {
		// For example, with a storage root of /sdcard this gives
		// /sdcard/NaughtyDice/NaughtyDice.xml.
		return getFullLocalPathDir() + "NaughtyDice.xml";
	}
	public String getFullLocalPathDir() {
		File root = Environment.getExternalStorageDirectory();
		// This returns null when the storage root cannot be read.
		if(root.canRead()) {
			return root.getAbsolutePath() + "/" + BACKUPPATH + "/";
		}
		return null;
	}
	/**
	 * Determines if the external media is mounted and writable.
	 * @return TRUE if the external media is mounted and writable
	 */
	public boolean isExternalMediaOK() {
		boolean mediaMounted = false;
		try {
			// Only MEDIA_MOUNTED counts, so read-only or absent media give false. An exception
			// from the state query also gives false.
			mediaMounted = Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0;
		}catch(Exception e) {
		}
		return mediaMounted;
	}

}
