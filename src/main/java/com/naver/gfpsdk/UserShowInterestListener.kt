package com.naver.gfpsdk

/** Told when the user starts or stops showing interest in an ad (fully in view for a second). */
fun interface UserShowInterestListener {
    fun onUserShowInterestChanged(userShowInterest: Boolean)
}
