/*
 * Converts an NFC external-type record, whose type field has the form "domain:type", to and from
 * JSON with the domain name, domain type and payload under separate keys. The payload is URL-safe
 * Base64 in JSON and raw bytes in the NdefRecord. parseNDEFRecord splits the type at a colon and
 * toNDEFRecord joins the two parts with one, so a round trip keeps both parts as long as the
 * domain name holds no colon.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;
import android.util.Base64;

import com.evdevik.nativenfc.Util;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class ExternalTypeRecord extends UnityNDEFRecord {
    public static final String TAG = "ExternalTypeRecord";

    private String domainName;
    private String domainType;
    private byte[] domainData;

    public ExternalTypeRecord(JSONObject intent) {
        parseJSON(intent);
    }

    public ExternalTypeRecord(NdefRecord record) {
        parseNDEFRecord(record);
        this.type = Type.EXTERNAL_TYPE;
    }

    @Override
    public void parseJSON( JSONObject intent) {
        super.parseJSON(intent);

        try {
            domainName =  Util.tryGetString(intent, "domain_name");
            domainType =  Util.tryGetString(intent, "domain_type");

            String base64 = Util.tryGetString(intent, "domain_data");
            // URL_SAFE matches the alphabet toJSON encodes with; an exception here is printed and
            // leaves domainData at its earlier value.
            domainData = Base64.decode(base64, Base64.URL_SAFE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject intent = super.toJSON();

        try {
            intent.put("domain_name", domainName);
            intent.put("domain_type", domainType);
            // NO_WRAP keeps the Base64 text on one line; a failure partway is printed and the
            // object is still returned with the keys put so far.
            intent.put("domain_data",  Base64.encodeToString(domainData, Base64.URL_SAFE | Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent;
    }

    @Override
    public void parseNDEFRecord( NdefRecord record) {
       try {
           byte textBytes[] = record.getType();
           String raw = new String(textBytes, Charset.forName("UTF-8"));
           // The split is at the first colon: a type of "ab.cd:ef:g" gives domainName "ab.cd" and
           // domainType "ef:g". With no colon, indexOf returns -1, substring throws, and
           // readSuccess becomes false.
           int indexOfUrl = raw.indexOf(':');
           domainName = raw.substring(0, indexOfUrl);
           domainType = raw.substring(indexOfUrl+1);

           domainData = record.getPayload();

           readSuccess = true;
       }
       catch (Exception e) {
           readSuccess = false;
       }
    }

    @Override
    public NdefRecord toNDEFRecord() {
        try {
            Charset utf8 = Charset.forName("UTF-8");

            byte[] domainNameBytes = domainName.getBytes(utf8);
            byte[] domainTypeBytes = domainType.getBytes(utf8);

            byte[] rawTypeBytes = new byte[domainNameBytes.length + 1 + domainTypeBytes.length];
            System.arraycopy(domainNameBytes,0,rawTypeBytes,0, domainNameBytes.length);
            rawTypeBytes[domainNameBytes.length] = (byte)':';
            System.arraycopy(domainTypeBytes,0,rawTypeBytes,domainNameBytes.length + 1, domainTypeBytes.length);

            NdefRecord record = new NdefRecord( NdefRecord.TNF_EXTERNAL_TYPE, rawTypeBytes, new byte[0], domainData);
            return record;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
