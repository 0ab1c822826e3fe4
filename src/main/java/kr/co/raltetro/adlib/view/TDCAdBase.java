/*
 * Abstract RelativeLayout base for ad views. It keeps ad settings in a TInfo and a request body in
 * a TReqBody, records the full screen size at construction, and runs a periodic request thread for
 * subclasses. The public setters copy caller values into fInfo or fReqBody, and the fReqBody ones
 * need a subclass to assign that field first, because it starts null here. Subclasses supply
 * start, pause, resume, finish and the two view builders, and call requestADStart and
 * requestADStop to run and end the background requests.
 */
package kr.co.raltetro.adlib.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.raltetro.adlib.comm.IConstVariables;
import kr.co.raltetro.adlib.comm.TAdRequestRunable;
import kr.co.raltetro.adlib.data.TInfo;
import kr.co.raltetro.adlib.data.TReqBody;
import kr.co.raltetro.adlib.listener.IADBannerListener;
import kr.co.raltetro.adlib.listener.IAdStListener;
import kr.co.raltetro.adlib.network.TImageApi;
import kr.co.raltetro.adlib.util.TDevice;
import kr.co.raltetro.adlib.util.TFunc;

public abstract class TDCAdBase extends RelativeLayout {

    protected IConstVariables.eADMobSetting fADMobSet;

    public Context fCtx;
    public IAdStListener fListener;
    public TDevice fDev;
    public TInfo fInfo = new TInfo();
    public TReqBody fReqBody;
    public TImageApi fImgDWAPI;

    public ImageView fADImage;

    public Rect fLayoutRect = new Rect();
    public boolean fIsStart;

    /**
     * The background request thread and its runnable. Both are null until requestADStart runs with
     * a positive interval, and again after requestADStop.
     */
    public Thread fRequestTD;
    public TAdRequestRunable fRequestRunable;

    /**
     * Close-control colors kept as #AARRGGBB strings; init sets them to opaque grey and white.
     */
    private String fCloseBackgroundColor;
    private String fCloseTextColor;

    public TDCAdBase(Context context) {
        super(context);
        init(context);
    }

    public TDCAdBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this step. It also reads the screen size, so below API 30 this view
     * must be constructed with an Activity context.
     */
    private void init(Context context) {
        fCtx = context;
        fIsStart = false;
        fDev = new TDevice(context);

        fCloseBackgroundColor = "#FF888888";
        fCloseTextColor = "#FFFFFFFF";

        setDeviceSize();
    }

    public void setOnHandler(IAdStListener handler){
        this.fListener = handler;
    }

    public void setMC(String MC){
        this.fInfo.setfMc(MC);
    }

    public void setUC(String UC){ this.fInfo.setfUc(UC);   }

    public void setGender(String gender){ this.fInfo.setfUgd(gender);   }

    /**
     * Writes the id to both holders, so fReqBody must already be assigned.
     */
    public void setIfaID(String ifaID){
        this.fInfo.setfIfa(ifaID);
        this.fReqBody.setIfa(ifaID);
    }

    public void setApikey(String apiKey){
        this.fReqBody.setApiKey(apiKey);
    }

    public void setAppPackage(String domain, String name, String pageURL, String pageRef){
        this.fReqBody.setAppPackage(domain, name, pageURL, pageRef);
    }

    public void setDeviceOption(String os, String osv, String connectionType, String language){
        this.fReqBody.updateDeviceInfo(os, osv, connectionType, language);
    }

    public void setImpOption(String ID, double bidFloor, String bidder){
        // Passes the width and height that fInfo holds at the time of the call, so they must be
        // set beforehand for the impression to carry them.
        this.fReqBody.addImp(ID, bidFloor, bidder, this.fInfo.getfWidth(), this.fInfo.getfHeight());
    }

    public void setKWD(String kwd){ this.fInfo.setfKwd(kwd);   }

    public void setfBacgroundColor(int bgColor){ this.fInfo.setfBacgroundColor(bgColor);   }

    public void setInterval(int interval){ this.fInfo.setfInterval(interval);   }

    public void setTypeOption(IConstVariables.eADType option){
        this.fInfo.setfAdType(option);
    }

    private void setDeviceInfo()
    {
        this.fInfo.setfUip(TFunc.getLocalIpAddress());
        this.fInfo.setfCarr(TFunc.getTelecomName(fCtx));
        this.fInfo.setfMake(TFunc.getDeviceManufacturer());
    }

    private void setDeviceSize(){

        // The rect runs from 0,0 to the real screen size in pixels, not to this view's own size.
        Point device = TFunc.getDevice(fCtx);
        this.fLayoutRect.left = 0;
        this.fLayoutRect.top  = 0;

        this.fLayoutRect.right  = device.x;
        this.fLayoutRect.bottom = device.y;

    }

    abstract public void start();
    abstract public void pause();
    abstract public void resume();
    abstract public void finish();

    abstract protected void setHtmlView();
    abstract protected void setNormalView();

    public String getCloseBackgroundColor() {
        return fCloseBackgroundColor;
    }

    public void setCloseBackgroundColor(String mCloseBackgroundColor) {
        this.fCloseBackgroundColor = mCloseBackgroundColor;
    }

    public String getCloseTextColor() {
        return fCloseTextColor;
    }

    public void setCloseTextColor(String mCloseTextColor) {
        this.fCloseTextColor = mCloseTextColor;
    }

    protected void requestADStart(IADBannerListener adListener) {
        // An interval below 1 starts no thread and leaves the request fields unchanged.
        if(this.fInfo.getfInterval() < 1)
            return;

        this.fRequestRunable = new TAdRequestRunable(adListener, this.fInfo.getfInterval());
        this.fRequestTD = new Thread(this.fRequestRunable);
        // As a daemon, this thread does not keep the process alive. Each call replaces fRequestTD
        // and fRequestRunable, so a thread started earlier is no longer reachable through these
        // fields.
        this.fRequestTD.setDaemon(true);
        this.fRequestTD.start();
    }

    protected void requestADStop() {
        try {
            if (this.fRequestTD != null) {
                // interrupt only sets the thread's flag or breaks a blocking wait, and the thread
                // ends only when the runnable returns. Clearing both references lets a later
                // requestADStart build a new pair, and the catch clears them even if interrupt
                // throws.
                this.fRequestTD.interrupt();
                this.fRequestTD = null;
                this.fRequestRunable = null;
            }
        } catch (Exception e) {
            this.fRequestTD = null;
            this.fRequestRunable = null;

            e.printStackTrace();
        }
    }

    public void setAdMob(IConstVariables.eADMobSetting admobSet)
    {
        this.fADMobSet = admobSet;
    }
}
