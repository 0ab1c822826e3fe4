/*
 * Chooses which StyleRecord to apply for the current theme. It holds a default record, a dark
 * record and an optional nested ThemeStyle used for premium results. JSON parsing and Parcel
 * reading both recurse through the rich entry, so a rich style can hold another rich style.
 * resolveStyleForResult picks the nested style for premium results, then lets resolveStyle choose
 * between dark and default.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.isDarkMode
import com.naver.gfpsdk.provider.NativeAdResolveResult
import org.json.JSONObject

internal data class ThemeStyle(
    val default: StyleRecord?,
    val dark: StyleRecord?,
    val rich: ThemeStyle?
) : Parcelable {

    companion object : JSONUnmarshallable<ThemeStyle> {
        const val KEY_DEFAULT = "default"
        const val KEY_DARK = "dark"
        const val KEY_RICH = "rich"

        @JvmField
        val CREATOR: Parcelable.Creator<ThemeStyle> = ThemeStyleCreator()

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): ThemeStyle? {
            if (jsonObject == null) return null

            return runCatching {
                ThemeStyle(
                    default = StyleRecord.createFromJSONObject(jsonObject.optJSONObject(KEY_DEFAULT)),
                    dark = StyleRecord.createFromJSONObject(jsonObject.optJSONObject(KEY_DARK)),
                    rich = createFromJSONObject(jsonObject.optJSONObject(KEY_RICH))
                )
            }.getOrNull()
        }

        // The dark style is used only in dark mode and when it is present
        @JvmStatic
        internal fun ThemeStyle.resolveStyle(context: Context, theme: GfpTheme): StyleRecord? {
            // Dark mode is decided from the theme's resolved value together with the context.
            val isDarkMode = isDarkMode(theme.resolvedTheme, context)

            return if (isDarkMode && dark != null) dark else default
        }

        /**
         * Example: a PREMIUM result with rich present, in dark mode, returns rich.dark if set,
         * otherwise rich.default, which may be null. Any other result, or a null rich, falls back
         * to this style's own choice.
         */
        @JvmStatic
        internal fun ThemeStyle.resolveStyleForResult(
            context: Context,
            theme: GfpTheme,
            resolveResult: NativeAdResolveResult
        ): StyleRecord? = if (resolveResult == NativeAdResolveResult.PREMIUM && rich != null) rich.resolveStyle(
            context,
            theme
        ) else resolveStyle(context, theme)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        // Each of the three fields is written as a 0/1 presence flag followed by its data, in the
        // order default, dark, rich. createFromParcel reads them back in that same order.
        if (default == null) {
            writeInt(0)
        } else {
            writeInt(1)
            default.writeToParcel(parcel, flags)
        }
        if (dark == null) {
            writeInt(0)
        } else {
            writeInt(1)
            dark.writeToParcel(parcel, flags)
        }
        if (rich == null) {
            writeInt(0)
        } else {
            writeInt(1)
            rich.writeToParcel(parcel, flags)
        }
    }

    class ThemeStyleCreator : Parcelable.Creator<ThemeStyle> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            ThemeStyle(
                default = if (readInt() == 0) null else StyleRecord.CREATOR.createFromParcel(parcel),
                dark = if (readInt() == 0) null else StyleRecord.CREATOR.createFromParcel(parcel),
                rich = if (readInt() == 0) null else ThemeStyle.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ThemeStyle?> = arrayOfNulls(size)
    }
}
