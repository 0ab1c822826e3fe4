/*
 * Covers records that no other class handles: decoding always succeeds and keeps no data, and
 * encoding produces a TNF_UNKNOWN record with an empty type, id and payload.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;

import org.json.JSONObject;

public class UnknownRecord extends UnityNDEFRecord {

    public UnknownRecord(JSONObject messageJSON) {
        this.parseJSON(messageJSON);
    }

    public UnknownRecord(NdefRecord ndefRecord) {
        this.parseNDEFRecord(ndefRecord);
        this.type = Type.UNKNOWN;
    }

    @Override
    public void parseNDEFRecord(NdefRecord ndefRecord) {
        this.readSuccess = true;
    }

    @Override
    public NdefRecord toNDEFRecord() {
        return new NdefRecord(NdefRecord.TNF_UNKNOWN, new byte[0], new byte[0], new byte[0]);
    }

}
