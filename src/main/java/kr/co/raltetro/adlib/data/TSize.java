package kr.co.raltetro.adlib.data;

import java.util.HashMap;

/**
 * Width and height of a banner or video impression, sent as {"w":..,"h":..}.
 */
class TSize {
    int w;
    int h;

    public HashMap<String, Object> getData() {
        HashMap<String, Object> rtnData = new HashMap<>();
        rtnData.put("w", w);
        rtnData.put("h", h);
        return rtnData;
    }

    @Override
    public String toString() {
        return "TSize{w=" + w + ", h=" + h + '}';
    }
}
