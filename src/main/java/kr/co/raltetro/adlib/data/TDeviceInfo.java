/*
 * Collects a device description once at construction, from the Android context through TDevice and
 * TFunc, and exposes it as a string-keyed map for a request body. Fields with setters can be
 * overridden before getData is called, and getData reads whatever values are current at that
 * moment.
 */
package kr.co.raltetro.adlib.data;

import android.content.Context;

import java.util.HashMap;

import kr.co.raltetro.adlib.util.TDevice;
import kr.co.raltetro.adlib.util.TFunc;

class TDeviceInfo {
    String ua;
    String ip;
    String make;
    String model;
    String os;
    String osv;
    String ifa;

    public TDeviceInfo(Context ctx) {
        os = "Android";
        ifa = "";
        TDevice device = new TDevice(ctx);
        // Built from the model name, a space, the model release and a fixed SDK tag, so editing
        // the tag text changes the ua value that getData reports.
        ua = device.modelName()+" "+device.modelRelease()+" Android OS DCSDKVer=1.0.0";
        ip = TFunc.getLocalIpAddress();
        make = TFunc.getDeviceManufacturer();
        model = device.modelName();
        osv = String.valueOf(device.versionOS());
    }

    public String getIfa() {
        return ifa;
    }

    public void setIfa(String ifa) {
        // An empty string is ignored, so the default empty value, or one set earlier, is kept.
        if(ifa.length()<1)return;
        this.ifa = ifa;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public HashMap<String, Object> getData(){
        // A fresh map is built on each call, holding the seven fields under their own names.
        HashMap<String, Object> rtnData = new HashMap<>();
        rtnData.put("ua",ua);
        rtnData.put("ip",ip);
        rtnData.put("make",make);
        rtnData.put("model",model);
        rtnData.put("os",os);
        rtnData.put("osv",osv);
        rtnData.put("ifa",ifa);
        return rtnData;
    }

    @Override
    public String toString() {
        return "TDeviceInfo{" +
                "ua='" + ua + '\'' +
                ", ip='" + ip + '\'' +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", osv='" + osv + '\'' +
                ", ifa='" + ifa + '\'' +
                '}';
    }
}
