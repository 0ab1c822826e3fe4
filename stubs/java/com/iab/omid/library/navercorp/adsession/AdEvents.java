// Stand-in for the OM SDK's ad events (see ../Omid.java): tells its session the load and the impression.
package com.iab.omid.library.navercorp.adsession;

import com.iab.omid.library.navercorp.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (session.getState() != AdSession.State.STARTED) throw new IllegalStateException("AdSession is not started");
        session.record("impression");
    }

    public void loaded() {
        session.record("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        session.record("loaded " + vastProperties);
    }
}
