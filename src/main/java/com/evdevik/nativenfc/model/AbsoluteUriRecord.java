/*
 * Converts an absolute-URI NDEF record to and from a JSON form that holds the URI under "uri". A
 * record can come from JSON or from an Android NdefRecord, and both paths fill the same uri field
 * that toJSON and toNDEFRecord read back. A failed read from a tag sets readSuccess to false
 * instead of throwing.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;

import com.evdevik.nativenfc.Util;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class AbsoluteUriRecord extends UnityNDEFRecord {
    private String uri;

    public AbsoluteUriRecord(JSONObject intent) {
        parseJSON(intent);
    }

    /**
     * The type is set after parsing, so it is ABSOLUTE_URI even when the read failed.
     */
    public AbsoluteUriRecord(NdefRecord record) {
        parseNDEFRecord(record);
        this.type = Type.ABSOLUTE_URI;
    }

    @Override
    public void parseJSON(JSONObject intent) {
        try {
            super.parseJSON(intent);

            uri = Util.tryGetString(intent, "uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        try {
            JSONObject intent = super.toJSON();

            intent.put("uri", uri);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void parseNDEFRecord( NdefRecord record) {
        try {
            byte textBytes[] = record.getPayload();
            // An empty payload falls back to the type field, so a record that carries its URI in
            // the type still yields a uri.
            if (textBytes.length == 0) textBytes = record.getType();

            //The value is already stored in UTF8 format
            uri = new String(textBytes, Charset.forName("UTF-8"));

            readSuccess = true;
        } catch (Exception e) {
            readSuccess = false;
        }
    }

    @Override
    public NdefRecord toNDEFRecord() {
        try {
            Charset utf8 = Charset.forName("UTF-8");

            byte[] uriString = uri.getBytes(utf8);

            // A null uri makes getBytes throw, and the method then returns null.
            return new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, new byte[0], new byte[0], uriString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
