/*
 * Fills a TVastVO from a VAST document as the SAX events of TBaseParser arrive. Attributes are
 * read when a tracked element opens and text when it closes, each element matched by its index in
 * the keys array. Icon data is built in a separate TIconVO between the Icon start and end, then
 * attached to the VAST result. A new result is created at each document start and is read through
 * getfVastVo after parsing.
 */
package kr.co.raltetro.adlib.parser;

import kr.co.raltetro.adlib.dto.TIconVO;
import kr.co.raltetro.adlib.dto.TTrackingVO;
import kr.co.raltetro.adlib.dto.TVastVO;

import org.xml.sax.Attributes;

public class TVastParser extends TBaseParser {
	/**
	 * Handlers refer to these names by index, such as keys[13] for Tracking and keys[18] for
	 * MediaFile, so inserting or reordering entries changes which element each branch handles.
	 */
	private static String[] keys = new String[] {"VAST", "Ad", "InLine", "AdSystem", "AdTitle", "Impression", "Error", "Creatives", "Creative", "Linear", "Duration", "TrackingEvents", "TrackingEvent", "Tracking", "VideoClicks", "ClickThrough", "ClickTracking", "MediaFiles", "MediaFile", "Icon", "StaticResource", "IconClickThrough", "IconClickTracking"};

	private TVastVO fVastVo;
	/**
	 * Set when an Icon opens and reset to null when it closes.
	 */
	private TIconVO fIconVo;
	
	public TVastParser() { super(keys); }
	
	public TVastVO getfVastVo() { return fVastVo; }
	
	@Override
	protected void manageStartDocument() {
		fVastVo = new TVastVO();
	}
	
	@Override
	protected void manageElementAtStartElement(String uri, String localName, String qName, Attributes attributes) {
		// Attributes are matched by qualified name, so an attribute with a namespace prefix would
		// not match these plain names.
		for (int i = 0 ; i < attributes.getLength() ; i++) {
			if (localName.equals(keys[0]) && attributes.getQName(i).equals("version")) {
				fVastVo.setfVersion(attributes.getValue(i));
			} else if (localName.equals(keys[1]) && attributes.getQName(i).equals("id")) {
				fVastVo.setfAdId(attributes.getValue(i));
			} else if (localName.equals(keys[5]) && attributes.getQName(i).equals("id")) {
				fVastVo.setfImpressionId(attributes.getValue(i));
			} else if (localName.equals(keys[8]) && attributes.getQName(i).equals("id")) {
				fVastVo.setfCreativeId(attributes.getValue(i));
			} else if (localName.equals(keys[8]) && attributes.getQName(i).equals("sequence")) {
				fVastVo.setfCreativeSequence(attributes.getValue(i));
			} else if (localName.equals(keys[9]) && attributes.getQName(i).equals("skipoffset")) {
				fVastVo.setfLinearSkipOffset(attributes.getValue(i));
			} else if (localName.equals(keys[13]) && attributes.getQName(i).equals("event")) {
				// A tracking entry is created for each event attribute on a Tracking element; its
				// URI is filled in later, at the element's end.
				TTrackingVO aTrackingEventVo = new TTrackingVO();
				aTrackingEventVo.setfEvent(attributes.getValue(i));
				if (attributes.getLength() > 1) {
					if (attributes.getValue(i).equals("progress")) {
						// The offset counts only when it is the attribute right after event:
						// event="progress" offset="00:00:05" sets it, but the reverse order does
						// not.
						if (i + 1 < attributes.getLength() && attributes.getQName(i+1).equals("offset")) {
							aTrackingEventVo.setfOffset(attributes.getValue(i+1));
						}
					}
				}
				fVastVo.setfTrackingEvents(aTrackingEventVo);
			} else if (localName.equals(keys[15]) && attributes.getQName(i).equals("id")) {
				fVastVo.setfClickThroughId(attributes.getValue(i));
			} else if (localName.equals(keys[16]) && attributes.getQName(i).equals("id")) {
				fVastVo.setfClickTrackingId(attributes.getValue(i));
			} else if (localName.equals(keys[18]) && attributes.getQName(i).equals("id")) {
				fVastVo.setfMediaFileId(attributes.getValue(i));
			} else if (localName.equals(keys[18]) && attributes.getQName(i).equals("delivery")) {
				fVastVo.setfMediaFileDelivery(attributes.getValue(i));
			} else if (localName.equals(keys[18]) && attributes.getQName(i).equals("type")) {
				fVastVo.setfMediaFileType(attributes.getValue(i));
			} else if (localName.equals(keys[18]) && attributes.getQName(i).equals("width")) {
				fVastVo.setfMediaFileWidth(attributes.getValue(i));
			} else if (localName.equals(keys[18]) && attributes.getQName(i).equals("height")) {
				fVastVo.setfMediaFileHeight(attributes.getValue(i));
			}
		}
		/*** Icon ***/
		if(localName.equals(keys[19])) {
			// Reuses an icon that is still open, otherwise starts a new one.
			if(fIconVo == null)
				fIconVo = new TIconVO();
			
			for(int i = 0; i < attributes.getLength(); i++) {
				if(attributes.getQName(i).equals("program")) {
					fIconVo.setfProgram(attributes.getValue(i));
				} else if(attributes.getQName(i).equals("offset")) {
					fIconVo.setfOffset(attributes.getValue(i));
				} else if(attributes.getQName(i).equals("xPosition")) {
					// Keyword positions such as left or right are not numeric and leave the
					// field unset.
					try {
						fIconVo.setfXPos(Integer.parseInt(attributes.getValue(i)));
					} catch (NumberFormatException e) {
					}
				} else if(attributes.getQName(i).equals("yPosition")) {
					try {
						fIconVo.setfYPos(Integer.parseInt(attributes.getValue(i)));
					} catch (NumberFormatException e) {
					}
				} else if(attributes.getQName(i).equals("width")) {
					// Width and height are parsed as integers directly.
					fIconVo.setfW(Integer.parseInt(attributes.getValue(i)));
				} else if(attributes.getQName(i).equals("height")) {
					fIconVo.setfH(Integer.parseInt(attributes.getValue(i)));
				} else if(attributes.getQName(i).equals("duration")) {
					fIconVo.setfDuration(attributes.getValue(i));
				}
			}
		}
	}

	@Override
	protected void manageElementAtEndElement(String uri, String localName, String qName) {
		// Elements with empty text leave their fields unchanged; only the Icon close below runs
		// regardless.
		if(strBuilder.length() > 0) {

			if (localName.equals(keys[3])) {
				fVastVo.setfAdSystem(strBuilder.toString());
			} else if (localName.equals(keys[4])) {
				fVastVo.setfAdTitle(strBuilder.toString());
			} else if (localName.equals(keys[5])) {
				// Impression and MediaFile also take attributes at their start, so one element
				// feeds both the id and the URI fields.
				fVastVo.setfImpressionUri(strBuilder.toString());
			} else if (localName.equals(keys[6])) {
				fVastVo.setfErrorUri(strBuilder.toString());
			} else if (localName.equals(keys[10])) {
				fVastVo.setfDuration(strBuilder.toString());
			} else if (localName.equals(keys[15])) {
				fVastVo.setfClickThroughUri(strBuilder.toString());
			} else if (localName.equals(keys[16])) {
				fVastVo.setfClickTrackingUri(strBuilder.toString());
			} else if (localName.equals(keys[18])) {
				fVastVo.setfMediaFileUri(strBuilder.toString());
			} else if (localName.equals(keys[13])) {
				// Every entry whose URI is still empty gets this text; since entries are created
				// at each Tracking start, normally only the newest one is empty, e.g. the second
				// of two Tracking elements receives the second URI.
				for (int i = 0 ; i < fVastVo.getfTrackingEvents().size() ; i++) {
					if (((TTrackingVO) fVastVo.getfTrackingEvents().get(i)).getfUri().length() < 1) {
						((TTrackingVO) fVastVo.getfTrackingEvents().get(i)).setfUri(strBuilder.toString());
					}
				}
			}
			/*** Icon ***/
			if (fIconVo != null && localName.equals(keys[20])) {
				fIconVo.setfResource(strBuilder.toString());
			} else if (localName.equals(keys[21])) {
				fIconVo.setfClickThrough(strBuilder.toString());
			} else if (localName.equals(keys[22])) {
				fIconVo.setfClickTracking(strBuilder.toString());
			}
		}
		// The finished icon is handed to the result and the holder is cleared, so the next Icon
		// starts a new object.
		if (localName.equals(keys[19])) {
			fVastVo.setfIconInfo(fIconVo);
			fIconVo = null;
		}
	}
}
