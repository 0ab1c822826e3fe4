package app.util

import android.os.Build
import app.core.AdropSdk
import io.adrop.ads.Adrop
import java.util.Locale
import java.util.TimeZone

/** Facts of the device and the host app sent with each ad request. */
internal object PopupAdState {
    val sdkVersion: Lazy<String> get() = lazyOf(Adrop.sdkVersion)
    val packageName: Lazy<String> get() = lazyOf(AdropSdk.context.packageName)
    val locale: Lazy<Locale> get() = lazyOf(Locale.getDefault())
    val timeZone: Lazy<String> get() = lazyOf(TimeZone.getDefault().id)
    val deviceModel: Lazy<String> get() = lazyOf(Build.MODEL ?: "")
    val osVersion: Lazy<String> get() = lazyOf(Build.VERSION.RELEASE ?: "")
    val appVersion: Lazy<String>
        get() = lazyOf(
            try {
                AdropSdk.context.run { packageManager.getPackageInfo(packageName, 0).versionName } ?: ""
            } catch (e: Exception) {
                ""
            }
        )

    /** No location permission is asked for: the position is sent as 0, 0. */
    val latitude: Lazy<Number> = lazyOf(0)
    val longitude: Lazy<Number> = lazyOf(0)
}
