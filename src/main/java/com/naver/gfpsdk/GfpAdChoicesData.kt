package com.naver.gfpsdk

import androidx.annotation.StringRes
import com.naver.gfpsdk.ext.nda.R

/** What an ad's ad-choices icon offers: the privacy page, muting the ad, or both (opt-out). */
sealed class GfpAdChoicesData {
    data class Privacy(val privacyUrl: String) : GfpAdChoicesData()

    data class OptOut(
        val privacyUrl: String,
        override val adMuteFeedbacks: List<AdMuteFeedback> = AdMuteFeedback.values().toList(),
    ) : GfpAdChoicesData(), AdMuteFeedbacksProvider

    data class AdMute(
        override val adMuteFeedbacks: List<AdMuteFeedback> = AdMuteFeedback.values().toList(),
    ) : GfpAdChoicesData(), AdMuteFeedbacksProvider
}

interface AdMuteFeedbacksProvider {
    val adMuteFeedbacks: List<AdMuteFeedback>
}

/** A reason the user gives for muting an ad; its code goes to the mute tracker. */
enum class AdMuteFeedback(val code: String, @StringRes val descriptionResId: Int) {
    NOT_INTERESTED("1", R.string.gfp__ad__ad_mute_feedback_not_interested),
    SEEN_TOO_OFTEN("2", R.string.gfp__ad__ad_mute_feedback_seen_too_often),
    INAPPROPRIATE("3", R.string.gfp__ad__ad_mute_feedback_inappropriate),
}
