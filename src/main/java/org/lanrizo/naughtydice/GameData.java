/*
 * Holds one round's result as a serializable value: a mode, the two dice faces and a "ba" text. A
 * new instance starts in MODE_DIE, with "?" on both dice and an empty "ba" string. The setters
 * store whatever they are given, with no checks.
 */
package org.lanrizo.naughtydice;

import java.io.Serializable;

public class GameData implements Serializable 
{
	private static final long serialVersionUID = 289976847362867263L;	
	
	public static final int MODE_DIE = 1;
	public static final int MODE_BA = 2;
	public static final int MODE_UNKNOWN = -1;
	
	private int mode;
	private String die1, die2, ba;
	
	public GameData()
	{
		mode = MODE_DIE;
		die1 = "?";
		die2 = "?";
		ba = "";
	}
	
	public void setMode(int m)
	{
		mode = m;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setDie1(String s)
	{
		die1 = s;
	}
	
	public void setDie2(String s) 
	{
		die2 = s;
	}
	
	public void setBA(String s)
	{
		ba = s;
	}
	
	public String getDie1()
	{
		return die1;
	}
	
	public String getDie2()
	{
		return die2;
	}
	
	public String getBA()
	{
		return ba;
	}
}
