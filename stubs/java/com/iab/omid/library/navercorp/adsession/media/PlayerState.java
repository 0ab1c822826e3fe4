// Stand-in for the OM SDK's player states (see ../../Omid.java).
package com.iab.omid.library.navercorp.adsession.media;

public enum PlayerState { NORMAL, FULLSCREEN }
