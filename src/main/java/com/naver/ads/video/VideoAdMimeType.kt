package com.naver.ads.video

/** A video MIME type a media file of a VAST document may have, as the document writes it. */
enum class VideoAdMimeType(val mimeType: String) {
    MP4("video/mp4"),
    WEBM("video/webm"),
    THREE_GPP("video/3gpp"),
    HLS("application/x-mpegURL"),
    DASH("application/dash+xml"),
}
