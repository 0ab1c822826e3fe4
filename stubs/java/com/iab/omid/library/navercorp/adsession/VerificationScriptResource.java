// Stand-in for the OM SDK's verification script resource (see ../Omid.java): neither kept nor loaded.
package com.iab.omid.library.navercorp.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private VerificationScriptResource() {
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource();
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url,
            String parameters) {
        return new VerificationScriptResource();
    }
}
