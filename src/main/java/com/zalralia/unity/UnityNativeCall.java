/*
 * Bridges Unity script calls to Android features through static methods, most of which take a JSON
 * string. Query methods read "cbid", "class" and "func" from it and reply asynchronously through
 * UnityPlayer.UnitySendMessage with a JSON object holding the same "cbid" and a "value", so the
 * Unity side matches replies to requests by that id. Every call works on
 * UnityPlayer.currentActivity. All bodies except UpdateAppWidgets and FinishApp catch and print
 * any exception, so bad input yields no reply rather than an error in Unity. Values saved in the
 * "APP_DATA" preferences store are shared between the app-data accessors and the ringtone picker.
 */
package com.zalralia.unity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.elvezo.fever.push.ShowAlertService;
import com.elvezo.fever.widget.FeverCustomWidget;
import com.elvezo.fever.widget.FeverCustomWidget_Two;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenbedor.Util.HUtil;
import com.wellevel.pamplib.FirebaseReceiver;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class UnityNativeCall {


    /**
     * Switches the current window to pan mode, so when the soft keyboard opens the content shifts
     * to keep the focused view visible instead of being resized.
     */
    public static void UpdateSoftInputMode() {
        try {
            UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SubscribeTopic(final String a_strTopic) {
        try {
            // The subscription completes asynchronously; the completion listener only inspects the
            // task, so neither success nor failure reaches Unity.
            FirebaseMessaging.getInstance().subscribeToTopic(a_strTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void UnsubscribeTopic(final String a_strTopic) {
        try {
            // Like SubscribeTopic, the request is asynchronous and its outcome is not reported
            // back.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(a_strTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects keys "token" and "on"; push is enabled only when "on" is exactly "Y", so "y" or "1"
     * counts as off.
     */
    public static void SetPushYn(String a_strJson) {
        try {
            final Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            final String strToken = params.getString("token");
            final boolean bOn = params.getString("on").equals("Y");

            // The advertising id is fetched on a new thread because the Play services lookup
            // blocks and may not run on the main thread; the outer try covers only the JSON
            // parsing, not this work.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String id = null;
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                        if (null != adInfo) {
                            id = adInfo.getId();
                        }
                    } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }

                    // id stays null when the lookup throws or returns no info, and the
                    // registration is still sent with that null id.
                    FirebaseReceiver fr = new FirebaseReceiver();
                    fr.sendRegistrationToServer(activity.getApplicationContext(), strToken, id, bOn);
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the string stored under "key" in the "APP_DATA" preferences and sends it back with the
     * request's "cbid"; values written by SetNativeAppData, or by RunRingtonePicker under
     * RINGTONE_URI and RINGTONE_NAME, are readable here.
     */
    public static void GetNativeAppData(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            JSONObject ret = new JSONObject();

            ret.put("cbid", params.getString("cbid"));
            ret.put("value", HUtil.GetAppPreferences(activity, "APP_DATA", params.getString("key")));

            UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes "value" under "key" in the same "APP_DATA" store that GetNativeAppData reads; both
     * keys are required and nothing is sent back.
     */
    public static void SetNativeAppData(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            HUtil.SetAppPreferences(activity, "APP_DATA", params.getString("key"), params.getString("value"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void GetLocale(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            JSONObject ret = new JSONObject();
            ret.put("cbid", params.getString("cbid"));

            // Replies with the country part of the current configuration's locale, such as "US",
            // not the language.
            ret.put("value", activity.getResources().getConfiguration().locale.getCountry());

            UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void GetStatusBarHeight(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            JSONObject ret = new JSONObject();

            int result = 0;
            // Looks up the platform's status_bar_height dimension by name; if the resource is
            // absent the id is 0 and the reply value stays 0. The size is in pixels, not
            // density-independent units.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
            ret.put("cbid", params.getString("cbid"));
            ret.put("value", result);

            UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void GetBatterySaveMode(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            JSONObject ret = new JSONObject();
            // Reply values: -1 below API 26, where no check is made; 1 when the app is exempt from
            // battery optimizations; 0 when it is not.
            int result = -1;

            if (Build.VERSION.SDK_INT >= 26) {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(activity.getPackageName()) == true) result = 1;
                else result = 0;
            }
            ret.put("cbid", params.getString("cbid"));
            ret.put("value", result);
            UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void RequestBatterySaveMode() {
        try {
            Activity activity = UnityPlayer.currentActivity;

            // Opens the system prompt that asks the user to exempt this package from battery
            // optimizations; the outcome is not reported, so the current state is read through
            // GetBatterySaveMode.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void GetSystemAlertWindowSetting(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            JSONObject ret = new JSONObject();
            // Reply values: -1 below API 23; 1 on API 23 to 25 without any check; on API 26 and
            // later, 1 or 0 from Settings.canDrawOverlays.
            int retVal = -1;

            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT >= 26) {
                    if (Settings.canDrawOverlays(activity) == false) {
                        retVal = 0;
                    } else {
                        retVal = 1;
                    }
                } else {
                    retVal = 1;
                }
            }
            ret.put("cbid", params.getString("cbid"));
            ret.put("value", retVal);
            UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void OpenSystemAlertWindowSetting() {
        try {
            Activity activity = UnityPlayer.currentActivity;

            // The overlay permission screen exists from API 23; on older versions the call does
            // nothing.
            if (Build.VERSION.SDK_INT >= 23) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(myIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an explicit update broadcast to each of the two widget provider classes; the JSON
     * argument is ignored, and with no try block any exception reaches the caller.
     */
    public static void UpdateAppWidgets(String a_strJson) {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, FeverCustomWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        activity.sendBroadcast(intent);
        Intent intent2 = new Intent(activity, FeverCustomWidget_Two.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        activity.sendBroadcast(intent2);
    }

    public static void IsBLEEnable(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            JSONObject ret = new JSONObject();

            ret.put("cbid", params.getString("cbid"));
            ret.put("value", "0");

            UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void RequestBLEEnable() {
        try {
            Activity activity = UnityPlayer.currentActivity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void OpenNFCSetting() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            // Opens the system NFC settings screen; no result is reported back to Unity.
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void RunRingtonePicker(String a_strJson) {   // android only
        try {
            // The cast ties this method to HActivityBase activities; any other current activity
            // throws ClassCastException, which the outer catch prints, and no picker opens.
            final HActivityBase activity = (HActivityBase) UnityPlayer.currentActivity;
            final JSONObject params = new JSONObject(a_strJson);

            // Installing the listener replaces any previous one in the public field, and it is not
            // cleared after it fires, so only the latest picker request gets the result; it has to
            // be set before startActivityForResult runs.
            activity.OnActivityResultListener = new HActivityBase.HActivityListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // 10000 is the request code passed to startActivityForResult below; results
                    // for other codes, and any result other than RESULT_OK such as a cancelled
                    // picker, produce no reply to Unity.
                    if (requestCode == 10000) {
                        if (resultCode == Activity.RESULT_OK) {
                            try {
                                // If the picker returns no URI, uri is null, the resulting
                                // exception is caught below, and nothing is stored or sent.
                                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                                String name = uri.toString();

                                Ringtone rt = RingtoneManager.getRingtone(activity, uri);
                                String strTitle = rt.getTitle(activity);

                                // The picked URI and its title are stored under RINGTONE_URI and
                                // RINGTONE_NAME in "APP_DATA", and the URI also in AppData, before
                                // the reply goes out.
                                HUtil.SetAppPreferences(activity, "APP_DATA", "RINGTONE_URI", name);
                                HUtil.SetAppPreferences(activity, "APP_DATA", "RINGTONE_NAME", strTitle);
                                AppData.shared().setSoundUrl(name);

                                JSONObject ret = new JSONObject();
                                ret.put("cbid", params.getString("cbid"));
                                // For a URI u and title t the value is
                                // "<uri>u</uri><name>t</name>", so the Unity side splits it by
                                // these tags.
                                ret.put("value", "<uri>" + name + "</uri>" + "<name>" + strTitle + "</name>");
                                UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // "selectedUri" and "message" are both required keys even when empty; an empty message
            // falls back to the English prompt below.
            String selectedUrl = params.getString("selectedUri");
            String message = params.getString("message");
            if (message.length() < 1) {
                message = "Select the alarm sound";
            }

            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, message);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            // A non-empty selectedUri preselects that sound and also becomes the picker's default
            // entry; an empty one leaves both unset.
            if (selectedUrl.length() > 0) {
                Uri curRingtone = Uri.parse(selectedUrl);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, curRingtone);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, curRingtone);
            }
            activity.startActivityForResult(intent, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IntentName is used as the intent action, and IntentData, when non-empty, is parsed as the
     * data URI. If no activity handles the action, the thrown exception is caught and printed.
     */
    public static void StartIntent(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            String intentName = params.getString("IntentName");
            String intentData = params.getString("IntentData");

            Intent intent = new Intent(intentName);
            if (intentData.length() > 0) {
                intent.setData(Uri.parse(intentData));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetBadgeCount(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            // The count goes to HUtil.SetBadgeCount unchanged; a missing or non-integer "count"
            // aborts through the JSONException.
            int badgeCount = params.getInt("count");

            HUtil.SetBadgeCount(activity, badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetAlarm(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            int alarm_id = params.getInt("alarm_id");
            // baby_id is read and discarded, so a missing or non-integer value still aborts the
            // call before anything is scheduled.
            params.getInt("baby_id");
            String strConMsg = params.getString("message");
            String idate = params.getString("date");
            String isnoti = params.getString("isnoti");
            String soundon = params.getString("soundon");
            String vibrateon = params.getString("vibrateon");
            // The vibration setting is stored globally in AppData before the date is parsed, so it
            // changes even if a bad date later stops scheduling; only "1" turns it on.
            if (vibrateon.compareTo("1") == 0) {
                AppData.shared().setVibrationOn(true);
            } else {
                AppData.shared().setVibrationOn(false);
            }

            // The date must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
            // zone; a parse failure throws and no alarm is set.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(idate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            // The message and the three flag strings travel as extras to ShowAlertService, which
            // runs when the alarm fires.
            Intent showAlert = new Intent(activity.getApplicationContext(), ShowAlertService.class);
            showAlert.putExtra("content_msg", strConMsg);
            showAlert.putExtra("isnoti", isnoti);
            showAlert.putExtra("soundon", soundon);
            showAlert.putExtra("vibrateon", vibrateon);

            // alarm_id doubles as the PendingIntent request code, so alarms with different ids
            // coexist and the same id targets the same slot, whose extras the new ones replace.
            PendingIntent pendingIntent = PendingIntent.getService(activity, alarm_id, showAlert, (Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            // From API 31 exact alarms need user permission; without it the settings screen opens
            // and this alarm is not scheduled, so the call has to be repeated once permission is
            // granted.
            if (Build.VERSION.SDK_INT >= 31) {
                if (!am.canScheduleExactAlarms()) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    activity.startActivity(intent);
                } else {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                // API 23 to 30 use the idle-exempt exact alarm so it still fires in Doze; older
                // versions use plain setExact.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void CancelAlarm(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;
            JSONObject params = new JSONObject(a_strJson);
            int alarm_id = params.getInt("alarm_id");

            // The lookup finds the PendingIntent made by SetAlarm through the same alarm_id and
            // target service; extras play no part in that match, so an intent without them still
            // finds it.
            PendingIntent pendingIntent = PendingIntent.getService(activity,
                    alarm_id,
                    new Intent(activity.getApplicationContext(), ShowAlertService.class),
                    (Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);

            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Cancelling in AlarmManager removes the scheduled alarm, and cancelling the
            // PendingIntent itself invalidates the token.
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void OpenDatePicker(String a_strJson) {
        try {
            final Activity activity = UnityPlayer.currentActivity;
            final JSONObject params = new JSONObject(a_strJson);

            // dateDefault is required and uses the same yyyy-MM-dd HH:mm:ss format as SetAlarm;
            // only its year, month and day seed the dialog.
            String idate = params.getString("dateDefault");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(idate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            DatePickerDialog dlg = new DatePickerDialog(activity,
                    new DatePickerDialog.OnDateSetListener() {

                        // Calendar months are zero-based, so picking March arrives as month 2 and
                        // is sent as 3. The reply's "value" is itself a JSON string such as
                        // {"rc":"1","year":…}, which the Unity side parses a second time.
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            try {
                                JSONObject ret = new JSONObject();
                                JSONObject value = new JSONObject();
                                value.put("rc", "1");
                                value.put("year", year);
                                value.put("month", month + 1);
                                value.put("day", day);
                                ret.put("cbid", params.getString("cbid"));
                                ret.put("value", value.toString());
                                UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));

            // Cancelling sends rc "0" with no date fields, so the caller is answered whether the
            // user confirms or backs out.
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        JSONObject ret = new JSONObject();
                        JSONObject value = new JSONObject();
                        value.put("rc", "0");
                        ret.put("cbid", params.getString("cbid"));
                        ret.put("value", value.toString());
                        UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // dateMax is optional; when present and non-empty it is parsed with the same format
            // and caps the selectable dates, and a malformed value throws before the dialog shows.
            if (params.has("dateMax") && params.getString("dateMax").length() > 0) {
                Date dateMax = format.parse(params.getString("dateMax"));
                dlg.getDatePicker().setMaxDate(dateMax.getTime());
            }

            // Touches outside the dialog are ignored, so it closes only by confirming or by the
            // back action, which triggers the cancel reply.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void OpenTimePicker(String a_strJson) {
        try {
            final Activity activity = UnityPlayer.currentActivity;
            final JSONObject params = new JSONObject(a_strJson);

            // Of dateDefault only the hour and minute seed the dialog, but the whole string must
            // still parse.
            String idate = params.getString("dateDefault");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(idate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            // The final true selects 24-hour mode, so the hour arrives as 0 to 23; 9 PM, for
            // example, is sent as 21.
            TimePickerDialog dlg = new TimePickerDialog(activity,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            try {
                                JSONObject ret = new JSONObject();
                                JSONObject value = new JSONObject();
                                value.put("rc", "1");
                                value.put("hour", hourOfDay);
                                value.put("minute", minute);
                                ret.put("cbid", params.getString("cbid"));
                                ret.put("value", value.toString());
                                UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), true);

            // As with the date picker, cancelling replies with rc "0" and no time fields.
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    try {
                        JSONObject ret = new JSONObject();
                        JSONObject value = new JSONObject();
                        value.put("rc", "0");
                        ret.put("cbid", params.getString("cbid"));
                        ret.put("value", value.toString());
                        UnityPlayer.UnitySendMessage(params.getString("class"), params.getString("func"), ret.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowToast(String a_strJson) {
        try {
            Activity activity = UnityPlayer.currentActivity;

            JSONObject params = new JSONObject(a_strJson);
            // duration is passed straight to Toast.makeText, so its values are Toast's duration
            // constants, LENGTH_SHORT (0) or LENGTH_LONG (1).
            Toast.makeText(activity, params.getString("message"), params.getInt("duration")).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowExtAdBanner(String a_strJson) {
        try {
            JSONObject params = new JSONObject(a_strJson);
            String iuid = params.getString("api_key");
            String app_id = params.getString("app_id");
            String pkg_name = params.getString("package_name");
            int banner_timer = params.getInt("banner_timer");

            // All four keys are required; they are forwarded unchanged to the static
            // UnityPlayerActivity.current, and a null current throws here and is caught.
            UnityPlayerActivity.current.showExtBanner(iuid, app_id, pkg_name, banner_timer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void HideExtAdBanner() {
        try {
            // Hiding goes through the same static activity reference as ShowExtAdBanner.
            UnityPlayerActivity.current.hideExtBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowExtFad(String a_strJson) {
        try {
            JSONObject params = new JSONObject(a_strJson);

            String iuid = params.getString("api_key");
            String app_id = params.getString("app_id");
            String pkg_name = params.getString("package_name");
            String ime_id = params.getString("ime_id");
            // getDouble also accepts a numeric string for ime_bid; if any of the five keys is
            // missing, the call stops before it reaches the activity.
            double ime_bid = params.getDouble("ime_bid");

            UnityPlayerActivity.current.showExtFad(iuid, app_id, pkg_name, ime_id, ime_bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowExtEndAd(String a_strJson) {
        try {
            JSONObject params = new JSONObject(a_strJson);

            String iuid = params.getString("api_key");
            String app_id = params.getString("app_id");
            String pkg_name = params.getString("package_name");
            String ime_id = params.getString("ime_id");
            double ime_bid = params.getDouble("ime_bid");

            // Takes the same parameters as ShowExtFad and forwards them to showExtEndAd instead.
            UnityPlayerActivity.current.showExtEndAd(iuid, app_id, pkg_name, ime_id, ime_bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void FinishApp(){
        Activity activity = UnityPlayer.currentActivity;
        // Finishes only the current Unity activity; with no try block, a null activity throws to
        // the caller.
        activity.finish();
    }
}
