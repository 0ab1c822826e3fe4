/*
 * Declares the Retrofit endpoints that TBaseApi turns into a working client: an image fetch that
 * returns the raw body, JSON posts to the /rtb/ path with a request map as the body, and a VAST
 * query that returns XML as a String.
 */
package kr.co.raltetro.adlib.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IApiService {
	/**
	 * The path holds the whole file name, which is resolved against the base URL.
	 */
	@GET("{file}")
	Call<ResponseBody> getImage(@Path("file") String file);
	
	
	@Headers("Accept: application/json")
	@POST("/rtb/")
	Call<JsonObject> getBannerInfo(@Query("apikey") String key, @Body HashMap<String, Object> info);
	
	@Headers("Accept: application/json")
	@POST("/rtb/?w18VBQlx2MaLgNfX")
	Call<JsonObject> getBannerInfo(@Body HashMap<String, Object> info);
	


	@GET("vast/")
	@Headers("Accept: application/xml")
	Call<String> getVastInfo(@Query("mc") String id, @Query("ut") String ut, @Query("uip") String uip);
	
	@Headers("Accept: application/json")
	@POST("/rtb/")
	Call<JsonObject> getVastInfo(@Query("apikey") String key, @Body HashMap<String, Object> info);
}
