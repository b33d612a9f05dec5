package org.lanrizo.naughtydice.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Base class for our implemented XmlParser.
 */
abstract public class BaseXmlParser implements XmlParser{

	private File file;
	//here are the strings we need to search on
	static final String ROOT = "NaughtyDice";
	static final String GAMESET = "GameSet";
	static final String GAMESET_UID = "uid";
	static final String DIE = "Die";
	static final String DIE_TYPE = "type";
	static final int DIE_ACTION = 0x1;
	static final int DIE_SUBJECT = 0x2;
	static final String SIDE = "Side";
	static final String BEDROOMADVENTURE = "BedroomAdventures";
	static final String ADVENTURE = "Adventure";
	/**
	 * Take note, this is NOT an Android constructor, we are passing in
	 * a Java File object.
	 * @param f	The file we want to read in.
	 */
	protected BaseXmlParser(File f) {
		file = f;
		
	}
	/** @return An input stream from our passed in file object. */
	protected InputStream getInputStream() throws Exception {
		// This opens a new stream on every call and throws FileNotFoundException if the file is
		// missing or cannot be opened.
		return new FileInputStream(file);
	}
	
}
