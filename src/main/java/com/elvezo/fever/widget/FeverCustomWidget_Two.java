/*
 * Runs a home-screen widget that signs in with the stored credentials, loads one baby's recent
 * records and shows that baby's latest temperature, next-check reminder, fever-reducer totals
 * against weight-based maxima, and latest diagnosis. Work is a chain of asynchronous calls on one
 * instance: onUpdate saves the manager and widget ids and calls Login, whose response fills
 * arrBaby, picks curBaby and calls RequestGetDataList, whose response fills lastFever,
 * reducer_list and arrMemo and then calls updateView. Taps are broadcast back to this provider,
 * where onReceive either opens the app's activity or stores a left or right step in mBabyNum and
 * reruns onUpdate. The chosen baby index is kept between updates in app data under
 * "SelectBabyWidgetTwo".
 */
package com.elvezo.fever.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elvezo.fever.R;
import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.elvezo.fever.data.BabyItem;
import com.elvezo.fever.data.DataItem;
import com.elvezo.fever.network.FeverAPIService;
import com.elvezo.fever.util.Utils;
import com.fenbedor.Util.HUtil;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeverCustomWidget_Two extends AppWidgetProvider {
    private static final String TAG = "FeverCustomWidget_Two";

    /**
     * Custom actions for the widget's tap targets; updateView sends each as an explicit broadcast
     * to this class, and onReceive matches the action string.
     */
    private static final String ACTION_CALL_ACTIVITY = "com.elvezo.fever.widget.ACTION_CALL_ACTIVITY_2";
    private static final String ACTION_CALL_BABY = "com.elvezo.fever.widget.ACTION_CALL_BABY_2";
    private static final String ACTION_CALL_FEVER = "com.elvezo.fever.widget.ACTION_CALL_FEVER_2";
    private static final String ACTION_CALL_REDUCER = "com.elvezo.fever.widget.ACTION_CALL_REDUCER_2";
    private static final String ACTION_CALL_DIAGNOSIS = "com.elvezo.fever.widget.ACTION_CALL_DIAGNOSIS_2";
    private static final String ACTION_LEFT = "com.elvezo.fever.widget.ACTION_LEFT_2";
    private static final String ACTION_RIGHT = "com.elvezo.fever.widget.ACTION_RIGHT_2";
    /**
     * Index into arrBaby of the baby on display. Login loads it from saved app data, applies the
     * step and clamps it before any view is built.
     */
    private int curBaby = 0;
    /**
     * Pending navigation step: -1 for left, 1 for right, 0 for none. onReceive sets it just before
     * calling onUpdate on the same instance, and Login reads it once the baby list arrives.
     */
    private int mBabyNum = 0;
    /**
     * Set only in onUpdate and read by updateView, which runs later inside a network callback, so
     * onUpdate must run first on this instance.
     */
    int[] mAppWidgetIds;
    AppWidgetManager mAppWidgetManager;

    /**
     * The type 1 record with the latest date in the last response, or null when there was none.
     */
    private DataItem lastFever;
    private ArrayList<BabyItem> arrBaby = new ArrayList<>();
    ArrayList<DataItem> arrFever = new ArrayList<>();
    ArrayList<DataItem> arrMemo = new ArrayList<>();
    /**
     * Type 2 records whose data_1 is "0"; the reducer filters below read from this list.
     */
    ArrayList<DataItem> reducer_list = new ArrayList<>();

    /**
     * Parsing with this pattern reads only the leading "yyyy-MM-dd HH:mm" part of a string, so a
     * date that has seconds parses with the seconds dropped.
     */
    SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * AM/PM marker followed by a 12-hour time, in the default locale; used only for the next-check
     * reminder.
     */
    SimpleDateFormat format_time = new SimpleDateFormat("a hh:mm");
    SimpleDateFormat format_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Scratch calendar that each filter method replaces with a new instance before use.
     */
    GregorianCalendar m_calendar;

    @Override
    public void onEnabled(Context context) {
        // Logs the first placement; any exception from the base call is printed and ignored.
        Log.i(TAG, "============================ onEnabled 2 ==========================");
        try {
            super.onEnabled(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh RemoteViews for every saved widget id from the current fields and pushes it.
     * It relies on mAppWidgetIds and mAppWidgetManager from onUpdate and on the record fields
     * filled by RequestGetDataList.
     */
    public void updateView(Context context) {
        for (int appWidgetId : mAppWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fever_widget_02_layout);
            // With no babies loaded, only the click handlers below are set, and the text views
            // keep the layout's defaults.
            if (arrBaby.size() > 0) {
                views.setViewVisibility(R.id.btn_left, View.VISIBLE);
                views.setViewVisibility(R.id.btn_right, View.VISIBLE);
                // Arrows are hidden at the ends of the list; with one baby, both are hidden.
                if (curBaby == 0) {
                    views.setViewVisibility(R.id.btn_left, View.INVISIBLE);
                }

                if (curBaby == arrBaby.size() - 1) {
                    views.setViewVisibility(R.id.btn_right, View.INVISIBLE);
                }

                views.setTextViewText(R.id.txt_name, arrBaby.get(curBaby).getBaby_name());
                // A non-empty URL is loaded asynchronously by Picasso into this widget id's image
                // view; an empty URL shows the default profile drawable.
                if (arrBaby.get(curBaby).getUrl_baby_photo().length() > 0) {
                    Picasso.get().load(arrBaby.get(curBaby).getUrl_baby_photo()).into(views, R.id.img_baby_face, new int[]{appWidgetId});
                } else {
                    views.setImageViewResource(R.id.img_baby_face, R.drawable.profile_photo_byellow_b);
                }
                if (lastFever != null) {
                    try {

                        views.setTextViewText(R.id.txt_fever, lastFever.getData_1());
                        // Time of the last reading, used as the base for the next-measure message.
                        Date tem = format_date.parse(lastFever.getDate());

                        boolean isReminder = false;
                        String reminderText = "";
                        // A reducer taken today overrides the sensing-gap message. The first
                        // record returned plus two hours is the next check; for example, a dose at
                        // 14:30 gives 16:30, shown while the current time is not yet past it.
                        if (get24HourReducerList().size() > 0) {
                            Date tempReducer = format_date.parse(get24HourReducerList().get(0).getDate());
                            // Date adds the hours leniently, so a dose after 22:00 rolls the check
                            // time into the next day.
                            tempReducer.setHours(tempReducer.getHours() + 2);
                            if (tempReducer.compareTo(new Date()) >= 0) {
                                isReminder = true;
                                reminderText = context.getString(R.string.next_check) + format_time.format(tempReducer);
                            }
                        }

                        // Cases 1, 2, 3 and 6 pass 240, 120, 60 and 30 minutes to Utils. The other
                        // listed codes show fixed messages, and any unlisted code leaves the
                        // reminder empty.
                        if (!isReminder) {
                            switch (arrBaby.get(curBaby).getSensing_gaps()) {
                                case 0: // 안함 (정상 체온)
                                    reminderText = context.getString(R.string.normality_fever);
                                    break;
                                case 1: // 4시간
                                    reminderText = Utils.setNextMeasureMsgForWidget(context, tem, (60 * 4));
                                    break;
                                case 2: // 2시간
                                    reminderText = Utils.setNextMeasureMsgForWidget(context, tem, (60 * 2));
                                    break;
                                case 3: // 1시간
                                    reminderText = Utils.setNextMeasureMsgForWidget(context, tem, 60);
                                    break;
                                case 4: // 즉시
                                    reminderText = context.getString(R.string.emergency_fever);
                                    break;
                                case 5: // 재확인
                                    reminderText = context.getString(R.string.recheck_fever);
                                    break;
                                case 6: // 30분
                                    reminderText = Utils.setNextMeasureMsgForWidget(context, tem, 30);
                                    break;
                            }
                        }
                        views.setTextViewText(R.id.txt_sensing_gap, reminderText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No temperature record in the loaded window.
                    views.setTextViewText(R.id.txt_fever, "0");
                    views.setTextViewText(R.id.txt_sensing_gap, context.getString(R.string.input_fever));
                }


                // Two weight-based maximum amounts from Utils, one for each reducer type, compared
                // below with the amounts taken today.
                float reducer_max_a = Utils.getMaxReducer_A(arrBaby.get(curBaby).getBaby_weight());
                float reducer_max_b = Utils.getMaxReducer_I(arrBaby.get(curBaby).getBaby_weight());
                ArrayList<DataItem> reducer_list_temp = get24HourReducerList();
                float reducer_data_a = 0;
                float reducer_data_b = 0;

                // Records with data_4 equal to "1" count toward the first total and all others
                // toward the second; data_2 is the amount. A non-numeric amount throws, ends this
                // update and is caught in RequestGetDataList's callback.
                for (int i = 0; i < reducer_list_temp.size(); i++) {
                    if (reducer_list_temp.get(i).getData_4().equals(String.valueOf(1))) {
                        reducer_data_a += Float.parseFloat(reducer_list_temp.get(i).getData_2());
                    } else {
                        reducer_data_b += Float.parseFloat(reducer_list_temp.get(i).getData_2());
                    }
                }

                // Under the maximum, the amount taken is shown; over it, the excess is shown. For
                // example, max 10.0 and taken 12.5 gives "2.5" plus the excess label, while taken
                // 6 gives "6.0"; both show "/10.0cc".
                float result_temp = reducer_max_a - reducer_data_a;
                if (result_temp >= 0) {
                    // String.format uses the default locale, so the decimal separator can differ
                    // from the one in the max text, which comes from float concatenation.
                    views.setTextViewText(R.id.txt_reducer_cur_01, String.format("%.1f", reducer_data_a));
                    views.setTextViewText(R.id.txt_reducer_max_01, "/" + reducer_max_a + "cc");
                } else {
                    views.setTextViewText(R.id.txt_reducer_cur_01, String.format("%.1f", Math.abs(result_temp)) + " " + context.getString(R.string.excess));
                    views.setTextViewText(R.id.txt_reducer_max_01, "/" + reducer_max_a + "cc");
                }


                result_temp = reducer_max_b - reducer_data_b;
                if (result_temp >= 0) {
                    views.setTextViewText(R.id.txt_reducer_cur_02, String.format("%.1f", reducer_data_b));
                    views.setTextViewText(R.id.txt_reducer_max_02, "/" + reducer_max_b + "cc");
                } else {
                    views.setTextViewText(R.id.txt_reducer_cur_02, String.format("%.1f", Math.abs(result_temp)) + " " + context.getString(R.string.excess));
                    views.setTextViewText(R.id.txt_reducer_max_02, "/" + reducer_max_b + "cc");
                }

                // Looks back 168 hours, or seven days. An _id of 0 is read as no diagnosis found.
                DataItem diagnosis = getLastDiagnosis(24 * 7);
                if (diagnosis.get_id() != 0) {
                    // Each array entry holds a label and a code joined by "_". The code in data[1]
                    // is matched against the record's data_2, and a later match overwrites an
                    // earlier one. With no match, the text view keeps its layout value.
                    String[] arrDiagnosis = context.getResources().getStringArray(R.array.arrDiagnosisText);
                    for (String temp : arrDiagnosis) {
                        String[] data = temp.split("_");
                        if (data[1].equals(diagnosis.getData_2())) {
                            views.setTextViewText(R.id.txt_diagnosis, context.getString(R.string.diagnosis_is) + " " + data[0]);
                        }
                    }

                } else {
                    views.setTextViewText(R.id.txt_diagnosis, context.getString(R.string.input_diagnosis));
                }
            }


//                ------ 액티비티 호출------
            Intent launchActivityIntent = new Intent(context, FeverCustomWidget_Two.class);
            // Every tap target is an explicit broadcast back to this provider, carrying the widget
            // id.
            launchActivityIntent.setAction(ACTION_CALL_ACTIVITY);
            launchActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent launchFeverActivityIntent = new Intent(context, FeverCustomWidget_Two.class);
            launchFeverActivityIntent.setAction(ACTION_CALL_FEVER);
            launchFeverActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent launchReducerActivityIntent = new Intent(context, FeverCustomWidget_Two.class);
            launchReducerActivityIntent.setAction(ACTION_CALL_REDUCER);
            launchReducerActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent launchDiagnosisActivityIntent = new Intent(context, FeverCustomWidget_Two.class);
            launchDiagnosisActivityIntent.setAction(ACTION_CALL_DIAGNOSIS);
            launchDiagnosisActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent launchLeftBabyActivityIntent = new Intent(context, FeverCustomWidget_Two.class);
            launchLeftBabyActivityIntent.setAction(ACTION_LEFT);
            launchLeftBabyActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent launchRightBabyActivityIntent = new Intent(context, FeverCustomWidget_Two.class);
            launchRightBabyActivityIntent.setAction(ACTION_RIGHT);
            launchRightBabyActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            int intentFlag = 0;
            // FLAG_IMMUTABLE exists only from API 23; older versions use no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intentFlag = PendingIntent.FLAG_IMMUTABLE;
            }
            // All six use request code 0 but have different actions, so each gets its own
            // PendingIntent. Extras are not part of that match, so for a second widget id the
            // existing PendingIntent for an action is returned and keeps its first extras.
            PendingIntent launchActivityPendingIntent = PendingIntent.getBroadcast(context, 0, launchActivityIntent, intentFlag);
            PendingIntent launchFeverActivityPendingIntent = PendingIntent.getBroadcast(context, 0, launchFeverActivityIntent, intentFlag);
            PendingIntent launchReducerActivityPendingIntent = PendingIntent.getBroadcast(context, 0, launchReducerActivityIntent, intentFlag);
            PendingIntent launchDiagnosisActivityPendingIntent = PendingIntent.getBroadcast(context, 0, launchDiagnosisActivityIntent, intentFlag);
            PendingIntent launchLeftActivityPendingIntent = PendingIntent.getBroadcast(context, 0, launchLeftBabyActivityIntent, intentFlag);
            PendingIntent launchRightActivityPendingIntent = PendingIntent.getBroadcast(context, 0, launchRightBabyActivityIntent, intentFlag);


            // The temperature button opens the app with no target screen, and the temperature text
            // opens the fever screen.
            views.setOnClickPendingIntent(R.id.btn_fever, launchActivityPendingIntent);
            views.setOnClickPendingIntent(R.id.txt_fever, launchFeverActivityPendingIntent);
            views.setOnClickPendingIntent(R.id.btn_reducer, launchReducerActivityPendingIntent);
            views.setOnClickPendingIntent(R.id.txt_diagnosis, launchDiagnosisActivityPendingIntent);
            views.setOnClickPendingIntent(R.id.btn_left, launchLeftActivityPendingIntent);
            views.setOnClickPendingIntent(R.id.btn_right, launchRightActivityPendingIntent);
            // Replaces the widget's whole view with this one.
            mAppWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        mAppWidgetManager = appWidgetManager;
        mAppWidgetIds = appWidgetIds;

        AppData.shared().SetContext(context);
        Login(context, AppData.shared().getUserId(), AppData.shared().getPass());
    }

    /**
     * Pushes a bare layout to every given id, resetting the widget to its layout defaults.
     */
    public void initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fever_widget_02_layout);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
        // or onDisabled before the branches below run.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        Log.d(TAG, "onReceive() action = " + action);

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            // 위젯이 최초로 컨텐츠에 추가될 때 호출
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The reset is pushed after the base onUpdate has only queued its login request, so
            // the blank layout reaches the widgets before the loaded data does.
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            initUI(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, this.getClass())));
            // A system update carries the ids, and super.onReceive has already run onUpdate for them.
            if (!intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
                onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, this.getClass())));

        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Removing a widget resets the saved selection to the first baby.
            HUtil.SaveAppData(context, "SelectBabyWidgetTwo", 0);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            // 위젯이 컨텐츠에서 모두 삭제되었을 때 호출

        } else if (ACTION_CALL_ACTIVITY.equals(action)) {
            // Code 0 opens the app without extras; 1, 3 and 4 request the fever, reducer and
            // diagnosis screens.
            callActivity(context, 0);
        } else if (ACTION_CALL_FEVER.equals(action)) {
            callActivity(context, 1);
        } else if (ACTION_CALL_REDUCER.equals(action)) {
            callActivity(context, 3);
        } else if (ACTION_CALL_DIAGNOSIS.equals(action)) {
            callActivity(context, 4);
        } else if (ACTION_LEFT.equals(action)) {
            // The step is stored on this instance, and the onUpdate below carries it into Login.
            mBabyNum = -1;
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, this.getClass())));
        } else if (ACTION_RIGHT.equals(action)) {
            mBabyNum = 1;
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, this.getClass())));
        }
    }

    /**
     * Starts UnityPlayerActivity from the receiver. NEW_TASK is needed when starting from a
     * non-activity context, and SINGLE_TOP with CLEAR_TOP reuses an instance already on top of the
     * stack.
     */
    private void callActivity(Context context, int callCode) {
        Log.d(TAG, "callActivity()");
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (callCode != 0) {
            intent.putExtra("call_widget", callCode);
            // Passes the saved baby index so the screen can open on the baby the widget shows.
            intent.putExtra("SelectBabyWidget", HUtil.LoadAppDataInteger(context, "SelectBabyWidgetTwo", 0));
        }
        context.startActivity(intent);

    }

    public void Login(Context context, String id, String pw) {

        // Cleared before the request, so the list is empty until a successful response refills it.
        arrBaby.clear();


        Map<String, RequestBody> params = new HashMap<>();
        params.put("func", Utils.toRequestBody("login"));
        params.put("is_test_db", Utils.toRequestBody(String.valueOf(AppData.shared().getTestMode())));
        params.put("user_id", Utils.toRequestBody(id));
        params.put("pass", Utils.toRequestBody(pw));
        params.put("app_code", Utils.toRequestBody(String.valueOf(100)));

        FeverAPIService.getInstance().getSimpleApi().postInsert(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // A response with no body throws here, and the exception is caught below,
                    // leaving the widget unchanged.
                    String tempStr = response.body().string();
                    if (!tempStr.isEmpty()) {

                        JSONObject json = new JSONObject(tempStr);
                        int result_code = json.getInt("result_code");

                        // Any nonzero result code ends the chain without a data request or a view
                        // update.
                        if (result_code == 0) {
                            JSONObject data = new JSONObject(json.getString("data"));
                            // Parsed only as a check: a missing or malformed user object throws
                            // and stops the chain.
                            new JSONObject(data.getString("user"));

                            // With zero babies there is no data request and no view update.
                            if (data.getInt("baby_cnt") > 0) {
                                JSONArray babyArray = new JSONArray(data.getString("baby_list"));

                                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");

                                for (int i = 0; i < babyArray.length(); i++) {
                                    BabyItem baby = new BabyItem();

                                    baby.setBaby_id(babyArray.getJSONObject(i).getInt("_id"));
                                    baby.setBaby_name(babyArray.getJSONObject(i).getString("name"));
                                    baby.setBaby_birth(babyArray.getJSONObject(i).getString("birthday"));
                                    baby.setBaby_gender(babyArray.getJSONObject(i).getInt("gender"));
                                    baby.setBaby_weight(babyArray.getJSONObject(i).getString("weight"));
                                    baby.setSensing_gaps(babyArray.getJSONObject(i).getInt("sensing_gaps"));
                                    baby.setBaby_convulsion(babyArray.getJSONObject(i).getInt("convulsion"));
                                    baby.setUrl_baby_photo(babyArray.getJSONObject(i).getString("url_baby_photo"));

                                    if (baby.getBaby_birth().length() > 0) {
                                        // Days since birth, computed only when a birthday string
                                        // is present.
                                        baby.setBorn_to_day(Utils.getBabyBirthDateCount(date_format.parse(baby.getBaby_birth()), new Date()));
                                    }
                                    arrBaby.add(baby);
                                }

                                // The step is applied to the saved index. A left step at index 0
                                // and a right step at the last index are ignored, and an index
                                // still past the end resets to 0.
                                curBaby = HUtil.LoadAppDataInteger(context, "SelectBabyWidgetTwo", 0);
                                switch (mBabyNum) {
                                    case -1:
                                        // Example with three babies: saved index 1 with a left
                                        // step gives 0, and saved 0 with a left step stays 0.
                                        if (curBaby > 0 && arrBaby.size() > 1) {
                                            curBaby--;
                                        }
                                        break;
                                    case 1:
                                        if (arrBaby.size() - 1 > curBaby) {
                                            curBaby++;
                                        }
                                        break;
                                }
                                if (arrBaby.size() <= curBaby) {
                                    curBaby = 0;
                                }

                                // Saved so the next update and callActivity use the same baby.
                                HUtil.SaveAppData(context, "SelectBabyWidgetTwo", curBaby);
                                // Only the selected baby's records are requested.
                                RequestGetDataList(context, arrBaby.get(curBaby).getBaby_id(), 1);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Requests records from local midnight two days ago onward. For example, a call at any time on
     * the 10th sends the 8th at 00:00:00. arr_list is filled in the callback.
     */
    public void RequestGetDataList(Context context, int baby_id, int app_code) {
        ArrayList<DataItem> arr_list = new ArrayList<>();
        GregorianCalendar m_cal = new GregorianCalendar();

        m_cal.setTime(new Date());
        m_cal.add(Calendar.DAY_OF_MONTH, -2);

        m_cal.set(Calendar.HOUR_OF_DAY, 0);
        m_cal.set(Calendar.MINUTE, 0);
        m_cal.set(Calendar.SECOND, 0);
        String date = format_datetime.format(m_cal.getTime());


        Map<String, RequestBody> params = new HashMap<>();
        params.put("func", Utils.toRequestBody("select_widget_data"));
        params.put("is_test_db", Utils.toRequestBody(String.valueOf(AppData.shared().getTestMode())));
        params.put("app_code", Utils.toRequestBody(String.valueOf(100)));
        params.put("baby_id", Utils.toRequestBody(String.valueOf(baby_id)));
        params.put("date", Utils.toRequestBody(date));

        FeverAPIService.getInstance().getSimpleApi().postInsert(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String tempStr = response.body().string();

                    if (!tempStr.isEmpty()) {

                        JSONObject json = new JSONObject(tempStr);
                        int result_code = json.getInt("result_code");

                        if (result_code == 0) {
                            // A null data_list leaves arr_list empty.
                            if (!json.isNull("data_list")) {
                                JSONArray dataArr = new JSONArray(json.getString("data_list"));
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject temp = dataArr.getJSONObject(i);
                                    DataItem dataItem = new DataItem();

                                    dataItem.set_id(temp.getInt("_id"));
                                    dataItem.setBaby_id(temp.getInt("baby_id"));
                                    dataItem.setType(temp.getInt("type"));

                                    dataItem.setData_1(temp.getString("data_1"));
                                    dataItem.setData_2(temp.getString("data_2"));
                                    dataItem.setData_3(temp.getString("data_3"));
                                    dataItem.setData_4(temp.getString("data_4"));
                                    dataItem.setData_5(temp.getString("data_5"));
                                    dataItem.setData_6(temp.getString("data_6"));
                                    dataItem.setMemo(temp.getString("memo"));
                                    dataItem.setDate(temp.getString("date"));
                                    arr_list.add(dataItem);
                                }
                            }

                            // The previous record fields are cleared only when records arrived. An
                            // empty list keeps the earlier values on this instance, and the view
                            // is still redrawn below.
                            if (arr_list.size() > 0) {
                                Date _temp = null;
                                lastFever = null;
                                reducer_list.clear();
                                arrMemo.clear();
                                for (int i = 0; i < arr_list.size(); i++) {
                                    switch (arr_list.get(i).getType()) {
                                        case 1:  // 체온정보.
                                            // Keeps the latest-dated temperature record. Because
                                            // equal dates also pass the check, a tie goes to the
                                            // record later in the list.
                                            if (_temp == null) {
                                                _temp = format_datetime.parse(arr_list.get(i).getDate());
                                            }
                                            if (_temp.compareTo(format_datetime.parse(arr_list.get(i).getDate())) <= 0) {
                                                _temp = format_datetime.parse(arr_list.get(i).getDate());
                                                lastFever = arr_list.get(i);
                                            }
                                            break;
                                        case 2: // 해열제
                                            // Only reducer records whose data_1 is "0" are kept.
                                            if (arr_list.get(i).getData_1().equals(String.valueOf(0))) {
                                                reducer_list.add(arr_list.get(i));
                                            }
                                            break;
                                        // Memos are kept whole; getLastDiagnosis later picks those
                                        // whose data_1 is "3". Other types are ignored.
                                        case 4: // 메모
                                            arrMemo.add(arr_list.get(i));
                                            break;
                                    }
                                }
                            }
                            // Runs for every successful result code, including when no records
                            // came back.
                            updateView(context);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Returns the records dated within the inclusive window from curTime minus the given hours up
     * to curTime. A date that fails to parse stops the loop, and the records collected so far are
     * returned.
     */
    public ArrayList<DataItem> getFeverItemForHour(ArrayList<DataItem> arr_item, Date curTime, int hour) {
        ArrayList<DataItem> result_list = new ArrayList<>();
        m_calendar = new GregorianCalendar();

        try {
            m_calendar.setTime(curTime);
            Date tDate = m_calendar.getTime();
            m_calendar.add(Calendar.HOUR_OF_DAY, -(hour));
            Date minTime = m_calendar.getTime();
            for (int i = 0; i < arr_item.size(); i++) {
                if (minTime.compareTo(format_datetime.parse(arr_item.get(i).getDate())) <= 0 && tDate.compareTo(format_datetime.parse(arr_item.get(i).getDate())) >= 0) {
                    result_list.add(arr_item.get(i));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result_list;
    }

    /**
     * Returns the reducer records dated strictly after today's local midnight, not the last 24
     * hours; for example, at 01:00 only the past hour counts. A record whose date fails to parse
     * is skipped.
     */
    public ArrayList<DataItem> get24HourReducerList() {
        ArrayList<DataItem> result_list = new ArrayList<>();

        m_calendar = new GregorianCalendar();

        m_calendar.setTime(new Date());
        m_calendar.set(Calendar.HOUR_OF_DAY, 0);
        m_calendar.set(Calendar.MINUTE, 0);
        m_calendar.set(Calendar.SECOND, 0);
        Date dayStartTime = m_calendar.getTime();

        for (int i = 0; i < reducer_list.size(); i++) {
            try {
                if (dayStartTime.compareTo(format_datetime.parse(reducer_list.get(i).getDate())) < 0) {
                    result_list.add(reducer_list.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result_list;
    }

    /**
     * Returns the reducer records dated after now minus the given hours and not later than now, so
     * future-dated records are left out. A date that fails to parse skips only that record.
     */
    public ArrayList<DataItem> getReducerListForHour(int hour) {
        ArrayList<DataItem> result_list = new ArrayList<>();

        m_calendar = new GregorianCalendar();

        m_calendar.setTime(new Date());
        Date tDate = m_calendar.getTime();
        m_calendar.add(Calendar.HOUR_OF_DAY, -hour);
        Date dayStartTime = m_calendar.getTime();

        for (int i = 0; i < reducer_list.size(); i++) {
            try {
                if (dayStartTime.compareTo(format_datetime.parse(reducer_list.get(i).getDate())) < 0 && tDate.compareTo(format_datetime.parse(reducer_list.get(i).getDate())) >= 0) {
                    result_list.add(reducer_list.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result_list;
    }

    /**
     * Returns the first memo in list order that has data_1 "3" and is dated after now minus the
     * given hours, parsed with format_date. With no match, it returns a new empty DataItem; null
     * is returned only when something outside the loop throws.
     */
    public DataItem getLastDiagnosis(int hour) {
        try {
            m_calendar = new GregorianCalendar();
            m_calendar.setTime(new Date());
            m_calendar.add(Calendar.HOUR_OF_DAY, -hour);
            Date dayStartTime = m_calendar.getTime();
            DataItem result = new DataItem();

            for (int i = 0; i < arrMemo.size(); i++) {
                try {
                    if (dayStartTime.compareTo(format_date.parse(arrMemo.get(i).getDate())) < 0 && arrMemo.get(i).getData_1().equals(String.valueOf(3))) {
                        result = arrMemo.get(i);
                        return result;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
