package org.lanrizo.naughtydice.xml;

import java.util.List;

import org.lanrizo.naughtydice.util.GameSet;

/**
 * XmlParser is implemented to do XML parsing of our backup file.
 * These only transfer data between our current store and an XML file
 * on persistent storage.
 */
public interface XmlParser {

	/**
	 * Parse the given data and access the data.
	 * 
	 * @return The list of gamesets we found.
	 */
	public List<GameSet> parse() throws Exception;
}
