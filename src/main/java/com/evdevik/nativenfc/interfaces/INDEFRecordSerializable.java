package com.evdevik.nativenfc.interfaces;

import android.nfc.NdefRecord;

/**
 * A record that reads itself from, and writes itself to, an Android NdefRecord.
 */
public interface INDEFRecordSerializable {
    void parseNDEFRecord(NdefRecord record);

    NdefRecord toNDEFRecord();
}
