/*
 * Sends image downloads and ad bid requests through the inherited Retrofit client and turns each
 * asynchronous reply into a listener call. Each request is enqueued, and its callback reports
 * success, an exception while reading, a non-2xx reply or a failed call. Images arrive as byte
 * arrays tagged IMAGE. Bid replies are reduced to the first bid's adm markup tagged HTML, or to
 * NONE when no seat bid is present.
 */
package kr.co.raltetro.adlib.network;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.listener.IApiEventListener;
import kr.co.raltetro.adlib.util.THPTOPLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TImageApi extends TBaseApi{
	private String fUrl;
	/**
	 * Holds the same listener as the inherited field.
	 */
	private IApiEventListener fListener;
	
	public TImageApi(String fUrl, IApiEventListener aListener){
		super(fUrl, aListener);
		fListener = aListener;
		this.fUrl = fUrl;
	}
	
    public void download(String file) {
		
    	Call<ResponseBody> call = fApi.getImage(file);
    	call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						// bytes() reads the whole body into memory; an I/O error while reading is
						// reported through onResponseSuccessToExcept rather than onResponseFail.
						fListener.onResponseSuccess(IConstVariables.eDataType.IMAGE, response.body().bytes());
					} catch (IOException e) {
						fListener.onResponseSuccessToExcept(IConstVariables.eDataType.IMAGE, e.toString());
						THPTOPLog.printStackTrace(e);
					}
				} else {
					// Non-2xx HTTP status.
					fListener.onResponseFail(IConstVariables.eDataType.IMAGE);
				}
			}
    	
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Reached when the call failed without a usable HTTP reply, for example on a
				// network error.
				fListener.onFailure(IConstVariables.eDataType.IMAGE, t.toString());
			}
    	});
    }
    

    
    public void bannerInfo(String apikey, HashMap<String, Object> apiInfo) {
    	Call<JsonObject> call = fApi.getBannerInfo(apikey, apiInfo);
    	
    	call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (response.isSuccessful()) {
					JsonObject result = response.body();
					int cnts;
					
		 			try {
		 				// A missing seatbid or a null body throws here and lands in the catch as a
		 				// JSON failure; {"seatbid":[]} gives size 0 and is reported as NONE with
		 				// an empty string.
		 				cnts = result.get("seatbid").getAsJsonArray().size();
		 				if (cnts < 1) {
		 					fListener.onResponseSuccess(IConstVariables.eDataType.NONE, "");
		 				} else {
		 					String html = result.get("seatbid").getAsJsonArray()
		 							.get(0).getAsJsonObject()
		 							.get("bid").getAsJsonArray()
		 							.get(0).getAsJsonObject()
		 							.get("adm").getAsString();
		 					
		 					fListener.onResponseSuccess(IConstVariables.eDataType.HTML, html);
		 				}
		 			} catch (Exception e) {
			        	fListener.onResponseFail(IConstVariables.eDataType.JSON);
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
