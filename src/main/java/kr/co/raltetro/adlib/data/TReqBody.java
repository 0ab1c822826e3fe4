/*
 * Assembles the body of an ad request: an id from TFunc, one app and one device description built
 * from the context, and a list of placement maps. The ad kind given at construction is passed into
 * every placement, so each one is keyed as banner or video, and getData gathers the pieces into
 * one nested map.
 */
package kr.co.raltetro.adlib.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.raltetro.adlib.util.TFunc;

public class TReqBody {
    String id;  //야드스틱 ID
    String apiKey;  //인증 Key
    ArrayList<HashMap<String, Object>> imp;    //imp object
    TAppInfo app;   //App Object
    TDeviceInfo device; //Device Object 설정

    int adType; //광고 형태
    Context fCtx;
    /**
     * Only used when getData has to create a default placement; placements added through addImp
     * carry their own size.
     */
    int width;
    int height;

    public TReqBody(Context ctx, int adtype) {
        width = 0;
        height = 0;
        id="";
        apiKey="";
        fCtx = ctx;
        imp = new ArrayList<HashMap<String, Object>>();
        app = new TAppInfo(fCtx);
        device = new TDeviceInfo(fCtx);
        id =  TFunc.generateId(fCtx.getContentResolver());
        adType = adtype;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setIfa(String ifa){
        device.setIfa(ifa);
    }
    public String getIfa(){
        return device.getIfa();
    }
    public void setAppId(String appId){
        app.setId(appId);
    }
    public void setSize(int w, int h){
        width = w;
        height = h;
    }
    public void setAppPackage(String id, String name, String bundle, String storeurl){
        app.setId(id);
        app.setName(name);
        app.setBundle(bundle);
        app.setStoreurl(storeurl);
    }

    private void setImp(HashMap<String, Object> impData){
        imp.add(impData);
    }

    /**
     * The placement is turned into a map at once, so later changes made through this object's
     * setters do not reach placements that were already added.
     */
    public void addImp(String impId, double bidFloor, String bidFloorCur, int width, int height){
        TImpInfo i = new TImpInfo();
        i.setId(impId, adType);
        i.setBidfloor(bidFloor);
        i.setBidfloorcur(bidFloorCur);
        i.setSize(width, height);
        setImp( i.getData(app.getId()));
    }

    public void updateDeviceInfo(String make, String model, String os, String osv){
        device.setMake(make);
        device.setModel(model);
        device.setOs(os);
        device.setOsv(osv);

    }

    /**
     * The apiKey is not put into this map.
     */
    public HashMap<String, Object> getData(){
        HashMap<String, Object> rtnData = new HashMap<>();
        rtnData.put("id",id);

        // With no placement added, a default one is appended, with id "1", zero floor, an empty
        // currency and the stored width and height. Because it stays in the list, a later setSize
        // does not change it on the next call.
        if(imp.size()<1){
            addImp("1", 0, "", width, height);
        }
        rtnData.put("imp",imp);
        rtnData.put("app",app.getData());
        rtnData.put("device",device.getData());

        return rtnData;
    }
    @Override
    public String toString() {
        return "TReqBody{" +
                "fCtx=" + fCtx +
                ", id='" + id + '\'' +
                ", imp=" + imp.toString() +
                ", app=" + app.toString() +
                ", device=" + device.toString() +
                '}';
    }
}
