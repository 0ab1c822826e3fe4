package io.adrop.ads.nativeAd

import android.content.Context
import app.nativead.NativeAdView
import org.json.JSONObject

class AdropNativeAd constructor(context: Context, val unitId: String) {
    /** 네이티브 광고 뷰. */
    val loader: NativeAdView

    /** 네이티브 광고 수신 및 노출 콜백. */
    var listener: AdropNativeAdListener? = null

    /** 광고 계정 태그 반환. */
    val accountTag: JSONObject
        get() {
            // A missing or unparsable tag gives an empty JSONObject. Each read builds a new
            // object, so edits made to it are not kept.
            val tag: String? = loader.ad?.accountTag
            return if (tag == null) {
                JSONObject()
            } else {
                try {
                    JSONObject(tag)
                } catch (_: Exception) {
                    JSONObject()
                }
            }
        }

    /** 광고 매체명 반환. */
    val advertiser: String
        get() = loader.ad?.advertiser ?: ""

    /** 광고 매체 도메인 반환. */
    val advertiserURL: String
        get() = loader.ad?.advertiserURL ?: ""

    /** 광고 소재 카테고리 반환. */
    val asset: String
        get() = loader.ad?.asset ?: ""

    /** 광고 본문 텍스트 반환. */
    val body: String
        get() = loader.ad?.body ?: ""

    /** 광고 행동유도버튼 텍스트 반환. */
    val callToAction: String
        get() = loader.ad?.callToAction ?: ""

    /** 광고 커버이미지 경로 반환. */
    val cover: String
        get() = loader.ad?.cover ?: ""

    /** 광고 소재명 반환. */
    val creative: String
        get() = loader.ad?.creative ?: ""

    /** 광고 소재 아이디 반환. */
    val creativeId: String
        get() = loader.creativeId

    /** 광고 소재 태그 반환. */
    val creativeTag: JSONObject
        get() {
            // Uses the same fallback as accountTag.
            val tag: String? = loader.ad?.creativeTag
            return if (tag == null) {
                JSONObject()
            } else {
                try {
                    JSONObject(tag)
                } catch (_: Exception) {
                    JSONObject()
                }
            }
        }

    /** 광고 행동유도버튼 클릭시 이동될 목적지 URL 반환. */
    val destinationURL: String
        get() = loader.ad?.destinationURL ?: ""

    /** 광고 기타 정보 반환. */
    val extra: JSONObject
        get() {
            val json = JSONObject()
            // A null id or text becomes an empty string. When entries share an id, only the last
            // text is kept.
            loader.ad?.extra?.forEach { p ->
                val id: String = p?.id ?: ""
                val text: String = p?.text ?: ""
                json.put(id, text)
            }
            return json
        }

    /** 광고 제목 반환. */
    val headline: String
        get() = loader.ad?.headline ?: ""

    /** 광고 아이콘 이미지 경로 반환. */
    val icon: String
        get() = loader.ad?.icon ?: ""

    /** 광고 프로파일 정보 반환. */
    val profile: AdropNativeAdProfile
        get() {
            val profile = loader.ad?.profile
            val displayName: String = profile?.displayName ?: ""
            val displayLogo: String = profile?.displayLogo ?: ""
            val link: String = profile?.link ?: ""
            // Every field defaults to an empty string. The constructor takes logo, name, link in
            // that order.
            return AdropNativeAdProfile(displayLogo, displayName, link)
        }

    init {
        // The loader receives this object during construction, while listener is still null.
        loader = NativeAdView(context, this@AdropNativeAd)
    }

    /** 자원 해체. */
    fun destroy() {
        // The listener is cleared before the loader is released.
        listener = null
        loader.destroy()
    }

    /** 자원 해체 여부 반환. */
    fun isDestroyed(): Boolean = loader.isAdReleased()

    /** 로드 여부 반환. */
    fun isLoaded(): Boolean = !loader.ad?.id.isNullOrEmpty()

    /** 네이티브 광고 요청. */
    fun load() {
        // isLoaded turns true only after the loaded ad has a non-empty id.
        loader.load()
    }
}
