// Stand-in for the OM SDK's verification script resource (see ../Omid.java): kept, never loaded.
package com.iab.omid.library.navercorp.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    public final String vendorKey, parameters;
    public final URL url;

    private VerificationScriptResource(String vendorKey, URL url, String parameters) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource(null, url, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url,
            String parameters) {
        return new VerificationScriptResource(vendorKey, url, parameters);
    }
}
