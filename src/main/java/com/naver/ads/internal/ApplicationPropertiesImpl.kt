/*
 * Holds the host app's name, version, package name and installer package name as an
 * ApplicationProperties value. fromContext fills these fields from DeviceUtils lookups on a
 * Context.
 */
package com.naver.ads.internal

import android.content.Context
import com.naver.ads.properties.ApplicationProperties
import com.naver.ads.util.DeviceUtils

data class ApplicationPropertiesImpl(
    override val name: String? = null,
    override val version: String? = null,
    override val packageName: String? = null,
    override val installerPackageName: String? = null,
) : ApplicationProperties {

    companion object {
        fun fromContext(context: Context): ApplicationPropertiesImpl {
            val name = DeviceUtils.getApplicationName(context)
            val packageInfo = DeviceUtils.getPackageInfo(context)
            // When getPackageInfo yields null, both version and packageName stay null, while name
            // and installerPackageName are still looked up on their own.
            val version = packageInfo?.versionName
            val packageName = packageInfo?.packageName
            val installerPackageName = DeviceUtils.getInstallerPackageName(context)
            return ApplicationPropertiesImpl(
                name = name,
                version = version,
                packageName = packageName,
                installerPackageName = installerPackageName,
            )
        }
    }
}
