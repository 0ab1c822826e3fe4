/*
 * Holds an ordered array of records and converts it between JSON, Android's NdefMessage and back.
 * When reading JSON, each record's "type" ordinal chooses the record subclass. When reading an
 * NdefMessage, the TNF chooses it, and for well-known records so do the type bytes. toJSON and
 * toNDEFMessage walk the array in order and delegate to each record. hasUnreadableRecords reads
 * the readSuccess flags that the record parsers leave behind.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.evdevik.nativenfc.Util;
import com.evdevik.nativenfc.interfaces.IJSONSerializable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityNDEFMessage implements IJSONSerializable {

    public static final String TAG = "UnityNDEFMessage";

    /**
     * Filled by whichever parse method the constructor runs; the order matches the source message
     * or JSON array.
     */
    private UnityNDEFRecord[] records;

    public UnityNDEFRecord[] getRecords() {
        return records;
    }

    public UnityNDEFMessage(JSONObject messageJSON) {
        this.parseJSON(messageJSON);
    }

    public UnityNDEFMessage(NdefMessage ndefMessage) {
        this.parseNDEFMessage(ndefMessage);
    }

    @Override
    public void parseJSON(JSONObject messageJSON) {
        try {
            JSONArray jsonArray = Util.tryGetArray(messageJSON, "records");
            // A missing or null "records" array fails here, before records is allocated, so the
            // catch below leaves an empty array.
            int recordCount = jsonArray.length();
            records = new UnityNDEFRecord[recordCount];
            for (int i = 0; i < recordCount; i++) {
                JSONObject currentRecordJSON = jsonArray.getJSONObject(i);
                // org.json's getInt throws when "type" is missing or not a number, which also ends
                // the loop through the catch.
                int currentTypeInt = currentRecordJSON.getInt("type");
                // "type" is an ordinal into UnityNDEFRecord.Type. A bad index stops the loop
                // through the catch below, which drops the slots from it onward.
                UnityNDEFRecord.Type currentType = UnityNDEFRecord.TYPE_VALUES[currentTypeInt];
                UnityNDEFRecord currentRecord = null;
                switch (currentType) {
                    case ABSOLUTE_URI:
                        currentRecord = new AbsoluteUriRecord(currentRecordJSON);
                        break;
                    case EMPTY:
                        currentRecord = new EmptyRecord(currentRecordJSON);
                        break;
                    case EXTERNAL_TYPE:
                        currentRecord = new ExternalTypeRecord(currentRecordJSON);
                        break;
                    case MIME_MEDIA:
                        currentRecord = new MimeMediaRecord(currentRecordJSON);
                        break;
                    case SMART_POSTER:
                        currentRecord = new SmartPosterRecord(currentRecordJSON);
                        break;
                    case TEXT:
                        currentRecord = new TextRecord(currentRecordJSON);
                        break;
                    case UNKNOWN:
                        currentRecord = new UnknownRecord(currentRecordJSON);
                        break;
                    case URI:
                        currentRecord = new UriRecord(currentRecordJSON);
                        break;
                    // Reached only by a Type constant not listed above.
                    default:
                        currentRecord = new UnknownRecord(currentRecordJSON);
                        break;
                }
                records[i] = currentRecord;
            }
        }
        catch(Exception e) {
            // A failure keeps the records built so far and drops the rest.
            e.printStackTrace();
            // Counts the filled slots from the start; if record 2 of 5 fails, slots 0 and 1 are
            // filled, builtCount is 2, and the array is cut to length 2.
            int builtCount = 0;
            while (records != null && builtCount < records.length && records[builtCount] != null) {
                builtCount++;
            }
            records = records == null ? new UnityNDEFRecord[0] : Arrays.copyOf(records, builtCount);
        }

    }

    @Override
    public JSONObject toJSON() {
        JSONObject messageJSON = null;
        try {
             messageJSON = new JSONObject();
            JSONArray recordsArray = new JSONArray();
            // Throws if records is null, and the method then returns null.
            for(int i = 0, l = records.length; i < l; i++) {
                recordsArray.put(this.records[i].toJSON());
            }
            messageJSON.put("records", recordsArray);
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return messageJSON;
    }

    public void parseNDEFMessage(NdefMessage ndefMessage) {
        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        int recordCount = ndefRecords.length;
        this.records = new UnityNDEFRecord[recordCount];
        for (int i = 0; i < recordCount; i++) {
            NdefRecord currentNdefRecord = ndefRecords[i];
            // The TNF is the 3-bit name-format code from the record header.
            short tnf = currentNdefRecord.getTnf();
            UnityNDEFRecord currentRecord = null;
            switch (tnf) {
                case NdefRecord.TNF_EMPTY:
                    currentRecord = new EmptyRecord(currentNdefRecord);
                    break;
                case NdefRecord.TNF_WELL_KNOWN:
                    currentRecord = this.parseWellKnownRecord(currentNdefRecord);
                    break;
                case NdefRecord.TNF_MIME_MEDIA:
                    currentRecord = new MimeMediaRecord(currentNdefRecord);
                    break;
                case NdefRecord.TNF_ABSOLUTE_URI:
                    currentRecord = new AbsoluteUriRecord(currentNdefRecord);
                    break;
                case NdefRecord.TNF_EXTERNAL_TYPE:
                    currentRecord = new ExternalTypeRecord(currentNdefRecord);
                    break;
                // TNF_UNKNOWN, TNF_UNCHANGED and any other code become UnknownRecord.
                default:
                    currentRecord = new UnknownRecord(currentNdefRecord);
                    break;
            }
            this.records[i] = currentRecord;
        }
    }

    // Picks the record class from the well-known record type
    private UnityNDEFRecord parseWellKnownRecord(NdefRecord ndefRecord) {
        UnityNDEFRecord wellKnownRecord = null;
        // Compared by content with Arrays.equals, since the type and the RTD constants are
        // separate arrays.
        byte[] type = ndefRecord.getType();
        if (Arrays.equals(type, NdefRecord.RTD_SMART_POSTER)) {
            wellKnownRecord = new SmartPosterRecord(ndefRecord);
        } else if (Arrays.equals(type, NdefRecord.RTD_TEXT)) {
            wellKnownRecord = new TextRecord(ndefRecord);
        } else if (Arrays.equals(type, NdefRecord.RTD_URI)) {
            wellKnownRecord = new UriRecord(ndefRecord);
        }
        else {
            wellKnownRecord = new UnknownRecord(ndefRecord);
        }
        return wellKnownRecord;
    }

    /**
     * Exceptions are not caught here: a record that returns null, or an empty array, makes
     * Android's NdefMessage constructor throw to the caller.
     */
    public NdefMessage toNDEFMessage() {
        NdefMessage ndefMessage = null;
        int recordCount = this.records.length;
        NdefRecord[] ndefRecords = new NdefRecord[recordCount];
        for(int i = 0; i < recordCount; i++) {
            ndefRecords[i] = this.records[i].toNDEFRecord();
        }
        ndefMessage = new NdefMessage(ndefRecords);
        return ndefMessage;
    }

    /**
     * Stops at the first record whose read failed; smart posters are also asked about their own
     * contents. An empty array gives false.
     */
    public boolean hasUnreadableRecords() {
        for(int i = 0, recordCount = this.records.length; i < recordCount; i++) {
            UnityNDEFRecord record = records[i];
            if(!record.readSuccess) {
                return true;
            }
            if(record instanceof SmartPosterRecord) {
                SmartPosterRecord spRecord = (SmartPosterRecord)record;
                if(spRecord.hasUnreadableRecords()) {
                    return true;
                }
            }
        }
        return false;
    }

}
