/*
 * Enumerates creative categories whose wire strings equal their constant names. fromValue ignores
 * case and returns null rather than UNKNOWN when nothing matches.
 */
package com.naver.gfpsdk.internal;

public enum CreativeType2 {
    BANNER("BANNER"),
    NATIVE("NATIVE"),
    VIDEO("VIDEO"),
    COMBINED("COMBINED"),
    UNKNOWN("UNKNOWN");

    public final String value;

    CreativeType2(String value) {
        this.value = value;
    }

    /**
     * Fresh array on each call, holding the same constants as values() in declaration order.
     */
    public static CreativeType2[] allTypes() {
        return new CreativeType2[]{BANNER, NATIVE, VIDEO, COMBINED, UNKNOWN};
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Needs the exact constant name, case included, or Enum.valueOf throws
     * IllegalArgumentException.
     */
    public static CreativeType2 fromName(String name) {
        return Enum.valueOf(CreativeType2.class,name);
    }


    public static CreativeType2 fromValue(String value) {
        for (CreativeType2 category : values()) {
            if (category.value.equalsIgnoreCase(value)) {
                return category;
            }
        }
        return null;
    }
}
