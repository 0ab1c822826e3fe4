/*
 * Maps template type names to enum values. fromTypeName ignores case, so "nn" gives NATIVE_NORMAL,
 * and null or unmatched input gives NONE.
 */
package com.naver.gfpsdk.internal

internal enum class NativeTemplateType(val typeName: String) {
    NONE(""),
    NATIVE_NORMAL("NN"),
    NATIVE_SIMPLE("NS");

    companion object {
        fun fromTypeName(typeName: String?): NativeTemplateType {
            return values().find {
                it.typeName.equals(
                    typeName, ignoreCase = true
                )
            } ?: NONE
        }
    }
}
