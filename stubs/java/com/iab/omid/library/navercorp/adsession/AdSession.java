// Stand-in for the OM SDK's ad session (see ../Omid.java): its state (CREATED, STARTED, FINISHED), its id
// and the events it is told, in order; every session made in this process is kept in sessions().
package com.iab.omid.library.navercorp.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class AdSession {
    public enum State { CREATED, STARTED, FINISHED }

    private static final List<AdSession> SESSIONS = Collections.synchronizedList(new ArrayList<>());

    private final String adSessionId = UUID.randomUUID().toString();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private State state = State.CREATED;

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        AdSession session = new AdSession();
        SESSIONS.add(session);
        return session;
    }

    /** The sessions made so far, oldest first. */
    public static List<AdSession> sessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }

    /** The stand-in measures no view: it keeps none. */
    public void registerAdView(View adView) {
    }

    public void start() {
        if (state == State.CREATED) {
            state = State.STARTED;
            record("start");
        }
    }

    public void finish() {
        if (state != State.FINISHED) {
            state = State.FINISHED;
            record("finish");
        }
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public State getState() {
        return state;
    }

    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Records an event; events after the session finished are errors, as in the OM SDK. */
    public void record(String event) {
        if (state == State.FINISHED && !event.equals("finish")) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add(event);
    }
}
