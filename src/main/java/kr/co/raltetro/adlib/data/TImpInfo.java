/*
 * Holds one placement's floor price, currency, ad kind and size, and turns them into a map where
 * the size sits under a key chosen by the ad kind. Construction fills a default id, floor and
 * currency, which callers overwrite through the setters.
 */
package kr.co.raltetro.adlib.data;

import java.util.HashMap;

class TImpInfo {
    String id;
    double bidfloor;
    String bidfloorcur;
    int adType;
    TSize size;

    public TImpInfo() {
        this.id = "159255138600";
        this.bidfloor = 1.6;
        this.bidfloorcur = "USD";
        size = new TSize();
    }

    public String getId() {
        return id;
    }

    /**
     * Id and ad kind are set together; until this is called, adType keeps the int default 0, which
     * getData treats as banner.
     */
    public void setId(String id, int adType) {
        this.id = id;
        this.adType = adType;
    }

    public double getBidfloor() {
        return bidfloor;
    }

    public void setBidfloor(double bidfloor) {
        this.bidfloor = bidfloor;
    }

    public String getBidfloorcur() {
        return bidfloorcur;
    }

    public void setBidfloorcur(String bidfloorcur) {
        this.bidfloorcur = bidfloorcur;
    }

    public TSize getSize() {
        return size;
    }

    public void setSize(TSize size) {
        this.size = size;
    }

    /**
     * Writes into the existing size object rather than replacing it, so anyone holding the object
     * from getSize sees the new values.
     */
    public void setSize(int w, int h) {
        size.w = w;
        size.h = h;
    }

    public HashMap<String, Object> getData(String appId){
        HashMap<String, Object> rtnData = new HashMap<>();
        rtnData.put("id",id);
        rtnData.put("bidfloor",bidfloor);
        rtnData.put("bidfloorcur",bidfloorcur);
        // Zero puts the size under "banner"; any other value, for example 1, puts it under
        // "video".
        if(adType == 0) {
            rtnData.put("banner", size.getData());
        }else {
            rtnData.put("video", size.getData());
        }
        return rtnData;
    }

    @Override
    public String toString() {
        return "TImpInfo{" +
                "id='" + id + '\'' +
                ", bidfloor=" + bidfloor +
                ", bidfloorcur='" + bidfloorcur + '\'' +
                ", video=" + size +
                '}';
    }
}
