package com.naver.ads.network

/** The body of a call whose answer is taken as text. */
class DefaultResponse(val body: String)
