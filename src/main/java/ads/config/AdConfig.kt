/*
 * Keeps the SDK's ad settings (device uid, HTML display template and its macro, active flag, app
 * key and last remote-config time) and copies each change into AdropPreferences. The constructor
 * restores these values from storage and uses built-in templates where none are stored. It then
 * loads the app key from assets and issues a new uid when the uid is empty or the app key differs
 * from the stored one. fetchRemoteConfig runs at most once per 30 minutes on AdropSdk's coroutine
 * scope and applies results through the same setters, so storage is written only when a value
 * changes. canShowPopup reads a per-unit "not again today" timestamp from the same preferences.
 */
package ads.config

import android.app.Application
import android.text.TextUtils
import app.prefs.AdropPreferences
import app.core.AdropSdk
import app.util.UidGenerator
import logging.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Calendar
import org.json.JSONObject

/**
 * The Application is used only for preferences; loadAppKey reads assets through AdropSdk.context
 * instead.
 */
class AdConfig constructor(context: Application) {

    internal val log = Logger(AdConfig::class.java)

    /**
     * Starts empty so that setUid's inequality check accepts the stored value on restore.
     */
    private var uid = ""
        private set
    var displayTag = ""
        private set
    var displayTagMacro = ""
        private set
    var active = true
        private set
    private var appKey: String? = null
        private set

    internal val storage: AdropPreferences = AdropPreferences(context)

    /**
     * Starts at 0, so any positive stored time is accepted, and a fresh install passes the
     * 30-minute gate on its first fetch.
     */
    private var lastConfigAt: Long = 0
        private set

    init {
        val nowAt = System.currentTimeMillis()
        // 원격 설정 정보
        setUid(storage.uid)
        // When nothing is stored, the fallback is a full HTML page whose body is the markup macro
        // placeholder. A stored empty string leaves displayTag as "" because setDisplayTag rejects
        // empty values.
        setDisplayTag(storage.displayTag ?: """<!DOCTYPE html><html><head><meta charset='utf-8'><meta http-equiv='imagetoolbar' content='no'><meta http-equiv='imagetoolbar' content='false'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='robots' content='noodp'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Acme Ads Banner</title><style>button,html,p{margin:0;padding:0}body{min-width:100%;width:1px;margin:0;padding:0;background-color:transparent;font-family:-apple-system,BlinkMacSystemFont,'Apple SD Gothic Neo',Helvetica,'맑은 고딕','Malgun Gothic','돋움',Dotum,sans-serif;font-size:12px;line-height:1.5;text-align:center;position:relative}body img{border:0;vertical-align:top}a{text-decoration:none;color:inherit}.creative{display:block;overflow:hidden;position:relative;max-height:80px;background-color:#f5f7f9;text-align:center}.creative::before{display:block;padding-top:21.334%;content:''}.creative img{position:absolute;top:0;left:0;right:0;bottom:0;width:100%;max-width:375px;margin:0 auto}</style></head><body><%= data.markup %></body></html>""")
        setDisplayTagMacro(storage.displayTagMacro ?: """<%= data.markup %>""")
        setLastConfigAt(storage.lastConfigAt)
        // The field defaults to true, so storage is written here only when the stored flag is
        // false.
        setActive(storage.isActive)
        // new App Key
        loadAppKey()
        // 단말 definition 채번. App Key 가 변할 경우 이전 값을 제거
        if (uid.isEmpty() || !TextUtils.equals(getAppKey(), storage.appKey)) {
            setUid(UidGenerator.generate())
            storage.setAppKey(getAppKey())
        }
    }

    /**
     * 설정 수신 시각
     *
     * @param lastConfigAt
     */
    internal fun setLastConfigAt(lastConfigAt: Long) {
        // The time only moves forward: with 1000 held, a later call with 900 is ignored and
        // storage is not touched.
        if (lastConfigAt > this.lastConfigAt) {
            this.lastConfigAt = lastConfigAt
            this.lastConfigAt.let { storage.setLastConfigAt(it) }
        }
    }

    /**
     * 광고 디스플레이 태그
     *
     * @param displayTag
     */
    internal fun setDisplayTag(displayTag: String) {
        // Empty values are ignored, and an unchanged value causes no preference write.
        if (displayTag.isNotEmpty() && this.displayTag != displayTag) {
            this.displayTag = displayTag
            storage.setDisplayTag(displayTag)
        }
    }

    /**
     * 광고 디스플레이 태그 매크로
     *
     * @param displayTagMacro
     */
    fun setDisplayTagMacro(displayTagMacro: String) {
        if (displayTagMacro.isNotEmpty() && this.displayTagMacro != displayTagMacro) {
            this.displayTagMacro = displayTagMacro
            storage.setDisplayTagMacro(displayTagMacro)
        }
    }

    /**
     *
     * 기기 식별자
     *
     * @param uid
     */
    internal fun setUid(uid: String) {
        // The same guards as the other setters apply: empty or unchanged ids are not stored.
        if (uid.isNotEmpty() && this.uid != uid) {
            this.uid = uid
            storage.setUid(uid)
        }
    }

    /**
     * 원격 설정 정보
     *
     */
    fun fetchRemoteConfig() {
        val nowAt = System.currentTimeMillis()

        // 30 min
        if ((nowAt - lastConfigAt) < (30 * 60 * 1000)) return
        val sdk = AdropSdk
        // The gate above is checked synchronously, but lastConfigAt is updated only inside this
        // coroutine after the fetch succeeds.
        sdk.launch {

            try {
                val config = sdk.api.fetchConfig()

                // A null config or a missing field reverts to the same built-in template the
                // constructor uses.
                val displayTag = config?.displayTag ?: """<!DOCTYPE html><html><head><meta charset='utf-8'><meta http-equiv='imagetoolbar' content='no'><meta http-equiv='imagetoolbar' content='false'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='robots' content='noodp'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Acme Ads Banner</title><style>button,html,p{margin:0;padding:0}body{min-width:100%;width:1px;margin:0;padding:0;background-color:transparent;font-family:-apple-system,BlinkMacSystemFont,'Apple SD Gothic Neo',Helvetica,'맑은 고딕','Malgun Gothic','돋움',Dotum,sans-serif;font-size:12px;line-height:1.5;text-align:center;position:relative}body img{border:0;vertical-align:top}a{text-decoration:none;color:inherit}.creative{display:block;overflow:hidden;position:relative;max-height:80px;background-color:#f5f7f9;text-align:center}.creative::before{display:block;padding-top:21.334%;content:''}.creative img{position:absolute;top:0;left:0;right:0;bottom:0;width:100%;max-width:375px;margin:0 auto}</style></head><body><%= data.markup %></body></html>"""
                setDisplayTag(displayTag)

                val displayTagMacro = config?.displayTagMacro ?: """<%= data.markup %>"""
                setDisplayTagMacro(displayTagMacro)

                // A missing active flag is treated as active.
                setActive(config?.active ?: true)

                val resAt = config?.resAt as? Long ?: System.currentTimeMillis()
                // The recorded time is the device clock when the response is applied.
                setLastConfigAt(System.currentTimeMillis())
            } catch (e: Exception) {
                // Any exception is logged and swallowed. lastConfigAt stays unchanged, so the next
                // call past the gate tries again.
                log.log("remote config failed. $e")
            }
        }
    }

    /**
     * 애플리케이션 식별자
     *
     */
    fun loadAppKey() {
        val context = AdropSdk.context
        try {
            context.assets.open("adrop_service.json").use { inputStream ->
                BufferedReader(
                    InputStreamReader(inputStream, Charsets.UTF_8), 8192
                ).use { reader ->
                    val json = JSONObject(reader.readText())
                    // optString yields "" when app_key is absent, so getAppKey then returns "".
                    appKey = json.optString("app_key")
                }
            }
        } catch (e: Exception) {
           // If the asset cannot be opened or parsed, appKey stays null and getAppKey returns "".
           log.log("NOT_FOUND /project path/assets/adrop_service.json. $e")
        }
    }


    /**
     * 원격 설정 정보 서비스 정지 상태
     *
     * @param active
     */
    fun setActive(active: Boolean) {
        if (active != this.active) {
            this.active = active
            storage.setActive(active)
        }
    }

    /**
     * 애플리케이션 식별자
     *
     * @return
     */
    fun getAppKey() = appKey ?: ""

    /** The key sent (encoded) as the remote-config request's apikey: the app key. */
    val apiKey: String get() = getAppKey()

    /** The device identifier sent as the remote-config request's userId. */
    val deviceId: Lazy<String> get() = lazyOf(uid)

    /** The Authorization header of every request: the app key. */
    fun authToken(): String = getAppKey()

    /** The GraphQL endpoint (setting adrop.server.url). */
    val postUri: String get() = System.getProperty("adrop.server.url", "https://appsync.example/graphql")

    fun canShowPopup(unitId: String): Boolean {
        val popupNeverShowKey = "adrop_popup_ad_never_show_again_today"
        // The key is the fixed prefix plus unitId. The default 0 means the user never chose to
        // hide this unit.
        val neverShowAt = storage.prefs.getLong(popupNeverShowKey + unitId, 0)
        val nowAt = System.currentTimeMillis()

        // '오늘 다시 보지 않기' 설정 날짜가 오늘보다 이전이면 표시
        val showIt: Boolean = !(
                Calendar.getInstance().apply { timeInMillis = neverShowAt }.get(Calendar.YEAR)
                        >= Calendar.getInstance().apply { timeInMillis = nowAt }.get(Calendar.YEAR)
                        && Calendar.getInstance().apply { timeInMillis = neverShowAt }.get(Calendar.MONTH)
                        >= Calendar.getInstance().apply { timeInMillis = nowAt }.get(Calendar.MONTH)
                        && Calendar.getInstance().apply { timeInMillis = neverShowAt }.get(Calendar.DAY_OF_YEAR)
                        >= Calendar.getInstance().apply { timeInMillis = nowAt }.get(Calendar.DAY_OF_YEAR)
                )
        return showIt
    }
}
