// Stand-in for the OM SDK's media interaction types (see ../../Omid.java).
package com.iab.omid.library.navercorp.adsession.media;

public enum InteractionType { CLICK }
