// Stand-in for the OM SDK's impression types (see ../Omid.java).
package com.iab.omid.library.navercorp.adsession;

public enum ImpressionType { VIEWABLE }
