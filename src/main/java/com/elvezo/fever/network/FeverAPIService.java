/*
 * Holds one lazily built Retrofit client and exposes the API's single multipart POST endpoint.
 * getInstance returns the process-wide instance. getSimpleApi builds Retrofit once, with the base
 * URL taken from the "fever.api.url" system property or else URL_APP_API, and a Gson converter.
 */
package com.elvezo.fever.network;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public class FeverAPIService {
    public  static final String URL_APP_API = "https://health-app.example/api/";
    public static FeverAPIService m_sharedInstance;
    Retrofit retrofit = null;

    public FeverAPIService() {
    }

    public static FeverAPIService getInstance() {
        // The lock is taken on every call, so creation and the null check happen as one step.
        synchronized (FeverAPIService.class) {
            if (m_sharedInstance == null) {
                m_sharedInstance = new FeverAPIService();
            }
        }
        return m_sharedInstance;
    }

    public interface GetAPIInterface {
        @Multipart
        @POST("FeverCoachAPI.php")
        Call<ResponseBody> postInsert(@PartMap Map<String, RequestBody> map);
    }

    /**
     * The system property is read only when the client is first built, so later changes have no
     * effect. Retrofit's builder rejects a base URL that does not end in "/". Each call creates a
     * new proxy over the same client.
     */
    public GetAPIInterface getSimpleApi() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("fever.api.url", URL_APP_API))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit.create(GetAPIInterface.class);
    }
}
