package org.lanrizo.naughtydice.util;

import java.util.Vector;

/**
 * Our simple die handler.
 */
public class Die {

	public static final String NONAME = "";
	private String strName;
	private Vector<String> sides;
	
	/**
	 * Creates the single die.
	 * @param name The name you want to give to this die.
	 */
	public Die(String name) {
		this.strName = name;
		sides = new Vector<String>();
	}
	/** @return The name of this die; Could be empty. */
	public String getName() {return strName;}
	/**
	 * Adds a side onto this die.
	 * @param side The text of the side.
	 */
	public void addSide(String side) {
		// Null and duplicate sides are kept, in insertion order.
		sides.add(side);
	}
	/**
	 * @return The sides we have for this die.
	 */
	public String[] getSides() {
		if(sides != null) {
			// This returns a fresh array on each call, so changing it does not change the die.
			return sides.toArray(new String[sides.size()]);
		}
		return null;
	}
}
