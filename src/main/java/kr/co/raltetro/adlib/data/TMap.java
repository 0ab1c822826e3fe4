package kr.co.raltetro.adlib.data;

import kr.co.raltetro.adlib.util.TFunc;

/**
 * One tracking entry: its event name, the time it fires at ("00:00:00.000", blank fires at once),
 * the URL to call and whether it has fired.
 */
public class TMap {
    private String fKey;
    private String fTime = "";
    private int fMileSec = 0;
    private String fUri = "";
    private boolean fChk = false;

    public TMap(String key) {
        this.fKey = key;
    }

    public TMap(String key, String time, String uri) {
        this.fKey = key;
        setfTime(time);
        this.fUri = uri;
    }

    public String getfTime() {
        return fTime;
    }

    public void setfTime(String time) {
        this.fTime = time;
        this.fMileSec = time == null || time.trim().isEmpty() ? 0 : TFunc.TimeToMilisec(time);
    }

    /** The time as the given share (0.25, 0.5, 0.75) of the given duration string. */
    public void setfTime(String time, double ratio) {
        this.fTime = time;
        this.fMileSec = time == null || time.trim().isEmpty() ? 0 : TFunc.TimeToMilisec(time, ratio);
    }

    public int getfMileSec() {
        return fMileSec;
    }

    public String getfUri() {
        return fUri;
    }

    public void setfUri(String uri) {
        this.fUri = uri;
    }

    public boolean isfChk() {
        return fChk;
    }

    public void setfChk(boolean chk) {
        this.fChk = chk;
    }
}
