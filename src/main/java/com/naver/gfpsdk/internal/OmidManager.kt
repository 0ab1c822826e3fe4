/*
 * Activates the OMID SDK once per process and adds its measurement script to ad markup. activate
 * loads the bundled script, activates the SDK and records whether it reports active. Until that
 * flag is true, injectScript and injectScriptUrl return the markup unchanged. All of this state
 * lives in the singleton and is shared by every caller.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import com.iab.omid.library.navercorp.Omid
import com.iab.omid.library.navercorp.ScriptInjector
import com.iab.omid.library.navercorp.adsession.Partner
import com.naver.ads.NasLogger
import com.naver.gfpsdk.R
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.use

internal object OmidManager {

    const val TAG = "OmidManager"

    /**
     * Marker passed to the injector as script content. It lets injectScriptUrl find the tag it
     * produced and swap that tag for an external script tag.
     */
    const val REPLACEMENT_TOKEN = "2s2g3n10vsh_yyj_hve_sj9"
    const val SCRIPT_PLACEHOLDER = "<script type=\"text/javascript\">$REPLACEMENT_TOKEN</script>"
    internal val partner: Partner = Partner.createPartner(
        InternalGfpSdk.sdkProperties.omidPartnerName,
        InternalGfpSdk.sdkProperties.sdkVersion
    )
    /**
     * True only while activate runs. A call that sees it returns without activating again.
     */
    internal val activating = AtomicBoolean(false)
    internal var isActivated = false
    internal var omidJavaScript: String = ""

    @JvmStatic
    internal val isEnabled: Boolean
        get() = isActivated

    @Synchronized
    @JvmStatic
    internal fun activate(applicationContext: Context) {
        if (activating.get()) {
            NasLogger.i(TAG, "[OMID] Activating process is ongoing")
            return
        }

        if (isActivated) {
            NasLogger.w(TAG, "[OMID] Already activated")
            return
        }

        try {
            activating.set(true)

            // The script is loaded before the SDK is activated. A load failure gives an empty
            // string and does not stop activation.
            omidJavaScript = loadOmidJs(applicationContext)
            run {
                Omid.activate(applicationContext)
                val isOmActive = Omid.isActive()
                // The enabled flag follows what the SDK reports after activation, not merely the
                // absence of an exception.
                isActivated = isOmActive
                NasLogger.i(TAG, "[OMID] Activated(${isEnabled})")
            }
        } catch (throwable: Throwable) {
            isActivated = false
            NasLogger.w(TAG, "[OMID] Failed to activate. ", throwable)
        }

        // Cleared after both success and failure, since every throwable is caught above.
        activating.set(false)
    }

    // Reads the bundled OMID SDK script from the raw resources, or "" on an I/O failure
    @JvmStatic
    internal fun loadOmidJs(context: Context): String {
        return try {
            context.resources.openRawResource(R.raw.omsdk_v1).use { inputStream ->
                val buffer = ByteArray(inputStream.available())
                val count = inputStream.read(buffer)
                String(buffer, 0, count, Charset.defaultCharset())
            }
        } catch (e: IOException) {
            NasLogger.e("OmidJsLoader", "[OMID] Fail to load the base javascript", e)
            ""
        }
    }

    @JvmStatic
    internal fun injectScript(adm: String): String {
        if (!isEnabled) {
            NasLogger.w(TAG, "[OMID] Not Enabled but calling injectOmidScriptToAdm")
            return adm
        }

        return try {
            val result = ScriptInjector.injectScriptContentIntoHtml(
                omidJavaScript,
                adm
            )
            result
        } catch (throwable: Throwable) {
            NasLogger.w(TAG, "[OMID] Failed to inject script to ADM. ", throwable)
            adm
        }
    }

    @JvmStatic
    internal fun injectScriptUrl(adm: String, scriptUrl: String): String {
        if (!isEnabled) {
            return adm
        }

        try {
            val omidScriptTag = "<script src=\"$scriptUrl\"></script>"
            // Injects the marker token instead of script text. The matching placeholder tag is
            // then replaced by a tag that points at scriptUrl.
            val result = ScriptInjector.injectScriptContentIntoHtml(REPLACEMENT_TOKEN, adm)

            val replaced = result.replace(
                SCRIPT_PLACEHOLDER,
                omidScriptTag,
                false
            )

            // If no placeholder was found, nothing changed, and the original adm is returned
            // instead of markup containing the bare token.
            return if (replaced != result) {
                replaced
            } else {
                adm
            }
        } catch (throwable: Throwable) {
            NasLogger.w(TAG, "[OMID] Failed to inject script URL to ADM. ", throwable)
        }

        return adm
    }
}
