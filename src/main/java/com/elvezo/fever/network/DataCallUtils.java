/*
 * Sends two kinds of records to the fever API as multipart form posts and reports the outcome
 * through listener callbacks. Each public method fills a map from part name to RequestBody, with
 * the "func" part choosing the server operation. It then enqueues the call through
 * FeverAPIService's Retrofit proxy and answers the listener from Retrofit's callback. The shared
 * AppData singleton supplies test mode, the user's identity and the date formatter.
 */
package com.elvezo.fever.network;

import android.content.Context;
import android.util.Log;

import com.elvezo.fever.data.AppData;
import com.elvezo.fever.data.DataItem;
import com.elvezo.fever.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataCallUtils {
    private static final String TAG = "DataCallUtils";

    /**
     * Captured from AppData.shared() at construction and used here only for its format_day
     * formatter; other reads call AppData.shared() directly.
     */
    AppData m_appData = null;

    public DataCallUtils() {
        m_appData = AppData.shared();
    }
    static DataCallUtils m_sharedInstance = null;
    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static DataCallUtils shared(){
        if(m_sharedInstance==null) {
            synchronized (DataCallUtils.class){
                if(m_sharedInstance == null)
                    m_sharedInstance = new DataCallUtils();
            }
        }

        return m_sharedInstance;
    }

    /**
     * The whole DataItem is serialized by Gson into the single "data_item" part. The listener gets
     * completeNetwork(null) whenever the body can be read, whatever the server put in it. It gets
     * failureNetwork on a transport failure or on any exception while reading.
     */
    public void SendDataItemForBLE(DataItem _dataItem, DataCallUtilsListener listener) {
        Gson gson = new Gson();

        Map<String, RequestBody> map = new HashMap<String, RequestBody>();
        map.put("func", Utils.toRequestBody("insert_data_for_ble"));
        map.put("is_test_db", Utils.toRequestBody(String.valueOf(false)));
        map.put("app_code", Utils.toRequestBody(String.valueOf(100)));
        // Test mode becomes "1" and normal mode "0"; this differs from "is_test_db", which is the
        // text "false".
        if(AppData.shared().getTestMode() == true)
            map.put("is_test", Utils.toRequestBody(String.valueOf(1)));
        else
            map.put("is_test", Utils.toRequestBody(String.valueOf(0)));

        map.put("data_item", Utils.toRequestBody(gson.toJson(_dataItem)));

        Call<ResponseBody> callSubmit = FeverAPIService.getInstance().getSimpleApi().postInsert(map);
        callSubmit.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try{
                            // For an HTTP error status Retrofit leaves body() null, so the
                            // exception from this line lands in the catch and reports failure.
                            String sResult = response.body().string();

                            Log.d(TAG, sResult);
                            listener.completeNetwork(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.failureNetwork();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        listener.failureNetwork();
                    }
                });
    }

    /**
     * Sends the user's identity and the BLE address with the connection time. It passes the
     * server's integer result_code to the listener as text, so {"result_code":1} becomes "1".
     */
    public void RequestInsertBleLog(Context context, String ble_addr, StringReturnDataCallUtilsListener listener) {
        Map<String, RequestBody> map = new HashMap<String, RequestBody>();
        map.put("func", Utils.toRequestBody("insert_ble_log"));
        map.put("is_test_db", Utils.toRequestBody(String.valueOf(false)));
        map.put("user_sn", Utils.toRequestBody(String.valueOf(AppData.shared().getUserSn())));
        map.put("user_id", Utils.toRequestBody(AppData.shared().getUserId()));
        map.put("email", Utils.toRequestBody(AppData.shared().getEmail()));
        map.put("ble_addr", Utils.toRequestBody(ble_addr));
        map.put("os", Utils.toRequestBody("aos"));
        // Dots are stripped from the version name, so "1.2.3" is sent as "123".
        map.put("app_version", Utils.toRequestBody(Utils.getVersionName(context).replace(".","")));
        map.put("connect_date", Utils.toRequestBody( m_appData.format_day.format(new Date())));

        Call<ResponseBody> callSubmit = FeverAPIService.getInstance().getSimpleApi().postInsert(map);
        callSubmit.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String sResult = response.body().string();

                            Log.d(TAG, sResult);
                            // An empty body, or one without an integer result_code, calls neither
                            // listener method; only a transport failure reaches failureNetwork.
                            if (!sResult.isEmpty()) {
                                JSONObject object = new JSONObject(sResult);
                                int result_code = object.getInt("result_code");
                                listener.completeNetwork(String.valueOf(result_code));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        listener.failureNetwork();
                    }
                });
    }

    public interface DataCallUtilsListener {
        /**
         * Shown callers pass only null here.
         */
        public void completeNetwork(ArrayList list);
        public void failureNetwork();
    }

    public interface StringReturnDataCallUtilsListener {
        /**
         * Receives the server's result_code as a decimal string.
         */
        public void completeNetwork(String result);
        public void failureNetwork();
    }
}
