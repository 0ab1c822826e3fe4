// Stand-in for the OM SDK's video positions (see ../../Omid.java).
package com.iab.omid.library.navercorp.adsession.media;

public enum Position { STANDALONE }
