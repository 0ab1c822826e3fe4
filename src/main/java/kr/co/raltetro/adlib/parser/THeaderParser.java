/*
 * Sets up a header parser that tracks result_code and result_msg, plus any extra keys, and places
 * an empty THeaderVO under HEADER in dataMap at each document start; its element hooks do nothing.
 */
package kr.co.raltetro.adlib.parser;

import kr.co.raltetro.adlib.dto.THeaderVO;
import kr.co.raltetro.adlib.util.TFunc;

import org.xml.sax.Attributes;

public class THeaderParser extends TBaseParser {
	public static final String HEADER = "HEADER";
	
	private static final String RESULT_CODE = "result_code";
	private static final String RESULT_MSG = "result_msg";

	private static final String[] keys = new String[]{
		RESULT_CODE, 
		RESULT_MSG
	};
	
	private THeaderVO	fheaderVO;
	
	public THeaderParser() {
		super(keys);
	}
	
	public THeaderParser(String[] aKeys) {
		// The base receives the TFunc.stringJoin result over the caller's keys and the two header
		// keys.
		super(TFunc.stringJoin(aKeys, keys));
	}

	@Override
	protected void manageStartDocument() {
		fheaderVO = new THeaderVO();
		dataMap.put(HEADER, fheaderVO);
	}

	@Override
	protected void manageElementAtStartElement(String uri, String localName, String qName, Attributes attributes) { }

	@Override
	protected void manageElementAtEndElement(String uri, String localName, String qName) { }

}
