/*
 * Converts a MIME-media NDEF record, a MIME type plus raw bytes, to and from JSON in which the
 * bytes are URL-safe Base64. Reading from a tag fills mimeType from the record's type field and
 * mimeData from its payload, and toNDEFRecord puts them back in those same places.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;
import android.util.Base64;

import com.evdevik.nativenfc.Util;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class MimeMediaRecord extends UnityNDEFRecord {
    public static final String TAG = "MimeMediaRecord";

    private String mimeType;
    private byte[] mimeData;

    /**
     * SmartPosterRecord reads this to decide whether a child record is an icon.
     */
    public String getMimeType() {
        return mimeType;
    }

    public MimeMediaRecord(JSONObject intent) {
        parseJSON(intent);
    }

    public MimeMediaRecord(NdefRecord record) {
        parseNDEFRecord(record);
        this.type = Type.MIME_MEDIA;
    }

    @Override
    public void parseJSON( JSONObject intent) {
       try {
           super.parseJSON(intent);

           mimeType =  Util.tryGetString(intent, "mime_type");
           String base64 = Util.tryGetString(intent, "mime_data");
           // URL_SAFE matches the alphabet toJSON writes, so JSON made by toJSON decodes back to
           // the same bytes.
           mimeData = Base64.decode(base64, Base64.URL_SAFE);
       }
       catch (Exception e) {
           e.printStackTrace();
       }
    }

    @Override
    public JSONObject toJSON() {
        try {
            JSONObject intent = super.toJSON();

            intent.put("mime_type", mimeType);
            intent.put("mime_data", Base64.encodeToString(mimeData, Base64.URL_SAFE | Base64.NO_WRAP));
            return intent;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Unlike the tag parse, a failure here returns null instead of a partial object.
            return null;
        }

    }




    @Override
    public void parseNDEFRecord( NdefRecord record) {
        try {
            byte[] bytes = record.getType();
            // The charset-name overload can throw the checked UnsupportedEncodingException, and
            // the catch turns that into readSuccess false.
            mimeType = new String(bytes, "UTF-8");
            mimeData = record.getPayload();
            readSuccess = true;
        } catch (Exception e) {
            readSuccess = false;
        }
    }

    @Override
    public NdefRecord toNDEFRecord() {
        try {
            byte[] mime = mimeType.getBytes(Charset.forName("UTF-8"));
            return new NdefRecord( NdefRecord.TNF_MIME_MEDIA, mime, new byte[0], mimeData);
        } catch (Exception e) {
            // Any failure, such as a null mimeType, is printed and yields null.
            e.printStackTrace();
            return null;
        }
    }
}
