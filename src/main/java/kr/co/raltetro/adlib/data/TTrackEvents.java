/*
 * Keeps tracking entries grouped by event name and fires the matching URLs when playback reaches
 * them. Each name maps to a list of TMap entries in the order they were put, and index arguments
 * are positions in that per-name list. The put methods append entries, the accessors read or
 * change one entry by name and index, and isIncludeTime decides which entries are due and starts a
 * TUriTD thread for each URL it sends.
 */
package kr.co.raltetro.adlib.data;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.raltetro.adlib.util.THPTOPLog;

public class TTrackEvents {
    private HashMap<String, ArrayList> fArgs;
    ArrayList<TMap> tList;

    public TTrackEvents() {
        fArgs = new HashMap<String, ArrayList>();
    }
    public void clear(){
        fArgs.clear();
    }
    /**
     * Each put overload appends to the name's list, creating the list on the first entry for that
     * name; duplicate entries are kept.
     */
    public void put(String fParam) {
        TMap tMap = new TMap(fParam);

        if (fArgs.containsKey(fParam)) {
            ArrayList list = new ArrayList<TMap>();
            list = fArgs.get(fParam);
            list.add(tMap);
            fArgs.put(fParam, list);
        } else {
            ArrayList list = new ArrayList<TMap>();
            list.add(tMap);
            fArgs.put(fParam, list);
        }
    }
    public void put(String fParam, String percent, double duration, String uri) {
        TMap tMap = new TMap(fParam, percent, uri);
        // Unlike the other overloads, this one also sets the entry's time from percent and
        // duration.
        tMap.setfTime(percent, duration);

        if (fArgs.containsKey(fParam)) {
            ArrayList list = new ArrayList<TMap>();
            list = fArgs.get(fParam);
            list.add(tMap);
            fArgs.put(fParam, list);
        } else {
            ArrayList list = new ArrayList<TMap>();
            list.add(tMap);
            fArgs.put(fParam, list);
        }
    }
    public void put(String fParam, String percent, String uri) {
        // Skips the entry only when both percent and uri are blank after trimming; either one
        // alone is enough to store it.
        if(percent.trim().length()<1 && uri.trim().length()<1){
            return;
        }

        TMap tMap = new TMap(fParam, percent, uri);

        if (fArgs.containsKey(fParam)) {
            ArrayList list = new ArrayList<TMap>();
            list = fArgs.get(fParam);
            list.add(tMap);
            fArgs.put(fParam, list);
        } else {
            ArrayList list = new ArrayList<TMap>();
            list.add(tMap);
            fArgs.put(fParam, list);
        }
    }
    public TMap get(String fParam, int index) {
        // Throws if the name has no list or the index is out of range.
        return (TMap) fArgs.get(fParam).get(index);
    }
    public String getTime(String fParam, int index) {
        return get(fParam,index).getfTime();
    }
    public void setTime(String fParam, String fTime, int index) {
        get(fParam,index).setfTime(fTime);
    }
    public int getMileSec(String fParam, int index){
        try {
            // Any failure, such as an unknown name or index, is returned as -1 instead of being
            // thrown.
            return get(fParam, index).getfMileSec();

        }catch (Exception e){
            return -1;
        }

    }
    public void setTime(String fParam, String fTime, double duration, int index){
        get(fParam,index).setfTime(fTime,duration);
    }
    public String getUri(String fParam, int index){
        // An unknown name gives an empty string, but a bad index for a known name still throws.
        if(fArgs.containsKey(fParam)) {
            return get(fParam, index).getfUri();
        }else{
            return "";
        }
    }
    public void setUri(String fParam, String fUri, int index){
        get(fParam,index).setfUri(fUri);
    }
    public boolean IsChk(String fParam, int index){
        return get(fParam,index).isfChk();
    }
    public void setIsChk(String fParam, boolean fChk, int index){
        get(fParam, index).setfChk(fChk);
    }

    // Impression fires every URL; other events fire the first unchecked entry whose time window contains the given time
    public boolean isIncludeTime(String key, int time){
        // Any exception inside, such as a name that was never put, is caught, and the method
        // returns false.
        try {
            // Impression entries use no checked flag, so each call starts one request per stored
            // URL again, and the method then returns false.
            if (key.equals("Impression")) {
                for(int i=0; i< fArgs.get(key).size(); i++){
                    new TUriTD(key, getUri(key,i)).start();
                }
            } else{
                for(int i=0; i< fArgs.get(key).size(); i++){
                    int tSec = getMileSec(key,i);
                    boolean tChk = IsChk(key,i);

                    // An entry is due when it is unchecked and time lies in [tSec, tSec+1000), or
                    // when it is unchecked and its value is 0. For tSec 5000, a time of 5400 fires
                    // and 6000 does not; only the first due entry is handled per call.
                    if((!tChk && tSec<=time && time<tSec+1000) || (!tChk && tSec==0)){
                        // The entry is marked before the request starts, so the same entry never
                        // fires twice; SkipOffset entries are marked and reported as true but send
                        // nothing.
                        setIsChk(key,true,i);
                        if(!key.trim().equals("SkipOffset")) {
                            new TUriTD(key, getUri(key, i)).start();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    // Sends a GET request to a tracking URL on a background thread
    class TUriTD extends Thread{
        private String fKey;
        private String fUri;

        public TUriTD(String fKey, String uri){
            this.fKey = fKey;
            this.fUri = uri;
        }
        /**
         * The GET is sent when the response code is read. The code and message are only logged,
         * exceptions are logged and swallowed, and the connection is closed either way.
         */
        public void run(){
            HttpURLConnection conn= null;
            try {
                conn = (HttpURLConnection) new URL(fUri).openConnection();
                conn.setRequestMethod("GET");
                int resCode = conn.getResponseCode();
                String msg = conn.getResponseMessage();
                THPTOPLog.logDebug("ResCode: "+resCode + " TUriTD : Key - "+fKey+" , Url - "+fUri+ " , msg - "+msg);
            } catch (Exception e) {
                THPTOPLog.logDebug("TUriTD : "+e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
