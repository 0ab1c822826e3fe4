/*
 * Mutable value holder for one icon entry: text program, offset and duration, integer position and
 * size, a resource and a click-through string, plus a growing list of click-tracking strings.
 * Scalar setters replace their value, while the click-tracking setter appends. The list is read
 * back by index, using getfClickTrackingCnt() as the bound.
 */
package kr.co.raltetro.adlib.dto;

import java.util.ArrayList;

public class TIconVO {
    /**
     * Text fields start as empty strings rather than null, so a read before any setter returns "";
     * the setters do not check for null.
     */
    String fProgram = "";
    String fOffset = "";
    int fXPos = 0;
    int fYPos = 0;
    int fW = 0;
    int fH = 0;
    String fDuration = "";
    String fResource = "";
    String fClickThrough = "";
    /**
     * Click-tracking values accumulate: each setfClickTracking call appends one entry, so two
     * calls leave two entries, duplicates included.
     */
    ArrayList<String> fClickTracking = new ArrayList<>();

    /**
     * Assigns the same defaults as the field initializers; fResource, fClickThrough and the
     * click-tracking list keep their initializer values.
     */
    public TIconVO() {
        fProgram = "";
        fOffset = "";
        fXPos = 0;
        fYPos = 0;
        fW = 0;
        fH = 0;
        fDuration = "";
    }

    public String getfProgram() {
        return fProgram;
    }

    public void setfProgram(String fProgram) {
        this.fProgram = fProgram;
    }

    public String getfOffset() {
        return fOffset;
    }

    public void setfOffset(String fOffset) {
        this.fOffset = fOffset;
    }

    public int getfXPos() {
        return fXPos;
    }

    public void setfXPos(int fXPos) {
        this.fXPos = fXPos;
    }

    public int getfYPos() {
        return fYPos;
    }

    public void setfYPos(int fYPos) {
        this.fYPos = fYPos;
    }

    public int getfW() {
        return fW;
    }

    public void setfW(int fW) {
        this.fW = fW;
    }

    public int getfH() {
        return fH;
    }

    public void setfH(int fH) {
        this.fH = fH;
    }

    public String getfDuration() {
        return fDuration;
    }

    public void setfDuration(String fDuration) {
        this.fDuration = fDuration;
    }

    public String getfResource() {
        return fResource;
    }

    public void setfResource(String fResource) {
        this.fResource = fResource;
    }

    public String getfClickThrough() {
        return fClickThrough;
    }

    public void setfClickThrough(String fClickThrough) {
        this.fClickThrough = fClickThrough;
    }

    public int getfClickTrackingCnt() {
        return fClickTracking.size();
    }

    /**
     * The index must be from 0 to getfClickTrackingCnt() - 1, or ArrayList.get throws
     * IndexOutOfBoundsException; for example, index 0 on a fresh object throws.
     */
    public String getfClickTracking(int i) {
        return fClickTracking.get(i);
    }

    public void setfClickTracking(String fClickTracking) {
        this.fClickTracking.add(fClickTracking);
    }

    @Override
    public String toString() {
        // Prints program, offset, duration, position and size, with the ints also wrapped in
        // single quotes; resource, click-through and the tracking list are not included.
        return "TTrackingVO{" +
                "fProgram='" + fProgram + '\'' +
                ", fOffset='" + fOffset + '\'' +
                ", fDuration='" + fDuration + '\'' +
                ", fXPos='" + fXPos + '\'' +
                ", fYPos='" + fYPos + '\'' +
                ", fW='" + fW + '\'' +
                ", fH='" + fH + '\'' +
                '}';
    }

}
