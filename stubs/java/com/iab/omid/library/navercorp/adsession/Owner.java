// Stand-in for the OM SDK's event owners (see ../Omid.java).
package com.iab.omid.library.navercorp.adsession;

public enum Owner { NATIVE, NONE }
