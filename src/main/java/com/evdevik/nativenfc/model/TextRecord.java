/*
 * Converts an NFC text record between Android's NdefRecord and a JSON object holding the text, its
 * language code and its encoding. The JSON constructor takes the record type from the JSON through
 * the base class. The NdefRecord constructor decodes the payload's status byte, language code and
 * text, then sets the type to TEXT. JSON methods print a failure and keep whatever fields were
 * already set, while payload decoding reports failure through readSuccess.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefRecord;

import com.evdevik.nativenfc.Util;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class TextRecord extends UnityNDEFRecord {

    private String text;
    private String languageCode;
    private TextEncoding textEncoding;

    /**
     * Cached so a JSON ordinal maps back to an encoding: 0 is UTF8 and 1 is UTF16.
     */
    public static final TextEncoding[] TEXT_ENCODING_VALUES = TextEncoding.values();

    public String getText() {
        return this.text;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public TextEncoding getTextEncoding() {
        return this.textEncoding;
    }

    public TextRecord(JSONObject recordJSON) {
        this.parseJSON(recordJSON);
    }

    public TextRecord(NdefRecord ndefRecord) {
        this.parseNDEFRecord(ndefRecord);
        // Set after parsing, so the type is TEXT even when decoding failed.
        this.type = Type.TEXT;
    }

    @Override
    public void parseJSON(JSONObject recordJSON) {
        try {
            super.parseJSON(recordJSON);
            this.text = Util.tryGetString(recordJSON, "text");
            this.languageCode = Util.tryGetString(recordJSON, "language_code");
            // "text_encoding" is an ordinal into TEXT_ENCODING_VALUES; a value outside 0..1
            // throws, is caught, and leaves textEncoding as it was.
            int textEncoding = Util.tryGetInt(recordJSON, "text_encoding");
            this.textEncoding = TEXT_ENCODING_VALUES[textEncoding];
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJSON = null;
        try {
            returnJSON = super.toJSON();
            returnJSON.put("text", this.text);
            returnJSON.put("language_code", this.languageCode);
            // If textEncoding was never set, ordinal() throws and the method returns null instead
            // of a partial object.
            returnJSON.put("text_encoding", this.textEncoding.ordinal());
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

            /*
             * payload[0] is the status byte.
             *
             * bit7 is the Text Encoding Field.
             *
             * if (Bit_7 == 0): The text is encoded in UTF-8 if (Bit_7 == 1):
             * The text is encoded in UTF16
             *
             * Bits 5 to 0 are the length of the IANA language code.
             */
            String textEncoding;
            // Example: a status byte of 0x02 means UTF-8 with a two-byte language code, and 0x85
            // means UTF-16 with a five-byte code.
            if ((payload[0] & 0x80) == 0) {
                this.textEncoding = TextEncoding.UTF8;
                textEncoding = "UTF-8";
            } else {
                this.textEncoding = TextEncoding.UTF16;
                textEncoding = "UTF-16";
            }

            // Masking with 0x3F keeps bits 5 to 0, so the language code is 0 to 63 bytes long.
            int languageCodeLength = payload[0] & 0x3F;

            // get language code
            this.languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");

            // The text starts after the status byte and the language code; with a 10-byte payload
            // and a code length of 2 it is read from offset 3 for 7 bytes. A payload too short for
            // these bounds throws and marks the read as failed.
            this.text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
            this.readSuccess = true;
        }
        catch (Exception e) {
            this.readSuccess = false;
        }
    }

    @Override
    public NdefRecord toNDEFRecord() {
        try {
            Charset textCharSet = Charset.forName("US-ASCII");
            byte[] languageBytes = this.languageCode.getBytes(textCharSet);
            int languageBit = 0;
            if (this.textEncoding == TextEncoding.UTF8) {
                textCharSet = Charset.forName("UTF-8");
            } else {
                // Java's UTF-16 encoder writes a big-endian byte-order mark before the text, and
                // the UTF-16 decoder used in parseNDEFRecord reads that mark back.
                textCharSet = Charset.forName("UTF-16");
                languageBit = 0x80;
            }
            byte[] textBytes = this.text.getBytes(textCharSet);
            // Example: UTF-16 text with language "en" gives 0x80 + 2 = 0x82.
            int statusByte = languageBit + languageBytes.length;
            byte[] recordPayload = new byte[1 + languageBytes.length + textBytes.length];
            recordPayload[0] = (byte) statusByte;
            System.arraycopy(languageBytes, 0, recordPayload, 1, languageBytes.length);
            System.arraycopy(textBytes, 0, recordPayload, 1 + languageBytes.length, textBytes.length);
            NdefRecord ndefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], recordPayload);
            return ndefRecord;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, such as a null text or language code, so callers get null
        // instead of a record.
        return null;
    }

    public enum TextEncoding {
        UTF8, UTF16
    }

}
