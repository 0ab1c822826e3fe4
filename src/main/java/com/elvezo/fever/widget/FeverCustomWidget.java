/*
 * Drives a home-screen app widget that shows, for one selected baby, the latest temperature, a
 * next-measurement hint, fever-reducer totals against per-weight maxima and a recent diagnosis
 * memo. A refresh runs as a chain. onUpdate stores the widget manager and ids in static fields and
 * calls Login. Login's asynchronous callback rebuilds arrBaby, settles curBaby and calls
 * RequestGetDataList, whose callback sorts records into lastFever, reducer_list and arrMemo and
 * then calls updateView. updateView only reads that state, so it must run after both responses are
 * handled. Taps come back as custom broadcasts to onReceive, which either opens
 * UnityPlayerActivity with a screen code or sets mBabyNum and restarts the chain; the chosen baby
 * index persists under the key SelectBabyWidget.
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

public class FeverCustomWidget extends AppWidgetProvider {
    private static final String TAG = "FeverCustomWidget";
    /**
     * Index into arrBaby of the baby being shown; the Login callback sets it from the stored
     * SelectBabyWidget value and keeps it within the list bounds.
     */
    private int curBaby = 0;
    /**
     * Pending navigation step set by onReceive: -1 for the left arrow, 1 for the right, 0 for a
     * plain refresh; Login applies it to the stored index.
     */
    private int mBabyNum = 0;
    /**
     * Babies from the last login response, in server order; cleared at the start of every Login.
     */
    private ArrayList<BabyItem> arrBaby = new ArrayList<BabyItem>();
    /**
     * Custom actions carried by the widget's click intents and matched in onReceive; because the
     * actions differ, their PendingIntents stay apart even with one request code.
     */
    private static final String ACTION_CALL_ACTIVITY = "com.elvezo.fever.widget.ACTION_CALL_ACTIVITY";
    private static final String ACTION_CALL_FEVER = "com.elvezo.fever.widget.ACTION_CALL_FEVER";
    private static final String ACTION_CALL_REDUCER = "com.elvezo.fever.widget.ACTION_CALL_REDUCER";
    private static final String ACTION_CALL_DIAGNOSIS = "com.elvezo.fever.widget.ACTION_CALL_DIAGNOSIS";
    private static final String ACTION_LEFT = "com.elvezo.fever.widget.ACTION_LEFT";
    private static final String ACTION_RIGHT = "com.elvezo.fever.widget.ACTION_RIGHT";
    /**
     * Counter sent as call_id with each widget launch, so every launch within the process carries
     * a new value.
     */
    private static int m_nCallActivityID = 0;
    /**
     * Newest temperature record (type 1) from the last data fetch, or null when that fetch had
     * records but none of type 1.
     */
    private DataItem lastFever;
    ArrayList<DataItem> arrFever = new ArrayList<>();
    /**
     * Memo records (type 4) from the last fetch; getLastDiagnosis searches them.
     */
    ArrayList<DataItem> arrMemo = new ArrayList<>();
    /**
     * Fever-reducer records (type 2) whose data_1 is "0"; the time-window helpers filter this
     * list.
     */
    ArrayList<DataItem> reducer_list = new ArrayList<>();
    /**
     * Parses the newest fever, reducer and memo dates; DateFormat.parse reads a leading match, so
     * a value with trailing seconds still parses, to the minute.
     */
    SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formats the next-check time as an AM/PM marker followed by 12-hour hh:mm.
     */
    SimpleDateFormat format_time = new SimpleDateFormat("a hh:mm");
    /**
     * Full timestamp format, used for the request's start date and for comparing record dates to
     * the second.
     */
    SimpleDateFormat format_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Scratch calendar reassigned by each time-window helper; it carries nothing between calls.
     */
    GregorianCalendar m_calendar;
    /**
     * Static so that updateView, reached later from a network callback, finds the manager and ids
     * that the last onUpdate received.
     */
    static AppWidgetManager mAppWidgetManager;
    static int [] mAppWidgetIds;

    @Override
    public void onEnabled(Context context) {
        Log.i(TAG, "============================ onEnabled ==========================");
        try {
            // Exceptions from the base call are printed and swallowed, so enabling never fails
            // here.
            super.onEnabled(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh RemoteViews for every id in mAppWidgetIds and pushes it through
     * mAppWidgetManager, so onUpdate must have set both static fields first. Data fields are
     * filled only when arrBaby is non-empty; the click intents are attached in every case.
     */
    public void updateView(Context context) {
        for (int appWidgetId : mAppWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fever_widget_01_layout );

            // With no babies the layout keeps its default content, and only the click handlers
            // below are set.
            if(arrBaby.size() > 0){
                // Both arrows are shown first and then hidden at the ends: with one baby both are
                // hidden, and with three babies at index 1 both stay visible.
                views.setViewVisibility(R.id.btn_left, View.VISIBLE );
                views.setViewVisibility(R.id.btn_right, View.VISIBLE );

                if(curBaby == 0){
                    views.setViewVisibility(R.id.btn_left, View.INVISIBLE );
                }

                if(curBaby == arrBaby.size()-1)
                    views.setViewVisibility(R.id.btn_right, View.INVISIBLE );

                views.setTextViewText(R.id.txt_name, arrBaby.get(curBaby).getBaby_name());

                // A blank photo URL falls back to the bundled profile drawable; otherwise Picasso
                // loads the image asynchronously and applies it to this widget id.
                if(arrBaby.get(curBaby).getUrl_baby_photo().length()>0){
                    Picasso.get().load(arrBaby.get(curBaby).getUrl_baby_photo()).into( views, R.id.img_baby_face, new int[] { appWidgetId });
                }
                else {
                    views.setImageViewResource(R.id.img_baby_face, R.drawable.profile_photo_byellow_b);
                }

                if (lastFever != null) {
                    try {
                        // The temperature text comes straight from data_1 of the newest type-1
                        // record.
                        views.setTextViewText(R.id.txt_fever, lastFever.getData_1());
                        // A date that fails to parse skips the rest of this block, so the
                        // sensing-gap label keeps the layout's default text.
                        Date date = format_date.parse(lastFever.getDate());
                        String txt_msg = "";
                        boolean isRecheck = false;
                        // The first of today's reducer records, in list order, decides the
                        // recheck. If two hours after its time is still now or later, that time is
                        // shown instead of the sensing-gap hint. Example: a reducer at 13:10 gives
                        // 15:10, so at 14:00 the widget shows next_check followed by PM 03:10, and
                        // at 15:20 it falls back to the gap rule.
                        if(get24HourReducerList().size()>0){
                            Date reducer_date= format_date.parse(get24HourReducerList().get(0).getDate());
                            reducer_date.setHours(reducer_date.getHours()+2);
                            if(reducer_date.compareTo(new Date())>=0){
                                txt_msg = context.getString(R.string.next_check)+format_time.format(reducer_date);
                                isRecheck = true;
                            }
                        }

                        if(!isRecheck)
                        {
                            // Each gap code maps to a fixed message or to a hint that Utils
                            // computes from the fever's time plus the given minutes. A code
                            // outside 0 to 6 leaves the message empty, which clears the label.
                            switch (arrBaby.get(curBaby).getSensing_gaps()) {
                                case 0:     // 없음
                                    txt_msg=context.getString(R.string.normality_fever);
                                    break;
                                case 1:      // 4시간
                                    txt_msg= Utils.setNextMeasureMsgForWidget(context, date, 240);
                                    break;
                                case 2:   // 2시간
                                    txt_msg= Utils.setNextMeasureMsgForWidget(context, date, 120);
                                    break;
                                case 3:   // 1시간
                                    txt_msg= Utils.setNextMeasureMsgForWidget(context, date, 60);
                                    break;
                                case 4:   //응급
                                    txt_msg=context.getString(R.string.emergency_fever);
                                    break;
                                case 5:    // 재측정
                                    txt_msg=context.getString(R.string.recheck_fever);
                                    break;
                                case 6:   // 30분
                                    txt_msg= Utils.setNextMeasureMsgForWidget(context,date,30);
                                    break;
                                default:
                                    break;
                            }
                        }
                        views.setTextViewText(R.id.txt_sensing_gap, txt_msg);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No temperature record: show 0 and prompt for input.
                    views.setTextViewText(R.id.txt_fever, "0");
                    views.setTextViewText(R.id.txt_sensing_gap, context.getString(R.string.input_fever));
                }

                // Per-weight maxima for the two reducer kinds, computed by Utils from the baby's
                // weight string.
                float A_reducer_max=Utils.getMaxReducer_A(arrBaby.get(curBaby).getBaby_weight());
                float I_reducer_max=Utils.getMaxReducer_I(arrBaby.get(curBaby).getBaby_weight());

                // This local list shadows the field and holds only reducer records dated after
                // midnight today.
                ArrayList<DataItem> reducer_list = get24HourReducerList();
                float A_reducer_cur=0, I_reducer_cur=0;
                for(int i=0; i<reducer_list.size(); i++){
                    if(reducer_list.get(i).getData_4().equals(String.valueOf(1))){
                        A_reducer_cur += Float.parseFloat(reducer_list.get(i).getData_2());
                    }else{
                        I_reducer_cur += Float.parseFloat(reducer_list.get(i).getData_2());
                    }
                }
                // Within the maximum, the label shows the amount taken; past it, the label shows
                // the overshoot followed by the excess text. Example: a maximum of 10.0 with 12.5
                // taken leaves -2.5, shown as 2.5 plus excess over /10.0cc.
                float A_reducer_left = A_reducer_max-A_reducer_cur;
                if(A_reducer_left>=0) {
                    views.setTextViewText(R.id.txt_reducer_cur_01, String.format("%.1f",A_reducer_cur));
                    views.setTextViewText(R.id.txt_reducer_max_01,"/"+A_reducer_max+"cc");
                }else{
                    views.setTextViewText(R.id.txt_reducer_cur_01, String.format("%.1f",Math.abs(A_reducer_left))+" "+context.getString(R.string.excess));
                    views.setTextViewText(R.id.txt_reducer_max_01,"/"+A_reducer_max+"cc");
                }

                float I_reducer_left = I_reducer_max-I_reducer_cur;
                if(I_reducer_left>=0) {
                    views.setTextViewText(R.id.txt_reducer_cur_02, String.format("%.1f",I_reducer_cur));
                    views.setTextViewText(R.id.txt_reducer_max_02,"/"+I_reducer_max+"cc");
                }else{
                    views.setTextViewText(R.id.txt_reducer_cur_02, String.format("%.1f",Math.abs(I_reducer_left))+" "+context.getString(R.string.excess));
                    views.setTextViewText(R.id.txt_reducer_max_02,"/"+I_reducer_max+"cc");
                }

                // 24*7 is passed as hours, so memos from the last seven days are searched; a
                // result with id 0 is treated as no diagnosis.
                DataItem diagnosis = getLastDiagnosis(24*7);
                if(diagnosis.get_id()!=0){
                    String[] arrDiagnosisText = context.getResources().getStringArray(R.array.arrDiagnosisText);
                    for(int k=0; k<arrDiagnosisText.length; k++){
                        // Each resource entry is split at underscores: part 1 is compared with the
                        // memo's data_2, and part 0 is the label shown. For an entry label_5 and a
                        // data_2 of 5, the widget shows diagnosis_is followed by label; with no
                        // match, the label keeps its layout default.
                        String [] str = arrDiagnosisText[k].split("_");
                        if(str[1].equals(diagnosis.getData_2())){
                            views.setTextViewText(R.id.txt_diagnosis, context.getString(R.string.diagnosis_is)+" "+str[0]);
                        }
                    }
                }else{
                    views.setTextViewText(R.id.txt_diagnosis, context.getString(R.string.input_diagnosis));
                }
            }

            //앱 활성화
            Intent activitIntent = new Intent(context, FeverCustomWidget.class);
            // Every intent targets this receiver, so taps come back through onReceive; the widget
            // id extra is attached, though onReceive does not read it.
            activitIntent.setAction(ACTION_CALL_ACTIVITY);
            activitIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent feverIntent = new Intent(context, FeverCustomWidget.class);
            feverIntent.setAction(ACTION_CALL_FEVER);
            feverIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent reducerIntent = new Intent(context, FeverCustomWidget.class);
            reducerIntent.setAction(ACTION_CALL_REDUCER);
            reducerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent diagnosisIntent = new Intent(context, FeverCustomWidget.class);
            diagnosisIntent.setAction(ACTION_CALL_DIAGNOSIS);
            diagnosisIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent LeftButtonIntent = new Intent(context, FeverCustomWidget.class);
            LeftButtonIntent.setAction(ACTION_LEFT);
            LeftButtonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            Intent RightButtonIntent = new Intent(context, FeverCustomWidget.class);
            RightButtonIntent.setAction(ACTION_RIGHT);
            RightButtonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            // All six use request code 0. PendingIntent matching compares the action but not
            // extras, so the distinct actions keep them separate, while one action across several
            // widget ids yields one shared PendingIntent.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,0, activitIntent, flags);
            PendingIntent feverPendingIntent = PendingIntent.getBroadcast(context,0, feverIntent, flags);
            PendingIntent reducerPendingIntent = PendingIntent.getBroadcast(context,0, reducerIntent, flags);
            PendingIntent diagnosisPendingIntent = PendingIntent.getBroadcast(context,0, diagnosisIntent, flags);
            PendingIntent leftPendingIntent = PendingIntent.getBroadcast(context,0, LeftButtonIntent, flags);
            PendingIntent rightPendingIntent = PendingIntent.getBroadcast(context,0, RightButtonIntent, flags);

            // The four content targets map to screen codes in onReceive, and the two arrows
            // trigger navigation.
            views.setOnClickPendingIntent( R.id.btn_fever, actionPendingIntent );
            views.setOnClickPendingIntent( R.id.txt_fever, feverPendingIntent );
            views.setOnClickPendingIntent( R.id.btn_reducer, reducerPendingIntent );
            views.setOnClickPendingIntent( R.id.txt_diagnosis, diagnosisPendingIntent );
            views.setOnClickPendingIntent( R.id.btn_left, leftPendingIntent );
            views.setOnClickPendingIntent( R.id.btn_right, rightPendingIntent );

            // Replaces the widget's whole view, so any field not set above shows the layout
            // default.
            mAppWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG, "============================ onUpdate ==========================");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Saved for updateView, which runs from the data callback after this method has returned.
        mAppWidgetManager = appWidgetManager;
        mAppWidgetIds = appWidgetIds;

        // AppData receives the context before the stored user id and password are read.
        AppData.shared().SetContext(context);

        // Login starts the asynchronous chain; nothing is drawn here.
        Login(context, AppData.shared().getUserId(), AppData.shared().getPass());
    }

    /**
     * Resets every given widget to the bare layout, clearing earlier text before fresh data
     * arrives. No click handlers are set, so taps do nothing until updateView runs.
     */
    public void initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fever_widget_01_layout);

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
        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // others before the checks below run.
        super.onReceive(context, intent);

        final String action = intent.getAction();

        Log.d(TAG, "onReceive() action = " + action);

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // All widgets of this provider are blanked first, whatever ids the intent carries.
            initUI(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
            // A system update carries the ids, and super.onReceive has already run onUpdate for them.
            if (!intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
                onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Removing a widget resets the stored baby choice to index 0.
            HUtil.SaveAppData(context, "SelectBabyWidget", 0);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
        } else if(ACTION_CALL_ACTIVITY.equals(action)){
            // Screen codes: 0 from btn_fever, which adds no extras; 1 from txt_fever; 3 from
            // btn_reducer; 4 from txt_diagnosis.
            callActivity(context,0);
        } else if(ACTION_CALL_FEVER.equals(action)){
            callActivity(context, 1);
        } else if(ACTION_CALL_REDUCER.equals(action)) {
            callActivity(context, 3);
        } else if(ACTION_CALL_DIAGNOSIS.equals(action)) {
            callActivity(context, 4);
        } else if(ACTION_LEFT.equals(action)){
            // The arrow only records a step; the Login callback applies it to the stored index
            // once the baby list is fetched again.
            mBabyNum = -1;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else if(ACTION_RIGHT.equals(action)){
            mBabyNum = 1;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    /**
     * Launches UnityPlayerActivity; for a nonzero code it adds the code, a new call id and the
     * stored baby index as extras.
     */
    private void callActivity(Context context, int call_widget) {
        Log.d(TAG, "callActivity()");

        final Intent activity_intent;

        activity_intent = new Intent(context, UnityPlayerActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP with
        // CLEAR_TOP reuses a running instance, which then gets the intent through onNewIntent.
        activity_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //-- Flag가 0인 경우에는 위젯으로 콜하지 않은 경우....
        if(call_widget != 0) {
            //-- call_widget을 체크하고 Activity에 Flag를 투척한다.
            activity_intent.putExtra("call_widget", call_widget);
            // Pre-increment, so the first launch sends 1.
            activity_intent.putExtra("call_id", ++m_nCallActivityID);
            activity_intent.putExtra("SelectBabyWidget",HUtil.LoadAppDataInteger(context,"SelectBabyWidget",0));
        }
        context.startActivity(activity_intent);
    }

    /**
     * Posts a login form and, on success, rebuilds arrBaby and picks the baby to show before
     * requesting that baby's records. Any exception while parsing the response is printed and ends
     * the refresh without a redraw.
     */
    public void Login(Context context, String userID, String userPass){
        // Cleared before the request, so the list stays empty until the response arrives.
        arrBaby.clear();

        Map<String, RequestBody> map = new HashMap<>();
        map.put("func",  Utils.toRequestBody("login"));
        map.put("is_test_db", Utils.toRequestBody(String.valueOf(AppData.shared().getTestMode())));
        map.put("user_id", Utils.toRequestBody(userID));
        map.put("pass",  Utils.toRequestBody(userPass));
        map.put("app_code",Utils.toRequestBody(String.valueOf(100)));

        Call<ResponseBody> call = FeverAPIService.getInstance().getSimpleApi().postInsert(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for an error status; the exception that follows
                    // lands in the catch below.
                    String json = response.body().string();

                    Log.d(TAG, json);
                    if(!json.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(json);

                        int result_code = jsonObject.getInt("result_code");
                        // Only result_code 0 continues; any other code ends the refresh here.
                        if (result_code == 0) {
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            // The user object is parsed but not kept; a malformed value throws and
                            // stops the refresh.
                            new JSONObject(data.getString("user"));
                            int babies = data.getInt("baby_cnt");
                            if (babies > 0) {
                                JSONArray baby_list = new JSONArray(data.getString("baby_list"));

                                // Date-only format for birthdays; it shadows the field of the same
                                // name.
                                SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd");

                                for (int i = 0; i < baby_list.length(); i++) {
                                    BabyItem babyitem = new BabyItem();
                                    babyitem.setBaby_id(baby_list.getJSONObject(i).getInt("_id"));
                                    babyitem.setBaby_name(baby_list.getJSONObject(i).getString("name"));
                                    babyitem.setBaby_birth(baby_list.getJSONObject(i).getString("birthday"));
                                    babyitem.setBaby_gender(baby_list.getJSONObject(i).getInt("gender"));
                                    babyitem.setBaby_weight(baby_list.getJSONObject(i).getString("weight"));
                                    babyitem.setSensing_gaps(baby_list.getJSONObject(i).getInt("sensing_gaps"));
                                    babyitem.setBaby_convulsion(baby_list.getJSONObject(i).getInt("convulsion"));
                                    babyitem.setUrl_baby_photo(baby_list.getJSONObject(i).getString("url_baby_photo"));

                                    // A blank birthday leaves the day count unset.
                                    if(babyitem.getBaby_birth().length()>0)
                                        babyitem.setBorn_to_day(Utils.getBabyBirthDateCount(format_date.parse(babyitem.getBaby_birth()), new Date()));

                                    arrBaby.add(babyitem);
                                }

                                curBaby = HUtil.LoadAppDataInteger(context,"SelectBabyWidget",0);//-- 디폴트로 전체중 0번유저를 지정

                                // The stored index is adjusted by mBabyNum and then clamped.
                                // Example with three babies: a stored 2 with a right step gives 3,
                                // clamped to 2; a stored 0 with a left step gives -1, raised to 0;
                                // a stored 5 on a plain refresh resets to 0.
                                switch(mBabyNum)
                                {
                                    case 0:
                                        if ( arrBaby.size() <= curBaby )
                                            curBaby = 0;
                                        break;

                                    case -1:	// 왼쪽으로 이동.
                                        --curBaby;
                                        if ( curBaby >= arrBaby.size() ) curBaby = arrBaby.size()-1;
                                        if ( curBaby < 0 ) curBaby = 0;
                                        break;

                                    case 1:		// 오른쪽으로 이동.
                                        ++curBaby;
                                        if ( curBaby >= arrBaby.size() ) curBaby = arrBaby.size()-1;
                                        break;
                                }
                                // The settled index is saved so that the next refresh, arrow tap
                                // or activity launch reads it.
                                HUtil.SaveAppData(context,"SelectBabyWidget",curBaby);
                                RequestGetDataList(context, arrBaby.get(curBaby).getBaby_id());
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the baby's records from midnight two days ago, sorts them into lastFever,
     * reducer_list and arrMemo, and then redraws through updateView.
     */
    public void RequestGetDataList(Context context, int baby_id){
        final ArrayList<DataItem> items = new ArrayList<>();

        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(new Date());
        // Goes back two days and then zeroes the time of day. Example: at Wednesday 15:30 the
        // start sent is Monday 00:00:00.
        gcal.add(GregorianCalendar.DAY_OF_MONTH,-(2));
        gcal.set(GregorianCalendar.HOUR_OF_DAY,0);
        gcal.set(GregorianCalendar.MINUTE,0);
        gcal.set(GregorianCalendar.SECOND,0);

        Date firstDate = gcal.getTime();

        Map<String, RequestBody> map = new HashMap<>();
        map.put("func",  Utils.toRequestBody("select_widget_data"));
        map.put("is_test_db", Utils.toRequestBody(String.valueOf(AppData.shared().getTestMode())));
        map.put("app_code",Utils.toRequestBody(String.valueOf(100)));
        map.put("baby_id", Utils.toRequestBody(String.valueOf(baby_id)));
        map.put("date", Utils.toRequestBody(format_datetime.format(firstDate)));

        Call<ResponseBody> call = FeverAPIService.getInstance().getSimpleApi().postInsert(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();

                    Log.d(TAG, json);
                    if(!json.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(json);

                        int result_code = jsonObject.getInt("result_code");
                        if(result_code == 0){
                            if(!jsonObject.isNull("data_list")){
                                JSONArray array = new JSONArray(jsonObject.getString("data_list"));
                                for(int i=0; i<array.length(); i++){
                                    JSONObject json_data = array.getJSONObject(i);
                                    DataItem dataItem = new DataItem();
                                    dataItem.set_id(json_data.getInt("_id"));
                                    dataItem.setBaby_id(json_data.getInt("baby_id"));
                                    dataItem.setType(json_data.getInt("type"));
                                    dataItem.setData_1(json_data.getString("data_1"));
                                    dataItem.setData_2(json_data.getString("data_2"));
                                    dataItem.setData_3(json_data.getString("data_3"));
                                    dataItem.setData_4(json_data.getString("data_4"));
                                    dataItem.setData_5(json_data.getString("data_5"));
                                    dataItem.setData_6(json_data.getString("data_6"));
                                    dataItem.setMemo(json_data.getString("memo"));
                                    dataItem.setDate(json_data.getString("date"));
                                    items.add(dataItem);
                                }
                            }
                            // An empty result leaves the previous lastFever, reducer_list and
                            // arrMemo untouched, and the redraw still runs.
                            if(items.size() > 0){
                                lastFever = null;
                                Date lastDate = null;
                                reducer_list.clear();
                                arrMemo.clear();
                                for(int i=0; i<items.size(); i++){
                                    // Type codes other than 1, 2 and 4 are ignored.
                                    switch (items.get(i).getType()){
                                        case 1: // temperature
                                            // The first type-1 record seeds lastDate. The <= 0
                                            // test then lets equal or later dates replace it, so
                                            // among records sharing the newest time, the last one
                                            // in list order wins.
                                            if(lastDate==null){
                                                lastDate = format_datetime.parse(items.get(i).getDate());
                                            }
                                            if(lastDate.compareTo(format_datetime.parse(items.get(i).getDate())) <=0){
                                                lastDate = format_datetime.parse(items.get(i).getDate());
                                                lastFever = items.get(i);
                                            }
                                            break;
                                        case 2: // fever reducer
                                            // Only reducer records whose data_1 is "0" are kept
                                            // for the totals and the recheck time.
                                            if(items.get(i).getData_1().equals(String.valueOf(0)))
                                                reducer_list.add(items.get(i));
                                            break;
                                        case 4: // memo
                                            arrMemo.add(items.get(i));
                                            break;
                                    }
                                }
                            }
                            // Reached on result_code 0 whether or not any records came back.
                            updateView(context);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Returns the items dated within toDate minus num_hour hours through toDate, with both ends
     * inclusive. Example: a toDate of 14:00 and a num_hour of 4 keeps 10:00 through 14:00. A date
     * that fails to parse stops the scan and returns the items matched so far.
     */
    public ArrayList<DataItem> getFeverItemForHour(ArrayList<DataItem> items, Date toDate, int num_hour){
        ArrayList<DataItem> result = new ArrayList<>();
        m_calendar = new GregorianCalendar();
        try {
            m_calendar.setTime(toDate);
            Date secondDate = m_calendar.getTime();
            m_calendar.add(m_calendar.HOUR_OF_DAY, -(num_hour)); // 측정을 위한 시작 Day
            Date firstDate = m_calendar.getTime();

            for (int cnt = 0; cnt < items.size(); cnt++) {
                if (firstDate.compareTo(format_datetime.parse(items.get(cnt).getDate())) <= 0) {
                    if (secondDate.compareTo(format_datetime.parse(items.get(cnt).getDate())) >= 0) {
                        result.add(items.get(cnt));
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The strict comparison leaves out a record at exactly 00:00:00. A record that fails to parse
     * is skipped and the scan goes on, and list order is kept, so get(0) in updateView is the
     * first such record the server sent.
     */
    public ArrayList<DataItem> get24HourReducerList(){
        ArrayList<DataItem> result = new ArrayList<>();

        m_calendar = new GregorianCalendar();
        m_calendar.setTime(new Date());
        m_calendar.set(m_calendar.HOUR_OF_DAY, 0);
        m_calendar.set(m_calendar.MINUTE, 0);
        m_calendar.set(m_calendar.SECOND, 0);
        Date firstDate = m_calendar.getTime();
        for (int i = 0; i < reducer_list.size(); i++) {
            try {
                // reducers taken since the start of today
                if (firstDate.compareTo(format_datetime.parse(reducer_list.get(i).getDate())) < 0) {
                    result.add(reducer_list.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Rolling window: keeps reducer records after now minus the given hours, up to and including
     * now. Example: 6 at 14:00 keeps 08:00:01 through 14:00; records dated later than now are
     * excluded.
     */
    public ArrayList<DataItem> getReducerListForHour(int hour){
        ArrayList<DataItem> result = new ArrayList<>();

        m_calendar = new GregorianCalendar();
        m_calendar.setTime(new Date());
        Date secondDate = m_calendar.getTime();
        m_calendar.add(m_calendar.HOUR_OF_DAY, -(hour));
        Date firstDate = m_calendar.getTime();
        for (int i = 0; i < reducer_list.size(); i++) {
            try {
                if (firstDate.compareTo(format_datetime.parse(reducer_list.get(i).getDate())) < 0) {
                    if(secondDate.compareTo(format_datetime.parse(reducer_list.get(i).getDate())) >= 0)
                        result.add(reducer_list.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the first memo in list order whose data_1 is "3" and whose date falls after now
     * minus the given number of hours; the parameter counts hours. With no match it returns a new
     * DataItem, and updateView checks its id for 0.
     */
    public DataItem getLastDiagnosis(int day){
        try {
            DataItem item = new DataItem();
            m_calendar = new GregorianCalendar();
            m_calendar.setTime(new Date());
            m_calendar.add(m_calendar.HOUR_OF_DAY, -(day));
            Date firstDate = m_calendar.getTime();
            for (int i = 0; i < arrMemo.size(); i++) {
                try {
                    // Memo dates parse with the minute format; one that fails is skipped.
                    if (firstDate.compareTo(format_date.parse(arrMemo.get(i).getDate())) < 0) {
                        if (arrMemo.get(i).getData_1().equals(String.valueOf(3))) { // 진단 날짜 인지 체크해주기.
                            return arrMemo.get(i);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return item;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only if something outside the per-memo catch throws.
        return null;
    }
}
