package org.lanrizo.naughtydice.xml;

import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.lanrizo.naughtydice.util.GameSet;

/**
 * SAX-based parser.  REQUIRES "file" to be supplied in
 * constructor as the SAX parser itself does not handle
 * Android Uri objects.  The contents of file will be
 * opened using a FileInputStream.
 */
public class SaxXmlParser extends BaseXmlParser {

	/**
	 * Requires a file.
	 * @param f The file we wish to parse.
	 */
	public SaxXmlParser(File f) {
		super(f);
	}
	/**
	 * This parses the xml file.
	 */
	@Override
	public List<GameSet> parse() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Turning off external entities keeps the parse limited to the backup file itself,
			// without loading other files or URLs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// The parser doesn't support these features; keep its defaults.
		}
		try {
			SAXParser parser = factory.newSAXParser();
			NDXmlHandler handler = new NDXmlHandler();
			parser.parse(getInputStream(), handler);
			return handler.getGameSets();
		}catch (Exception e) {
			// Every parse failure, including malformed XML, is rethrown as an unchecked
			// RuntimeException that wraps the cause, so DiceManager.restore throws instead of
			// returning false.
			throw new RuntimeException(e);
		}
	}

}
