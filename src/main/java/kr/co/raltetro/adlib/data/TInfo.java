/*
 * Settings holder for one ad slot: a set of string options with fixed defaults, the ad type, an
 * interval, a background color and the slot's width and height. Nothing here is computed except
 * getWidHei, which packs the size into a Point, and getAppId, which maps a few exact sizes to
 * small integer codes. Setters store values as given, with no checks, so empty or null strings
 * pass through unchanged.
 */
package kr.co.raltetro.adlib.data;

import android.graphics.Color;
import android.graphics.Point;

import kr.co.raltetro.adlib.comm.IConstVariables.eADType;

public class TInfo {
    private String fMc;
    private String fUt;
    private String fUc;
    private String fUip;
    private String fUloc;
    private String fCarr;
    private String fMake;
    private String fUgd;
    private String fUag;
    private String fIfa;
    private String fKwd;
    private String fChl;
    private String fBcat;
    private String fVer;
    private eADType fAdType;
    private int fInterval;
    /**
     * Stored as an Android packed color int.
     */
    private int fBacgroundColor;
    private  int fWidth;
    private int fHeight;

    /**
     * Defaults: every string option is empty except fUt "1", fUgd and fUag "N" and fVer "3"; the
     * ad type is IMAGE, the interval is zero, the background is white and the size is 0 by 0.
     */
    public TInfo() {
        fMc="";
        fUt="1";
        fUc="";
        fUip="";
        fUloc="";
        fCarr="";
        fMake="";
        fUgd="N";
        fUag="N";
        fIfa="";
        fKwd="";
        fChl="";
        fBcat="";
        fVer="3";
        fAdType = eADType.IMAGE;
        fInterval = 0;
        fBacgroundColor = Color.WHITE;
        fWidth = 0;
        fHeight = 0;
    }

    public String getfMc() {
        return fMc;
    }
    public void setfMc(String fMc) {
        this.fMc = fMc;
    }

    public String getfUt() {
        return fUt;
    }
    public void setfUt(String fUt) {
        this.fUt = fUt;
    }

    public String getfUc() {
        return fUc;
    }
    public void setfUc(String fUc) {
        this.fUc = fUc;
    }

    public String getfUip() {
        return fUip;
    }
    public void setfUip(String fUip) {
        this.fUip = fUip;
    }

    public String getfUloc() {
        return fUloc;
    }
    public void setfUloc(String fUloc) {
        this.fUloc = fUloc;
    }

    public String getfCarr() {
        return fCarr;
    }
    public void setfCarr(String fCarr) {
        this.fCarr = fCarr;
    }

    public String getfMake() {
        return fMake;
    }
    public void setfMake(String fMake) {
        this.fMake = fMake;
    }

    public String getfUgd() {
        return fUgd;
    }
    public void setfUgd(String fUgd) {
        this.fUgd = fUgd;
    }

    public String getfUag() {
        return fUag;
    }
    public void setfUag(String fUag) {
        this.fUag = fUag;
    }

    public String getfIfa() {
        return fIfa;
    }
    public void setfIfa(String fIfa) {
        this.fIfa = fIfa;
    }

    public String getfKwd() {
        return fKwd;
    }
    public void setfKwd(String fKwd) {
        this.fKwd = fKwd;
    }

    public String getfChl() {
        return fChl;
    }
    public void setfChl(String fChl) {
        this.fChl = fChl;
    }

    public String getfBcat() {
        return fBcat;
    }
    public void setfBcat(String fBcat) {
        this.fBcat = fBcat;
    }

    public String getfVer() {
        return fVer;
    }
    public void setfVer(String fVer) {
        this.fVer = fVer;
    }

    public eADType getfAdType() {
        return fAdType;
    }
    public void setfAdType(eADType fAdType) {
        this.fAdType = fAdType;
    }

    public int getfInterval() {
        return fInterval;
    }
    public void setfInterval(int fInterval) {
        this.fInterval = fInterval;
    }

    public int getfBacgroundColor() {
        return fBacgroundColor;
    }
    public void setfBacgroundColor(int fBacgroundColor) {
        this.fBacgroundColor = fBacgroundColor;
    }

    public int getfWidth() {
        return fWidth;
    }
    public void setfWidth(int fWidth) {
        this.fWidth = fWidth;
    }

    public int getfHeight() {
        return fHeight;
    }
    public void setfHeight(int fHeight) {
        this.fHeight = fHeight;
    }

    /**
     * Returns a new Point on each call, so changing it does not change this object's width or
     * height.
     */
    public Point getWidHei() {
        Point rtn = new Point();
        rtn.x = fWidth;
        rtn.y = fHeight;

        return rtn;
    }
    /**
     * Width and height must match as an exact pair, so 300 by 250 gives 5, while 250 by 300 or 300
     * by 251 fall through to -1, as does the default 0 by 0 size.
     */
    public int getAppId() {
        if(fWidth==300 && fHeight==250){
            return 5;
        }
        else if(fWidth==336 && fHeight==280){
            return 6;
        }
        else if(fWidth==200 && fHeight==200){
            return 7;
        }
        else if(fWidth==150 && fHeight==150){
            return 8;
        }else {
            return -1;
        }
    }
    /**
     * Sets both dimensions at once; these are the values that getAppId and getWidHei read, and
     * setfWidth and setfHeight set the same fields one at a time.
     */
    public void setWidHei(int fWidth, int fHeight) {
        this.fWidth = fWidth;
        this.fHeight = fHeight;
    }

    @Override
    public String toString() {
        // Lists only the string options; the ad type, interval, background color, width and height
        // are left out of this text.
        return "TInfo{" +
                "fMc='" + fMc + '\'' +
                ", fUt='" + fUt + '\'' +
                ", fUc='" + fUc + '\'' +
                ", fUip='" + fUip + '\'' +
                ", fUloc='" + fUloc + '\'' +
                ", fCarr='" + fCarr + '\'' +
                ", fMake='" + fMake + '\'' +
                ", fUgd='" + fUgd + '\'' +
                ", fUag='" + fUag + '\'' +
                ", fIfa='" + fIfa + '\'' +
                ", fKwd='" + fKwd + '\'' +
                ", fChl='" + fChl + '\'' +
                ", fBcat='" + fBcat + '\'' +
                ", fVer='" + fVer + '\'' +
                '}';
    }
}
