// Stand-in for the OM SDK's session context (see ../Omid.java): an HTML session (its web view) or a native one
// (the OM script and the verification resources); the stand-in keeps none of them.
package com.iab.omid.library.navercorp.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
            String customReferenceData) {
        return new AdSessionContext();
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScript,
            List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        return new AdSessionContext();
    }
}
