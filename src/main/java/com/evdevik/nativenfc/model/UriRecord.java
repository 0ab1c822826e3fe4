/*
 * Converts NFC URI records, whose payload is a one-byte identifier code for a common prefix
 * followed by the rest of the URI in UTF-8. From JSON only the full URI is read, and
 * tryAbbreviateUri then splits it into a prefix code and a remainder. From an NdefRecord the code
 * and remainder rebuild the full URI. toNDEFRecord writes back the code and the remainder, so both
 * paths must set protocolByte and uri.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;

import com.evdevik.nativenfc.Util;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONObject;

public class UriRecord extends UnityNDEFRecord {

    /*
     * URI identifier codes and the prefixes they abbreviate
     */
    // @formatter:off
    private static final BiMap<Byte, String> URI_ABBREVIATION_MAP = ImmutableBiMap.<Byte, String> builder()
            .put((byte) 0x00, "")
            .put((byte) 0x01, "http://www.")
            .put((byte) 0x02, "https://www.")
            .put((byte) 0x03, "http://")
            .put((byte) 0x04, "https://")
            .put((byte) 0x05, "tel:")
            .put((byte) 0x06, "mailto:")
            .put((byte) 0x07, "ftp://anonymous:anonymous@")
            .put((byte) 0x08, "ftp://ftp.")
            .put((byte) 0x09, "ftps://")
            .put((byte) 0x0A, "sftp://")
            .put((byte) 0x0B, "smb://")
            .put((byte) 0x0C, "nfs://")
            .put((byte) 0x0D, "ftp://")
            .put((byte) 0x0E, "dav://")
            .put((byte) 0x0F, "news:")
            .put((byte) 0x10, "telnet://")
            .put((byte) 0x11, "imap:")
            .put((byte) 0x12, "rtsp://")
            .put((byte) 0x13, "urn:")
            .put((byte) 0x14, "pop:")
            .put((byte) 0x15, "sip:")
            .put((byte) 0x16, "sips:")
            .put((byte) 0x17, "tftp:")
            .put((byte) 0x18, "btspp://")
            .put((byte) 0x19, "btl2cap://")
            .put((byte) 0x1A, "btgoep://")
            .put((byte) 0x1B, "tcpobex://")
            .put((byte) 0x1C, "irdaobex://")
            .put((byte) 0x1D, "file://")
            .put((byte) 0x1E, "urn:epc:id:")
            .put((byte) 0x1F, "urn:epc:tag:")
            .put((byte) 0x20, "urn:epc:pat:")
            .put((byte) 0x21, "urn:epc:raw:")
            .put((byte) 0x22, "urn:epc:")
            .put((byte) 0x23, "urn:nfc:")
            .build();
    // @formatter:on

    private String uri;
    /**
     * After either constructor, fullUri equals protocol followed by uri.
     */
    private String fullUri;
    private String protocol;
    /**
     * Kept as the raw payload byte, even for codes with no entry in the map.
     */
    private byte protocolByte;

    public UriRecord(JSONObject messageJSON) {
        this.parseJSON(messageJSON);
        this.tryAbbreviateUri();
    }

    public UriRecord(NdefRecord ndefRecord) {
        this.parseNDEFRecord(ndefRecord);
        this.type = Type.URI;
    }

    @Override
    public void parseJSON(JSONObject messageJSON) {
        try {
            super.parseJSON(messageJSON);
            this.fullUri = Util.tryGetString(messageJSON, "full_uri");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void tryAbbreviateUri() {
        this.uri = this.fullUri;
        this.protocol = "";
        this.protocolByte = 0;
        for(byte uriByte : URI_ABBREVIATION_MAP.keySet()) {
            // Code 0 has an empty prefix that every string starts with, so it is skipped to let
            // the other codes be tried.
            if(uriByte == 0) continue;
            String potentialPrefix = URI_ABBREVIATION_MAP.get(uriByte);
            // fullUri must be non-null here, since this method has no try block and runs from the
            // constructor.
            if (fullUri.startsWith(potentialPrefix)) {
                this.protocol = potentialPrefix;
                this.protocolByte = uriByte;
                this.uri = this.fullUri.substring(potentialPrefix.length());
                break;
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJSON = null;
        try {
            returnJSON = super.toJSON();
            returnJSON.put("full_uri", fullUri);
            returnJSON.put("uri", uri);
            returnJSON.put("protocol", protocol);
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnJSON;
    }

    @Override
    public void parseNDEFRecord(NdefRecord ndefRecord) {
        try {
            byte[] payload = ndefRecord.getPayload();

            // An empty payload makes copyOfRange throw, which marks the read as failed; a one-byte
            // payload gives an empty uri.
            byte[] uriBytes = Arrays.copyOfRange(payload, 1, payload.length);

            // URI Identifier Code is the first byte of the URI Record
            this.protocolByte = payload[0];
            // An unknown code yields no prefix, but protocolByte keeps the code, so writing the
            // record back reproduces the original byte.
            this.protocol = URI_ABBREVIATION_MAP.get(payload[0]);
            if (this.protocol == null) this.protocol = "";
            this.uri = new String(uriBytes, Charset.forName("UTF-8"));
            this.fullUri = this.protocol + this.uri;
            this.readSuccess = true;
        }
        catch (Exception e) {
            this.readSuccess = false;
        }
    }

    @Override
    public NdefRecord toNDEFRecord() {
        try {
            Charset stringCharset = Charset.forName("UTF-8");
            byte[] uriBytes = this.uri.getBytes(stringCharset);
            byte[] ndefPayload = new byte[1 + uriBytes.length];
            ndefPayload[0] = (byte) this.protocolByte;
            System.arraycopy(uriBytes, 0, ndefPayload, 1, uriBytes.length);
            return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], ndefPayload);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, such as a null uri, so callers get null instead of a
        // record.
        return null;
    }

}
