// Stand-in for the OM SDK's VAST properties (see ../../Omid.java).
package com.iab.omid.library.navercorp.adsession.media;

public final class VastProperties {
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean autoPlay, Position position) {
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(autoPlay, position);
    }

    @Override
    public String toString() {
        return "{skippable=false, autoPlay=" + autoPlay + ", position=" + position + "}";
    }
}
