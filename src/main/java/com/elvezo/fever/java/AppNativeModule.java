/*
 * Exposes to React Native JavaScript, under the module name "AppNativeModule", battery and overlay
 * status checks, several settings screens, arbitrary intents, and exact alarm scheduling. Every
 * method works on the Activity stored in AppData.activity, so the host activity must have called
 * AppData.SetActivity first. Inputs arrive as JSON strings, and answers go back through a Callback
 * as a JSON string shaped like {"value":n}. Scheduled alarms start ShowAlertService, which posts
 * the notification and opens the alert screen. Exceptions are printed and swallowed, so a failed
 * call sends nothing back to JavaScript.
 */
package com.elvezo.fever.java;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.elvezo.fever.java.alarm.ShowAlertService;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AppNativeModule extends ReactContextBaseJavaModule {
  public static AppNativeModule current = null;

  AppNativeModule(ReactApplicationContext context) {
    super(context);
    // Points at the latest module instance and is overwritten whenever React creates a new one.
    current = this;
  }

  @Override
  public String getName() {
    return "AppNativeModule";
  }

  @ReactMethod
  public void GetBatterySaveMode(Callback fn) {
    try {
      Activity act = AppData.activity;
      JSONObject jsonResponse = new JSONObject();
      // -1 means "not applicable" below API 26; otherwise 1 means the app is exempt from battery
      // optimizations and 0 means it is not.
      if (Build.VERSION.SDK_INT < 26) {
        jsonResponse.put("value",-1);
      } else {
        PowerManager powerManager = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
        jsonResponse.put("value",(powerManager.isIgnoringBatteryOptimizations(act.getPackageName()) ? 1 : 0));
      }
      fn.invoke(jsonResponse.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @ReactMethod
  public void RequestBatterySaveMode() {
    try {
      Activity act = AppData.activity;
      if (Build.VERSION.SDK_INT >= 26) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI makes the system dialog ask about this app only.
        intent.setData(Uri.parse("package:" + act.getPackageName()));
        act.startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @ReactMethod
  public void OpenBatterySaveModeSetting() {
    try {
      Activity act = AppData.activity;
      if (Build.VERSION.SDK_INT >= 26) {
        // Opens the list of all apps rather than asking about this one; below API 26 nothing
        // happens.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        act.startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @ReactMethod
  public void GetDrawOverlaySetting(Callback fn) {
    try {
      Activity act = AppData.activity;
      JSONObject jsonResponse = new JSONObject();
      // Below API 26 the overlay permission is reported as granted (1).
      if (Build.VERSION.SDK_INT < 26) {
        jsonResponse.put("value",1);
      } else {
        jsonResponse.put("value",(Settings.canDrawOverlays(act) ? 1 : 0));
      }
      fn.invoke(jsonResponse.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @ReactMethod
  public void OpenDrawOverlaySetting() {
    try {
      Activity act = AppData.activity;
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + act.getPackageName()));
      act.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @ReactMethod
  public void OpenNotificationSetting() {
    try {
      Activity act = AppData.activity;
      Intent intent ;
      // API 26+ uses the public package extra; older releases pass the package name and uid under
      // plain string keys.
      if (Build.VERSION.SDK_INT >= 26) {
        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName());
      } else {
        intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", act.getPackageName());
        intent.putExtra("app_uid", act.getApplicationInfo().uid);
      }
      // The flag suppresses the opening animation, and overridePendingTransition(0,0) removes the
      // transition as well.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      act.startActivity(intent);
      act.overridePendingTransition(0,0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void StartIntent(String json) {
    try {
      Activity act = AppData.activity;
      JSONObject params = new JSONObject(json);
      String strintent = params.getString("IntentName");
      String pkgname = params.getString("IntentData");
      Intent intent = new Intent(strintent);
      // IntentData must be present but may be empty; an empty string leaves the intent without
      // data, and anything else is parsed as a URI.
      if (pkgname.length() > 0) intent.setData(Uri.parse(pkgname));
      act.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*
  params
    alarmId:number,
    message:'',
    date: YYYY-MM-DD hh:mm:ss,
    vibrateOn:'0',
  */
  @ReactMethod
  public void SetLocalAlarm(String json) {
    try {
      Activity act = AppData.activity;
      JSONObject params = new JSONObject(json);
      int id = params.getInt("alarmId");
      String msg = params.getString("message");
      String date = params.getString("date");
      String vibrate = params.getString("vibrateOn");
      // The vibration choice goes both into preferences and into the intent extra;
      // ShowAlertService saves it again when the alarm fires, and ShowAlertMsgActivity reads the
      // saved value.
      AppData.SetAppData("is_vibrate_on", (vibrate.compareTo("1") == 0));
      // The date is parsed in the device's default time zone; text not matching yyyy-MM-dd
      // HH:mm:ss throws, and nothing is scheduled.
      Date strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(strDate);
      Intent intent = new Intent(act.getApplicationContext(), ShowAlertService.class);
      intent.putExtra("content_msg",msg);
      intent.putExtra("is_vibrate_on",vibrate);
      // alarmId becomes the request code, so each id owns one pending alarm. Setting the same id
      // again replaces its time, and FLAG_UPDATE_CURRENT replaces the message and vibration
      // extras.
      PendingIntent pendingIntent = PendingIntent.getService(act, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // On API 31+ without exact-alarm permission the alarm is not scheduled; the user is sent
        // to the permission screen, and JavaScript must call again afterwards.
        if (!am.canScheduleExactAlarms()) {
          act.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
        } else {
          // RTC_WAKEUP with AllowWhileIdle fires at the wall-clock time even while the device is
          // dozing.
          am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
      } else {
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //params {"alarmId":number}
  @ReactMethod
  public void CancelLocalAlarm(String json) {
    try {
      Activity act = AppData.activity;
      JSONObject params = new JSONObject(json);
      int id = params.getInt("alarmId");
      // Extras are left out because PendingIntent matching ignores them; the same component and
      // request code find the alarm set by SetLocalAlarm.
      Intent intent = new Intent(act.getApplicationContext(), ShowAlertService.class);
      PendingIntent pendingIntent = PendingIntent.getService(act, id, intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
      // Cancelling both the AlarmManager entry and the PendingIntent means a later getService with
      // this id builds a fresh one.
      am.cancel(pendingIntent);
      pendingIntent.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
