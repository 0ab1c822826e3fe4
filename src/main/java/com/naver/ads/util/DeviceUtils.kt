/*
 * Static helpers over a Context. They convert between dp and pixels using the display density,
 * read the screen size, and look up package information and system services. Lookups wrapped in
 * runCatching return null when they throw instead of passing the exception on.
 */
package com.naver.ads.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import kotlin.math.roundToInt

object DeviceUtils {

    /**
     * Example: at density 2.75, 16 dp is 44 px.
     */
    @JvmStatic
    fun dpToPixelsAsFloat(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * Rounds to the nearest pixel: at density 1.33, 10 dp gives 13.3, so 13.
     */
    @JvmStatic
    fun dpToPixels(context: Context, dp: Float): Int = dpToPixelsAsFloat(context, dp).roundToInt()

    @JvmStatic
    fun dpToPixels(context: Context, dp: Int): Int = dpToPixels(context, dp.toFloat())

    /**
     * The inverse of dpToPixelsAsFloat, without rounding.
     */
    @JvmStatic
    fun pixelsToDpAsFloat(context: Context, px: Int): Float = px / context.resources.displayMetrics.density

    @JvmStatic
    fun getScreenWidthInPixels(context: Context): Int? = context.resources?.displayMetrics?.widthPixels

    @JvmStatic
    fun getScreenHeightInPixels(context: Context): Int? = context.resources?.displayMetrics?.heightPixels

    /** Screen width in dp. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int? =
        getScreenWidthInPixels(context)?.let { pixelsToDpAsFloat(context, it).roundToInt() }

    /** Screen height in dp. */
    @JvmStatic
    fun getScreenHeight(context: Context): Int? =
        getScreenHeightInPixels(context)?.let { pixelsToDpAsFloat(context, it).roundToInt() }

    /**
     * Any exception while loading the label yields null.
     */
    @JvmStatic
    fun getApplicationName(context: Context): String? =
        runCatching { context.applicationInfo.loadLabel(context.packageManager).toString() }.getOrNull()

    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getInstallerPackageName(context: Context): String? = runCatching {
        val pm: PackageManager = context.packageManager
        // From Android R on, the install-source API is used, because getInstallerPackageName is
        // deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            pm.getInstallerPackageName(context.packageName)
        }
    }.getOrNull()

    /**
     * Null when the service is unavailable or is not a ConnectivityManager.
     */
    @JvmStatic
    fun getConnectivityManager(context: Context): ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /** The orientation the activity's manifest entry asks for, or null when it cannot be read. */
    @JvmStatic
    fun getActivityInfoOrientation(activity: Activity): Int? = runCatching {
        // An unreadable activity, for example one whose component is not found, yields null.
        activity.packageManager.getActivityInfo(activity.componentName, 0).screenOrientation
    }.getOrNull()
}
