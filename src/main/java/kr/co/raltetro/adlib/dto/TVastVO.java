/*
 * Flat, mutable holder for one parsed ad description: version and ad identity, impression and
 * error addresses, creative data with skip offset and duration, tracking events, click-through and
 * click-tracking, one media file, and a list of icons. Scalar setters replace their value, while
 * the impression, tracking-event and icon setters append to lists that only grow. The four string
 * methods split the fields into identifier-like attributes, content text and addresses, tracking
 * events only, and everything except icons.
 */
package kr.co.raltetro.adlib.dto;

import java.util.ArrayList;

public class TVastVO {
    /**
     * Every text field starts as "" rather than null, so unset values read back as empty strings.
     */
    String fVersion = "";

    String fAdId = "";

    String fAdSystem = "";
    String fAdTitle = "";

    /**
     * Impression ids and URIs live in two separate lists filled by separate appending setters;
     * index i in one list matches index i in the other only when each impression adds both values
     * in the same order.
     */
    ArrayList<String> fImpressionId = new ArrayList<>();
    ArrayList<String> fImpressionUri = new ArrayList<>();
    /**
     * Unlike impressions, the error address is a single value, and each set replaces the previous
     * one.
     */
    String fErrorUri = "";

    String fCreativeId = "";

    String fCreativeSequence = "";

    String fLinearSkipOffset = "";

    String fDuration = "";

    /**
     * Each entry is a TTrackingVO appended by setfTrackingEvents, kept in insertion order.
     */
    ArrayList<TTrackingVO> fTrackingEvents = new ArrayList<>();

    String fClickThroughId = "";

    String fClickThroughUri = "";

    String fClickTrackingId = "";

    String fClickTrackingUri = "";

    String fMediaFileId = "";

    String fMediaFileDelivery = "";

    String fMediaFileType = "";

    String fMediaFileWidth = "";

    String fMediaFileHeight = "";

    String fMediaFileUri = "";

    /**
     * Icons are appended one TIconVO at a time by setfIconInfo.
     */
    ArrayList<TIconVO> fIconInfo = new ArrayList<>();

    public String getfVersion() {
        return fVersion;
    }

    public void setfVersion(String fVersion) {
        this.fVersion = fVersion;
    }

    public String getfAdId() {
        return fAdId;
    }

    public void setfAdId(String fAdId) {
        this.fAdId = fAdId;
    }

    public String getfAdSystem() {
        return fAdSystem;
    }

    public void setfAdSystem(String fAdSystem) {
        this.fAdSystem = fAdSystem;
    }

    public String getfAdTitle() {
        return fAdTitle;
    }

    public void setfAdTitle(String fAdTitle) {
        this.fAdTitle = fAdTitle;
    }

    /**
     * Throws IndexOutOfBoundsException when i is not below the number of ids added so far.
     */
    public String getfImpressionId(int i) {
        return fImpressionId.get(i);
    }

    public void setfImpressionId(String fImpressionId) {
        this.fImpressionId.add(fImpressionId);
    }

    /**
     * Throws IndexOutOfBoundsException when i is not below getfImpressionSize().
     */
    public String getfImpressionUri(int i) {
        return fImpressionUri.get(i);
    }

    public void setfImpressionUri(String fImpressionUri) {
        this.fImpressionUri.add(fImpressionUri);
    }

    /**
     * The count comes from the URI list only; with 2 URIs and 1 id, it returns 2 and
     * getfImpressionId(1) throws.
     */
    public int getfImpressionSize() {
        return fImpressionUri.size();
    }

    public String getfErrorUri() {
        return fErrorUri;
    }

    public void setfErrorUri(String fErrorUri) {
        this.fErrorUri = fErrorUri;
    }

    public String getfCreativeId() {
        return fCreativeId;
    }

    public void setfCreativeId(String fCreativeId) {
        this.fCreativeId = fCreativeId;
    }

    public String getfCreativeSequence() {
        return fCreativeSequence;
    }

    public void setfCreativeSequence(String fCreativeSequence) {
        this.fCreativeSequence = fCreativeSequence;
    }

    public String getfLinearSkipOffset() {
        return fLinearSkipOffset;
    }

    public void setfLinearSkipOffset(String fLinearSkipOffset) {
        this.fLinearSkipOffset = fLinearSkipOffset;
    }

    public String getfDuration() {
        return fDuration;
    }

    public void setfDuration(String fDuration) {
        this.fDuration = fDuration;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes entries changes this
     * object.
     */
    public ArrayList<TTrackingVO> getfTrackingEvents() {
        return fTrackingEvents;
    }

    /**
     * Adds one entry per call despite the plural name; passing the same object twice stores it
     * twice.
     */
    public void setfTrackingEvents(TTrackingVO fTrackingEvents) {
        this.fTrackingEvents.add(fTrackingEvents);
    }

    public String getfClickThroughId() {
        return fClickThroughId;
    }

    public void setfClickThroughId(String fClickThroughId) {
        this.fClickThroughId = fClickThroughId;
    }

    public String getfClickThroughUri() {
        return fClickThroughUri;
    }

    public void setfClickThroughUri(String fClickThroughUri) {
        this.fClickThroughUri = fClickThroughUri;
    }

    /**
     * Click-tracking here is a single id and URI pair, each replaced on every call, unlike the
     * per-icon list in TIconVO.
     */
    public void setfClickTrackingId(String fClickTrackingId) {
        this.fClickTrackingId = fClickTrackingId;
    }

    public String getfClickTrackingId() {
        return fClickTrackingId;
    }

    public void setfClickTrackingUri(String fClickTrackingUri) {
        this.fClickTrackingUri = fClickTrackingUri;
    }

    public String getfClickTrackingUri() {
        return fClickTrackingUri;
    }

    public String getfMediaFileId() {
        return fMediaFileId;
    }

    public void setfMediaFileId(String fMediaFileId) {
        this.fMediaFileId = fMediaFileId;
    }

    public String getfMediaFileDelivery() {
        return fMediaFileDelivery;
    }

    public void setfMediaFileDelivery(String fMediaFileDelivery) {
        this.fMediaFileDelivery = fMediaFileDelivery;
    }

    public String getfMediaFileType() {
        return fMediaFileType;
    }

    public void setfMediaFileType(String fMediaFileType) {
        this.fMediaFileType = fMediaFileType;
    }

    public String getfMediaFileWidth() {
        return fMediaFileWidth;
    }

    public void setfMediaFileWidth(String fMediaFileWidth) {
        this.fMediaFileWidth = fMediaFileWidth;
    }

    public String getfMediaFileHeight() {
        return fMediaFileHeight;
    }

    public void setfMediaFileHeight(String fMediaFileHeight) {
        this.fMediaFileHeight = fMediaFileHeight;
    }

    public String getfMediaFileUri() {
        return fMediaFileUri;
    }

    public void setfMediaFileUri(String fMediaFileUri) {
        this.fMediaFileUri = fMediaFileUri;
    }

    /**
     * Returns the live icon list, not a copy.
     */
    public ArrayList<TIconVO> getfIconInfo() {
        return fIconInfo;
    }

    /**
     * Appends one icon per call; an existing entry is never replaced.
     */
    public void setfIconInfo(TIconVO fIconInfo) {
        this.fIconInfo.add(fIconInfo);
    }

    /**
     * Lists the identifier and media-attribute fields; the id list prints through
     * ArrayList.toString inside quotes, for example '[a, b]', or '[]' when empty.
     */
    public String toStringAttr() {
        return "TVastVO{" +
                "fVersion='" + fVersion + '\'' +
                ", fAdId='" + fAdId + '\'' +
                ", fImpressionId='" + fImpressionId + '\'' +
                ", fCreativeId='" + fCreativeId + '\'' +
                ", fCreativeSequence='" + fCreativeSequence + '\'' +
                ", fLinearSkipOffset='" + fLinearSkipOffset + '\'' +
                ", fClickThroughId='" + fClickThroughId + '\'' +
                ", fMediaFileId='" + fMediaFileId + '\'' +
                ", fMediaFileDelivery='" + fMediaFileDelivery + '\'' +
                ", fMediaFileType='" + fMediaFileType + '\'' +
                ", fMediaFileWidth='" + fMediaFileWidth + '\'' +
                ", fMediaFileHeight='" + fMediaFileHeight + '\'' +
                '}';
    }

    /**
     * Covers the textual content and address fields; the impression URI list prints in bracketed
     * form, like the id list does in toStringAttr.
     */
    public String toStringContents() {
        return "TVastVO{" +
                ", fAdSystem='" + fAdSystem + '\'' +
                ", fAdTitle='" + fAdTitle + '\'' +
                ", fImpressionUri='" + fImpressionUri + '\'' +
                ", fErrorUri='" + fErrorUri + '\'' +
                ", fDuration='" + fDuration + '\'' +
                ", fClickThroughUri='" + fClickThroughUri + '\'' +
                ", fMediaFileUri='" + fMediaFileUri + '\'' +
                '}';
    }

    /**
     * Shows only the tracking events, each rendered by TTrackingVO.toString inside the list's
     * brackets.
     */
    public String toStringTrakingEvents() {
        return "TVastVO{" +
                ", fTrackingEvents=" + fTrackingEvents +
                '}';
    }

    @Override
    public String toString() {
        // Includes every field except the icon list; the list fields print in ArrayList bracket
        // form.
        return "TVastVO{" +
                "fVersion='" + fVersion + '\'' +
                ", fAdId='" + fAdId + '\'' +
                ", fAdSystem='" + fAdSystem + '\'' +
                ", fAdTitle='" + fAdTitle + '\'' +
                ", fImpressionId='" + fImpressionId + '\'' +
                ", fImpressionUri='" + fImpressionUri + '\'' +
                ", fErrorUri='" + fErrorUri + '\'' +
                ", fCreativeId='" + fCreativeId + '\'' +
                ", fCreativeSequence='" + fCreativeSequence + '\'' +
                ", fLinearSkipOffset='" + fLinearSkipOffset + '\'' +
                ", fDuration='" + fDuration + '\'' +
                ", fTrackingEvents=" + fTrackingEvents +
                ", fClickThroughId='" + fClickThroughId + '\'' +
                ", fClickThroughUri='" + fClickThroughUri + '\'' +
                ", fClickTrackingId='" + fClickTrackingId + '\'' +
                ", fClickTrackingUri='" + fClickTrackingUri + '\'' +
                ", fMediaFileId='" + fMediaFileId + '\'' +
                ", fMediaFileDelivery='" + fMediaFileDelivery + '\'' +
                ", fMediaFileType='" + fMediaFileType + '\'' +
                ", fMediaFileWidth='" + fMediaFileWidth + '\'' +
                ", fMediaFileHeight='" + fMediaFileHeight + '\'' +
                ", fMediaFileUri='" + fMediaFileUri + '\'' +
                '}';
    }
}
