package com.naver.gfpsdk

/** The host's options of a video ad, handed on in VideoAdMutableParam. */
class GfpVideoAdOptions
