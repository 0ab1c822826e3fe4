package com.naver.gfpsdk

/** What a native ad's media is: an image, rich media (slots, a template, an extension), or not known. */
enum class GfpMediaType { IMAGE, RICH_MEDIA, UNKNOWN }
