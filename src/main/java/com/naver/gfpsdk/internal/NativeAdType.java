/*
 * Enumerates native ad layouts with short wire strings. fromValue maps such a string back ignoring
 * case, while fromName needs the exact constant name.
 */
package com.naver.gfpsdk.internal;

public enum NativeAdType {
    BANNER_IMAGE("BI"),
    BANNER_NATIVE("BN"),
    FEED_NATIVE("FN");

    public final String value;

    NativeAdType(String value) {
        this.value = value;
    }

    /**
     * Fresh array on each call, holding the same constants as values() in declaration order.
     */
    public static NativeAdType[] allTypes() {
        return new NativeAdType[]{BANNER_IMAGE, BANNER_NATIVE, FEED_NATIVE};
    }

    /**
     * Getters
     */
    public String getValue() {
        return value;
    }

    public static NativeAdType fromName(String name) {
        return Enum.valueOf(NativeAdType.class, name);
    }

    /**
     * First case-insensitive match wins, so "bn" gives BANNER_NATIVE; null or unmatched input
     * returns null.
     */
    public static NativeAdType fromValue(String value) {
        for (NativeAdType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
