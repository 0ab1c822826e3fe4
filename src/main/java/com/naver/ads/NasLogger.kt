/*
 * Every level method passes its priority, tag, message and args to log, which builds the text and
 * writes it to logcat with Log.println under that tag.
 */
package com.naver.ads

import android.util.Log
import java.util.Locale

/** Logcat logger of the SDK; a message with args is a format string. */
object NasLogger {

    @JvmStatic
    fun v(tag: String, msg: String?, vararg args: Any?) = log(Log.VERBOSE, tag, msg, args)

    @JvmStatic
    fun d(tag: String, msg: String?, vararg args: Any?) = log(Log.DEBUG, tag, msg, args)

    @JvmStatic
    fun i(tag: String, msg: String?, vararg args: Any?) = log(Log.INFO, tag, msg, args)

    @JvmStatic
    fun w(tag: String, msg: String?, vararg args: Any?) = log(Log.WARN, tag, msg, args)

    @JvmStatic
    fun e(tag: String, msg: String?, vararg args: Any?) = log(Log.ERROR, tag, msg, args)

    private fun log(priority: Int, tag: String, msg: String?, args: Array<out Any?>) {
        // Formats only when args are given, in Locale.US: d("T", "%d ads", 3) logs "3 ads".
        // Without args a "%" stays literal, and a null message logs "null".
        val text = if (msg != null && args.isNotEmpty()) String.format(Locale.US, msg, *args) else msg.toString()
        Log.println(priority, tag, text)
    }
}
