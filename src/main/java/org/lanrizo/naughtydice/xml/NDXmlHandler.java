/*
 * Builds GameSet objects from SAX events: startElement opens a set or a die, characters gathers
 * text, and endElement files that text as a side of the open die or as an adventure of the open
 * set. A set joins the list only when its closing tag arrives, so a file cut off inside a set
 * leaves that set out. The fields carry the open set, the open die and the text between calls, so
 * one instance serves one parse.
 */
package org.lanrizo.naughtydice.xml;

import java.util.List;
import java.util.Vector;

import org.lanrizo.naughtydice.util.Die;
import org.lanrizo.naughtydice.util.GameSet;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the backup file that DiceManager.backup writes. Each GameSet element becomes
 * one GameSet, in file order. The parser is not namespace aware, so elements come by qName.
 */
public class NDXmlHandler extends DefaultHandler {

	private Vector<GameSet> vctGameSets = new Vector<GameSet>();
	private GameSet currentSet;
	private Die currentDie;
	private StringBuilder text = new StringBuilder();

	/** @return The game sets read so far, in file order. */
	public List<GameSet> getGameSets() {
		return vctGameSets;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here keeps the whitespace between tags out of the first text inside the new
		// element.
		text.setLength(0);
		if (qName.equals(BaseXmlParser.GAMESET)) {
			// A missing or non-numeric uid makes parseInt throw, which ends the parse.
			currentSet = new GameSet(Integer.parseInt(attributes.getValue(BaseXmlParser.GAMESET_UID)));
		} else if (qName.equals(BaseXmlParser.DIE) && (currentSet != null)) {
			// The die is named as DiceManager.getGameSet names it.
			int type = getDieType(attributes.getValue(BaseXmlParser.DIE_TYPE));
			if (type == BaseXmlParser.DIE_ACTION) {
				currentDie = new Die("Action Die");
				currentSet.setActionDie(currentDie);
			} else if (type == BaseXmlParser.DIE_SUBJECT) {
				currentDie = new Die("Subject Die");
				currentSet.setSubjectDie(currentDie);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A text may arrive in several pieces.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals(BaseXmlParser.SIDE) && (currentDie != null)) {
			currentDie.addSide(text.toString());
		} else if (qName.equals(BaseXmlParser.ADVENTURE) && (currentSet != null)) {
			currentSet.addBedroomAdventure(text.toString());
		} else if (qName.equals(BaseXmlParser.DIE)) {
			// Clearing the die after its end tag keeps later Side elements from landing on it.
			currentDie = null;
		} else if (qName.equals(BaseXmlParser.GAMESET) && (currentSet != null)) {
			vctGameSets.add(currentSet);
			currentSet = null;
		}
		text.setLength(0);
	}

	private static int getDieType(String type) {
		if ("action".equals(type)) {
			return BaseXmlParser.DIE_ACTION;
		} else if ("subject".equals(type)) {
			return BaseXmlParser.DIE_SUBJECT;
		}
		return 0;
	}
}
