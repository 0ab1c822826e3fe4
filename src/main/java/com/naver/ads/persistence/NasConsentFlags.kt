package com.naver.ads.persistence

import android.content.Context
import android.content.SharedPreferences
import com.naver.ads.NasLogger
import kotlin.jvm.JvmStatic

/**
 * TCF/IAB 가이드와 관련된 동의 플래그를 관리합니다.
 */
object NasConsentFlags {

    private const val LOG_TAG = "NasConsentFlags"
    private const val PREFERENCES_SUFFIX = "_preferences"
    private const val DEFAULT_INT_VALUE = -1

    // TFCD, TFUA
    internal const val KEY_CACHED_TFCD = "com.naver.ads.cached.tfcd"
    internal const val KEY_CACHED_TFUA = "com.naver.ads.cached.tfua"

    // IAB TCF 가이드에 정의된 키
    internal const val KEY_TCF_TC_STRING = "IABTCF_TCString"
    internal const val KEY_TCF_GDPR_APPLY = "IABTCF_gdprApplies"

    // IAB US Privacy에 정의된 키
    internal const val KEY_US_PRIVACY_STRING = "IABUSPrivacy_String"

    /**
     * 캐시된 TFCD 태그
     *
     * null 이면 설정이 되지 않은 상태를 의미합니다.
     */
    @JvmStatic
    val cachedTagForChildDirectedTreatment: Boolean?
        get() = sharedPreferences?.takeIf { it.contains(KEY_CACHED_TFCD) }
            ?.getBoolean(KEY_CACHED_TFCD, false)

    /**
     * 캐시된 TFUA 태그
     *
     * null 이면 설정이 되지 않은 상태를 의미합니다.
     */
    @JvmStatic
    val cachedTagForUnderAgeOfConsent: Boolean?
        get() = sharedPreferences?.takeIf { it.contains(KEY_CACHED_TFUA) }
            ?.getBoolean(KEY_CACHED_TFUA, false)

    /**
     * GDPR 적용 여부 (IABTCF_gdprApplies)
     *
     * -1 이면 값이 없는 경우입니다.
     */
    @JvmStatic
    val tcfGdprApply: Int
        get() = sharedPreferences?.getInt(KEY_TCF_GDPR_APPLY, DEFAULT_INT_VALUE)
            ?: DEFAULT_INT_VALUE

    /**
     * IAB TCF TC String, 값이 없으면 null
     */
    @JvmStatic
    val tcfTcString: String?
        get() = sharedPreferences?.getString(KEY_TCF_TC_STRING, null)

    /**
     * CCPA - US Privacy String, 값이 없으면 null
     */
    @JvmStatic
    val usPrivacyString: String?
        get() = sharedPreferences?.getString(KEY_US_PRIVACY_STRING, null)

    /**
     * 동의 플래그를 읽고 쓰는 SharedPreferences
     */
    internal var sharedPreferences: SharedPreferences? = null

    @JvmStatic
    internal fun initialize(context: Context) {
        // Only the first call takes effect; later calls, even with another context, keep the
        // preferences already obtained.
        if (sharedPreferences != null) return

        // This is the name Android uses for the app's default SharedPreferences, which is where
        // the IAB TCF and US Privacy keys are stored.
        val prefName = context.packageName + PREFERENCES_SUFFIX
        try {
            sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            // On failure sharedPreferences stays null, so every getter returns null or -1 and both
            // setters do nothing.
            NasLogger.e(LOG_TAG, "Couldn't get SharedPreferences ${e.message}")
        }
    }

    /**
     * An unset tag counts as false here. The result is true if either cached tag is true.
     */
    @JvmStatic
    val isChildDirected: Boolean
        get() = cachedTagForChildDirectedTreatment == true || cachedTagForUnderAgeOfConsent == true

    /**
     * null 이면 저장된 TFCD 값을 제거합니다.
     */
    fun setCachedTagForChildDirectedTreatment(tfcd: Boolean?) {
        // apply() writes asynchronously. Before initialize this does nothing.
        sharedPreferences?.edit()
            ?.apply {
                // A null argument removes the key, so the getter reports null afterwards rather
                // than false.
                tfcd?.let { putBoolean(KEY_CACHED_TFCD, it) } ?: remove(KEY_CACHED_TFCD)
            }
            ?.apply()
    }

    fun setCachedTagForUnderAgeOfConsent(tfua: Boolean?) {
        sharedPreferences?.edit()
            ?.apply {
                tfua?.let { putBoolean(KEY_CACHED_TFUA, it) } ?: remove(KEY_CACHED_TFUA)
            }
            ?.apply()
    }
}
