/*
 * Mutable holder for one tracking entry as three strings (event, URI and offset), each starting
 * empty and replaced whole by its setter.
 */
package kr.co.raltetro.adlib.dto;

public class TTrackingVO {
    String fEvent = "";
    String fUri = "";
    String fOffset = "";

    public String getfEvent() {
        return fEvent;
    }

    public void setfEvent(String fEvent) {
        this.fEvent = fEvent;
    }

    public String getfUri() {
        return fUri;
    }

    public void setfUri(String fUri) {
        this.fUri = fUri;
    }

    public String getfOffset() {
        return fOffset;
    }

    public void setfOffset(String fOffset) {
        this.fOffset = fOffset;
    }

    @Override
    public String toString() {
        // All three fields are printed in single quotes, so an unset field shows as ''.
        return "TTrackingVO{" +
                "fEvent='" + fEvent + '\'' +
                ", fUri='" + fUri + '\'' +
                ", fOffset='" + fOffset + '\'' +
                '}';
    }
}
