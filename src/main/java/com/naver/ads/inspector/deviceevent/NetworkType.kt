package com.naver.ads.inspector.deviceevent

/** The kind of network the device is on; [ortbTypeNumber] is OpenRTB's connection type. */
enum class NetworkType(val categorizedName: String, val ortbTypeNumber: Int) {
    NETWORK_TYPE_UNKNOWN("unknown", 0),
    NETWORK_TYPE_OFFLINE("offline", 0),
    NETWORK_TYPE_ETHERNET("ethernet", 1),
    NETWORK_TYPE_WIFI("wifi", 2),
    NETWORK_TYPE_MOBILE("cellular", 3),
}
