/*
 * Requests a VAST ad through the bid endpoint and delivers it to an XML listener, either as the
 * raw markup or after running it through a SAX parser. The adm string of the first bid in the
 * first seatbid is the VAST document. In parse mode the listener receives only a signal. The
 * parsed result stays in the shared TVastParser, which is reached through getHandler.
 */
package kr.co.raltetro.adlib.network;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.listener.IXMLApiEventListener;
import kr.co.raltetro.adlib.parser.TVastParser;
import kr.co.raltetro.adlib.util.THPTOPLog;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TVastApi extends TBaseApi{
	private IXMLApiEventListener fListener;
	/**
	 * One parser serves every call, and each parse starts a new result object, so a caller must
	 * read the result before the next parse begins.
	 */
	private TVastParser fHandler = new TVastParser();
	
	public TVastApi(String fUrl, IXMLApiEventListener aListener){
		super(fUrl, aListener);
		fListener = aListener;
	}
	
	public TVastParser getHandler() { return fHandler; }
	
    public void vastInfo(String aApiKey, HashMap<String, Object> aParamMap, boolean aOnlyXml) {
		
    	Call<JsonObject> aCall = fApi.getVastInfo(aApiKey, aParamMap);
    	
    	aCall.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (response.isSuccessful()) {
		 			JsonObject result = response.body();
		 			// Example: a null body, a reply without seatbid, or a seatbid that is not an
		 			// array all give 0.
		 			int cnts = (result == null || !result.has("seatbid") || !result.get("seatbid").isJsonArray())
		 					? 0 : result.get("seatbid").getAsJsonArray().size();
		 			// An empty or missing seatbid means no ad and is reported as NONE.
		 			if (cnts < 1) {
		 				fListener.onResponseSuccess(IConstVariables.eDataType.NONE, "");
		 			} else {
		 				String aXmlStr = result.get("seatbid").getAsJsonArray()
		 						.get(0).getAsJsonObject()
		 						.get("bid").getAsJsonArray()
		 						.get(0).getAsJsonObject()
		 						.get("adm").getAsString();

			        	try {
							InputStream aStream = new ByteArrayInputStream(aXmlStr.getBytes());
			        		// With aOnlyXml set, the markup is passed on as VAST without being
			        		// parsed.
			        		if(aOnlyXml) {
			        			fListener.onResponseSuccessToXml(IConstVariables.eDataType.VAST, aXmlStr);
			        		} else {
								SAXParserFactory saxPF = SAXParserFactory.newInstance();
								// the parser matches local names: Android's reader gives them by default, others only when asked
								saxPF.setNamespaceAware(true);
								SAXParser saxP;

								saxP = saxPF.newSAXParser();
								XMLReader xmlR = saxP.getXMLReader();

								// the ad markup comes from the network, so external entities are not resolved
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

								xmlR.setContentHandler(fHandler);
								// Parsing runs synchronously in the response callback and fills
								// fHandler's result before the listener is told.
								xmlR.parse(new InputSource(aStream));
					        	
					        	// XML with an empty string only signals completion; the data is
					        	// read through getHandler().getfVastVo().
					        	fListener.onResponseSuccessToXml(IConstVariables.eDataType.XML, "");
			        		}
						} catch (ParserConfigurationException | SAXException | IOException e) {
				        	// Parser setup and parse errors are reported with the JSON type.
				        	fListener.onResponseSuccessToExcept(IConstVariables.eDataType.JSON, e.toString());
				        	THPTOPLog.printStackTrace(e);
						}
		 			}

		 		} else {
		 			fListener.onResponseFail(IConstVariables.eDataType.JSON);
		 		}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				fListener.onFailure(IConstVariables.eDataType.JSON, t.toString());
			}
    	});
	}

}
