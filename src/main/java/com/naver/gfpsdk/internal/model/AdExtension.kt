package com.naver.gfpsdk.internal.model

import com.naver.gfpsdk.internal.ThemeStyle

/** The native ad's extension: the style of the ad's frame in each theme. */
internal data class AdExtension(val themeStyle: ThemeStyle?)
