package org.lanrizo.naughtydice.util;

import java.util.Vector;

/**
 * Our game set data object. 
 */
public class GameSet{
	
	//the data we need to hold onto.
	private int intSetID;
	private Vector<String> vctBA;
	private Die dieSubject;
	private Die dieAction;
	/**
	 * The constructor creates the default values for us.
	 * @param setID The set identifier.
	 */
	public GameSet(int setID){
		this.intSetID = setID;
		vctBA = new Vector<String>();
		// The dice stay null until they are set, so callers must check getActionDie and
		// getSubjectDie for null.
		dieSubject = null;
		dieAction = null;
	}
	/** Mutator for set identifier.*/
	public void setID(int setID) {
		intSetID = setID;
	} 
	/** @return The value of the set identifier for this game set. */
	public int getID() {
		return intSetID;
	}
	/** Adds in a new bedroom adventure.  Does nothing if s is null or empty string. */
	public void addBedroomAdventure(String s) {
		if((s != null)&&(s.length() > 0)) {
			vctBA.add(s);
		}
	}
	/** @return The array of bedroom adventures. */
	public String[] getBedroomAdventures() {
		// This is never null. A set with no adventures gives a zero-length array, and each call
		// returns a new copy.
		return vctBA.toArray(new String[vctBA.size()]);
	}
	/** Mutator for subject die.*/
	public void setSubjectDie(Die d) {
		dieSubject = d;
	}
	/** Accessor for subject die.*/
	public Die getSubjectDie() {
		return dieSubject;
	}
	/** Mutator for action die.*/
	public void setActionDie(Die d){
		dieAction = d;
	}
	/** Accessor for action die.*/
	public Die getActionDie() {
		return dieAction;
	}
}
