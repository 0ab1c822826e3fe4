package com.naver.ads

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState
import com.naver.ads.internal.BackgroundStateDetector
import com.naver.ads.internal.InternalFlags
import java.lang.reflect.InvocationTargetException
import java.util.UUID

/**
 * The SDK's start: a provider of the host's manifest, which the system creates when the app's
 * process starts, before any activity. It feeds BackgroundStateDetector from the activity
 * lifecycle (started and stopped) and from the screen going on and off (a receiver registered at
 * run time, as SCREEN_ON and SCREEN_OFF reach no manifest receiver). It serves no data.
 */
class NasInitializer : ContentProvider() {

    override fun onCreate(): Boolean {
        val application = context?.applicationContext as? Application ?: return false
        com.naver.ads.internal.ContextHolder.initialize(application)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) = BackgroundStateDetector.onActivityStarted(activity)
            override fun onActivityStopped(activity: Activity) = BackgroundStateDetector.onActivityStopped(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) =
                BackgroundStateDetector.setScreenOn(intent.action == Intent.ACTION_SCREEN_ON)
        }, IntentFilter(Intent.ACTION_SCREEN_ON).apply { addAction(Intent.ACTION_SCREEN_OFF) })
        startGfpSdk(application)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /** What an SDK started here tells the common module: flag values it received, fragment states it ignores. */
    interface InitializerListener {
        fun onReceivedExtras(extras: Bundle)

        fun onReceivedIgnoreFragmentLifecycleStates(states: Set<FragmentLifecycleState>)
    }

    private companion object {
        const val GFP_SDK = "com.naver.gfpsdk.internal.InternalGfpSdk"

        /**
         * Starts the ad SDK (com.naver.gfpsdk) when the app has it, found by class name; what its
         * start throws (a blank com.naver.gfpsdk.PUBLISHER_CD) is the app's mistake and is thrown on.
         */
        fun startGfpSdk(context: Context) {
            val sdk = runCatching { Class.forName(GFP_SDK) }.getOrNull() ?: return
            val listener = object : InitializerListener {
                override fun onReceivedExtras(extras: Bundle) = InternalFlags.onReceivedExtras(extras)

                // No fragment lifecycle is watched in this build: nothing to leave out.
                override fun onReceivedIgnoreFragmentLifecycleStates(states: Set<FragmentLifecycleState>) {}
            }
            val eventHub = EventHub { NasLogger.d("EventHub", "%s", it) }
            try {
                sdk.getMethod("initialize", Context::class.java, String::class.java, EventHub::class.java, InitializerListener::class.java)
                    .invoke(null, context, userId(context), eventHub, listener)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }

        /** An id of this installation, made at its first start. */
        fun userId(context: Context): String {
            val preferences = context.getSharedPreferences("com.naver.ads", Context.MODE_PRIVATE)
            return preferences.getString("user_id", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("user_id", it).apply() }
        }
    }
}
