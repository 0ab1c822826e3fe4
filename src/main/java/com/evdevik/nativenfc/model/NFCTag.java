package com.evdevik.nativenfc.model;

import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;

import com.evdevik.nativenfc.Manufacturer;
import com.evdevik.nativenfc.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A detected tag as sent to Unity in OnNFCTagDetected: its id (the same hex as "tag_id"), the
 * technologies it offers, its IC manufacturer and, for NDEF tags, whether it is writable and its
 * capacity.
 */
public class NFCTag {
    private final String id;
    private final String[] technologies;
    private final String manufacturer;
    private final boolean ndefSupported;
    private final boolean writable;
    private final int maxWriteSize;

    public NFCTag(Tag tag) {
        byte[] idBytes = tag.getId();
        id = Util.bytesToHexString(idBytes);
        technologies = tag.getTechList();

        boolean lsbFirst = false;
        for (String tech : technologies) {
            if (NfcV.class.getName().equals(tech)) {
                lsbFirst = true;
            }
        }
        // ISO 15693 (NfcV) ids come least significant byte first, so the manufacturer code is the
        // byte before the last; other tags start with it.
        if (idBytes == null || idBytes.length == 0) {
            manufacturer = null;
        } else {
            manufacturer = Manufacturer.getName(lsbFirst && idBytes.length > 1 ? idBytes[idBytes.length - 2] : idBytes[0]);
        }

        Ndef ndef = Ndef.get(tag);
        ndefSupported = ndef != null;
        writable = ndef != null && ndef.isWritable();
        maxWriteSize = ndef != null ? ndef.getMaxSize() : 0;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("tag_id", id);
            JSONArray techArray = new JSONArray();
            for (String tech : technologies) {
                techArray.put(tech);
            }
            obj.put("technologies", techArray);
            if (manufacturer != null)
                obj.put("manufacturer", manufacturer);
            obj.put("ndef_supported", ndefSupported);
            obj.put("writable", writable);
            obj.put("max_write_size", maxWriteSize);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }
}
