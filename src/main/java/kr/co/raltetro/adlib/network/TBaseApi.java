package kr.co.raltetro.adlib.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kr.co.raltetro.adlib.listener.IApiEventListener;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TBaseApi {
	protected Retrofit 			fRetrofit;
	protected IApiService 		fApi;
	protected IApiEventListener fListener;


	/**
	 * Leaves fRetrofit, fApi and fListener null.
	 */
	public TBaseApi() {}
	public TBaseApi(String aServerAddr, IApiEventListener aListener) {
		// Lenient Gson accepts slightly malformed JSON instead of throwing.
		Gson aGson = new GsonBuilder().setLenient().create();
		fRetrofit = new Retrofit.Builder()
				.baseUrl(aServerAddr)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create(aGson))
				// the listeners touch views: answers come on the main thread (Retrofit does this by itself only on Dalvik)
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.build();
		fApi = fRetrofit.create(IApiService.class);
		fListener = aListener;
	}
}
