/*
 * Enumerates ad formats whose wire strings equal their constant names, so toString output also
 * works with fromName.
 */
package com.naver.gfpsdk.internal;

public enum AdType {
    REWARDED("REWARDED"),
    INTERSTITIAL("INTERSTITIAL"),
    INSTREAM_VIDEO("INSTREAM_VIDEO"),
    BANNER("BANNER");

    public final String value;

    AdType(String value) {
        this.value = value;
    }

    public static AdType[] allTypes() {
        return new AdType[]{REWARDED, INTERSTITIAL, INSTREAM_VIDEO, BANNER};
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Throws IllegalArgumentException unless the name matches a constant exactly, case included.
     */
    public static AdType fromName(String name) {
        return Enum.valueOf(AdType.class, name);
    }

    /**
     * Unlike fromName, this never throws: a null or unmatched value falls through to BANNER, so a
     * misspelt format is treated as a banner.
     */
    public static AdType fromValue(String value) {
        for (AdType type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // 기본값
        return BANNER;
    }
}
