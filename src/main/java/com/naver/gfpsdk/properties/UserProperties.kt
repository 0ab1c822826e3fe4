package com.naver.gfpsdk.properties

/** What the host tells about its user, sent with each ad call; null values are left out. */
interface UserProperties {
    val id: String?
    val yob: Int?
    val country: String?
    val language: String?
    val gender: Gender?
    val abt: String?
    val contentId: String?
    val cookies: Map<String, String>
    val cookieString: String?
    val customParameter: Map<String, String>
    val tagForChildDirectedTreatment: Boolean?
    val tagForUnderAgeOfConsent: Boolean?

    enum class Gender(val code: String) { MALE("M"), FEMALE("F"), OTHER("O") }
}
