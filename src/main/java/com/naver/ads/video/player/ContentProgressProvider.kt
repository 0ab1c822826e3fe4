package com.naver.ads.video.player

import android.os.Parcelable

/** Tells an in-stream request where its content stands; a [com.naver.ads.video.VideoAdsRequest] parcels it. */
interface ContentProgressProvider : Parcelable
