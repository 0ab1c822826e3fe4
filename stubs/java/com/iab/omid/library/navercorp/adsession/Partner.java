// Stand-in for the OM SDK's integration partner (see ../Omid.java).
package com.iab.omid.library.navercorp.adsession;

public final class Partner {
    public final String name, version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
