/*
 * Holds the process-wide Context and Activity in static fields and stores settings as strings in
 * the private "fever" SharedPreferences file. Every typed setter turns its value into a string and
 * passes it to SetAppData(String, String). Every typed getter reads through GetAppData, parses the
 * text, and falls back to the caller's default. Setting a context on API 26+ also registers the
 * notification channel. A context must be set before any read or write has an effect.
 */
package com.elvezo.fever.java;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.elvezo.fever.java.alarm.NotificationManager;

public class AppData {
    public static Context context = null;
    public static Activity activity = null;
    private static final String prefrenceName = "fever";
    /**
     * Used by the service and the alert screen, which have no Activity; on API 26+ it also creates
     * or updates the notification channel.
     */
    public static void SetContext(Context context){
        AppData.context = context;
        if (Build.VERSION.SDK_INT >= 26){
            NotificationManager.createChannel(AppData.context);
        }
    }
    /**
     * The activity also serves as the context, so after this call both fields point at it.
     */
    public static void SetActivity(Activity activity){
        AppData.activity = activity;
        AppData.context = activity;
        if (Build.VERSION.SDK_INT >= 26){
            NotificationManager.createChannel(AppData.context);
        }
    }
    /**
     * Without a context the write is silently dropped. commit() writes synchronously, so the value
     * is on disk before this returns.
     */
    public static void SetAppData(String key, String data) {
        if (context == null) return;
        SharedPreferences.Editor spe = context.getSharedPreferences(prefrenceName, Context.MODE_PRIVATE).edit();
        spe.putString(key,data);
        spe.commit();
    }
    public static String GetAppData(String key) {
        if (context == null) return null;
        SharedPreferences spe = context.getSharedPreferences(prefrenceName, Context.MODE_PRIVATE);
        // Once a context exists, a missing key yields "" and never null.
        String ret = spe.getString(key,"");
        if (ret == null) ret = "";
        return ret;
    }
    public static void SetAppData(String key, int data) {
        SetAppData(key,Integer.toString(data));
    }
    public static void SetAppData(String key, boolean data) {
        // Booleans are stored as "1" or "0" so GetAppDataBoolean can parse them as integers.
        SetAppData(key,(data ? "1" : "0"));
    }
    public static void SetAppData(String key, float data) {
        SetAppData(key,Float.toString(data));
    }
    public static void SetAppData(String key, double data) {
        SetAppData(key,Double.toString(data));
    }
    public static int GetAppDataInt(String key,int def) {
        String data = GetAppData(key);
        int ret = def;
        try {
            // An empty string means missing. Non-numeric text, or the null GetAppData returns when
            // no context is set, ends in the catch and def is returned: "42" gives 42, while "4.2"
            // gives def.
            if (data.length() > 0) ret = Integer.parseInt(data);
        }catch (Exception e){}
        return ret;
    }
    public static boolean GetAppDataBoolean(String key,boolean def) {
        String data = GetAppData(key);
        boolean ret = def;
        try {
            // Any nonzero integer counts as true: "1" and "2" give true, "0" gives false, and
            // "yes" falls back to def.
            if (data.length() > 0) ret = !(Integer.parseInt(data) == 0);
        }catch (Exception e){}
        return ret;
    }
    public static float GetAppDataFloat(String key,float def) {
        String data = GetAppData(key);
        float ret = def;
        try {
            if (data.length() > 0) ret = Float.parseFloat(data);
        }catch (Exception e){}
        return ret;
    }
    public static double GetAppDataDouble(String key,double def) {
        String data = GetAppData(key);
        double ret = def;
        try {
            if (data.length() > 0) ret = Double.parseDouble(data);
        }catch (Exception e){}
        return ret;
    }

}
