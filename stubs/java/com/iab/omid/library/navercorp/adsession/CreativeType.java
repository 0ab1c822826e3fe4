// Stand-in for the OM SDK's creative types (see ../Omid.java).
package com.iab.omid.library.navercorp.adsession;

public enum CreativeType { HTML_DISPLAY, NATIVE_DISPLAY, VIDEO }
