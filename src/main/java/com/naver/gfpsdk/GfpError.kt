package com.naver.gfpsdk

/**
 * An ad error: its type (with the type's code), a sub code naming the cause and a message.
 */
class GfpError @JvmOverloads constructor(
    type: GfpErrorType,
    code: String,
    description: String?,
    val statType: EventTrackingStatType? = null
) {
    val errorType: GfpErrorType = type
    val errorSubCode: String = code
    val errorMessage: String? = description
    val errorCode: Int
        get() = errorType.errorCode

    override fun toString(): String = "GfpError($errorType[$errorCode], $errorSubCode, $errorMessage)"

    companion object {
        @JvmStatic
        @JvmOverloads
        fun invoke(
            type: GfpErrorType,
            code: String,
            description: String?,
            statType: EventTrackingStatType? = null
        ): GfpError = GfpError(type, code, description, statType)
    }
}

enum class GfpErrorType(val errorCode: Int) {
    INTERNAL_ERROR(0),
    LOAD_PARAM_ERROR(1000),
    LOAD_NO_FILL_ERROR(1001),
    LOAD_ERROR(1002),
    NATIVE_RENDERING_ERROR(2000),
    REWARDED_RENDERING_ERROR(2001)
}

/** How an event came about: as normal or by a timeout. */
enum class EventTrackingStatType {
    NORMAL,
    TIMEOUT
}
