/*
 * Provides a SAX handler base that collects the text of a chosen set of element local names and
 * hands each opening and closing of those elements to subclass hooks. Text is buffered across
 * characters calls and cleared at each tracked start and end. A hook at endElement therefore sees
 * the text gathered since the most recent tracked start.
 */
package kr.co.raltetro.adlib.parser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class TBaseParser extends DefaultHandler {
	protected HashMap<String, Object> dataMap = new HashMap<>();
	protected StringBuilder strBuilder = new StringBuilder();
	protected HashMap<String, Boolean> booleanTag = new HashMap<>();
	protected String[] keys;
	
	public TBaseParser() { keys = new String[]{}; }
	public TBaseParser(String[] aKeys) { keys = aKeys; }

	@Override
	public void startDocument() {
		dataMap.clear();
		booleanTag.clear();
		for (String k : keys) {
			booleanTag.put(k, false);
		}

		manageStartDocument();
	}
	
	protected abstract void manageStartDocument();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Untracked elements are ignored and do not clear the buffer; e.g. in
		// <Linear><Duration>5</Duration></Linear> the Duration end hook sees "5".
		if (booleanTag.containsKey(localName)) {
			booleanTag.put(localName, true);
			strBuilder.delete(0, strBuilder.length());
			manageElementAtStartElement(uri, localName, qName, attributes);
		}
	}
	
	protected abstract void manageElementAtStartElement(String uri, String localName, String qName, Attributes attributes);
	
	@Override
	public void characters(char[] ch, int off, int len) throws SAXException {
		strBuilder.append(ch, off, len);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (booleanTag.containsKey(localName)) {
			booleanTag.put(localName, false);
			manageElementAtEndElement(uri, localName, qName);
			strBuilder.delete(0, strBuilder.length());
		}
	}
	
	protected abstract void manageElementAtEndElement(String uri, String localName, String qName);
}
