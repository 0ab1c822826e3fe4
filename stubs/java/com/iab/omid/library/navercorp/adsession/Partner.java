// Stand-in for the OM SDK's integration partner (see ../Omid.java); the stand-in keeps no name or version.
package com.iab.omid.library.navercorp.adsession;

public final class Partner {
    private Partner() {
    }

    public static Partner createPartner(String name, String version) {
        return new Partner();
    }
}
