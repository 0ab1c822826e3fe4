package com.naver.gfpsdk.provider

/** The host's player of a video ad, handed on in VideoAdMutableParam. */
interface AdVideoPlayer
