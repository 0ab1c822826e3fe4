/*
 * Holds the app fields of a request body. The constructor fills them from the host app through
 * TDevice. getData turns them into a map under the keys id, name, bundle, storeurl and ver. id and
 * storeurl start as empty strings until a caller sets them. Each getData call builds a new
 * HashMap, so setter calls made afterwards do not reach maps already returned.
 */
package kr.co.raltetro.adlib.data;

import android.content.Context;

import java.util.HashMap;

import kr.co.raltetro.adlib.util.TDevice;

/**
 * The app object of the request body. Name and bundle start from the host app and are replaced by
 * TReqBody.setAppPackage.
 */
class TAppInfo {
    String id;
    String name;
    String bundle;
    String storeurl;
    String ver;

    public TAppInfo(Context ctx) {
        TDevice device = new TDevice(ctx);
        id = "";
        name = device.appName();
        bundle = device.packageName();
        storeurl = "";
        // ver has no setter here, so it keeps the version name read from the device unless code in
        // this package assigns it directly.
        ver = device.versioName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setStoreurl(String storeurl) {
        this.storeurl = storeurl;
    }

    /**
     * The map holds the field values as they are at call time; a null field goes in as a null
     * value, which HashMap accepts.
     */
    public HashMap<String, Object> getData() {
        HashMap<String, Object> rtnData = new HashMap<>();
        rtnData.put("id", id);
        rtnData.put("name", name);
        rtnData.put("bundle", bundle);
        rtnData.put("storeurl", storeurl);
        rtnData.put("ver", ver);
        return rtnData;
    }

    @Override
    public String toString() {
        return "TAppInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", bundle='" + bundle + '\'' +
                ", storeurl='" + storeurl + '\'' +
                ", ver='" + ver + '\'' +
                '}';
    }
}
