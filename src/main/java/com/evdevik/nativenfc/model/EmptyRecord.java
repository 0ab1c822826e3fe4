/*
 * Represents an NDEF record with no type, id or payload; reading one always succeeds, and writing
 * one gives a TNF_EMPTY record with three empty arrays.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;

import org.json.JSONObject;

public class EmptyRecord extends UnityNDEFRecord {
    public EmptyRecord(JSONObject intent) {
        parseJSON(intent);
    }

    public EmptyRecord(NdefRecord record) {
        parseNDEFRecord(record);
        this.type = Type.EMPTY;
    }

    @Override
    public void parseNDEFRecord( NdefRecord record) {
        // There is nothing to read, so any record counts as a success.
        readSuccess = true;
    }

    @Override
    public NdefRecord toNDEFRecord() {
        return new NdefRecord( NdefRecord.TNF_EMPTY, new byte[0], new byte[0], new byte[0]);

    }

 }
