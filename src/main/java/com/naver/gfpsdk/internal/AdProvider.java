/*
 * Enumerates ad providers, each paired with a wire string that getValue and toString return.
 * fromValue maps such a string back to its constant ignoring case, while fromName needs the exact
 * constant name.
 */
package com.naver.gfpsdk.internal;

public enum AdProvider {
    NDA_BANNER ("SF"),
    NDA_BANNER_JS ("NDP"),
    NDA_BANNER_JS_TAG ("JS_TAG"),
    NDA_VIDEO("GV"),
    DFP("GOOGLE_ADMOB"),
    IMA("GOOGLE_IMA"),
    FAN("FAN"),
    INMOBI("INMOBI"),
    UNITY("UNITY"),
    NDA_NATIVE_SIMPLE("NS"),
    NDA_NATIVE_NORMAL("NN"),
    APPLOVIN("APPLOVIN_NEW"),
    VUNGLE("VUNGLE"),
    DT("DIGITAL_TURBINE"),
    IS("IRONSOURCE"),
    APS("AMAZON"),
    LAN("LAN"),
    EMPTY("EMPTY");

    public final String value;

    AdProvider(String value) {
        this.value = value;
    }

    /**
     * Builds a new array on each call, holding the same constants as values() in declaration
     * order.
     */
    public static AdProvider[] allProviders() {
        return new AdProvider[] {NDA_BANNER, NDA_BANNER_JS, NDA_BANNER_JS_TAG, NDA_VIDEO,
                DFP, IMA, FAN, INMOBI, UNITY, NDA_NATIVE_SIMPLE, NDA_NATIVE_NORMAL, APPLOVIN, VUNGLE, DT, IS, APS, LAN, EMPTY};
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException when no constant has exactly this name, so
     * fromName(NDA_BANNER.toString()) fails; use fromValue for wire strings.
     */
    public static AdProvider fromName(String name) {
        return Enum.valueOf(AdProvider.class,name);
    }

    /**
     * Scans in declaration order and the first case-insensitive match wins, so "gv" gives
     * NDA_VIDEO; unknown or null input gives null.
     */
    public static AdProvider fromValue(String value) {
        for (AdProvider type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
