// Stand-in for the OM SDK's session configuration (see ../Omid.java): who owns the impression and media
// events; the stand-in keeps none of it.
package com.iab.omid.library.navercorp.adsession;

public final class AdSessionConfiguration {
    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}
