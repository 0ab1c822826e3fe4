/*
 * Converts a smart poster, an NDEF record whose payload is itself a whole NDEF message, to and
 * from JSON. Parsing a tag record unpacks that inner message and sorts each child. The first URI
 * becomes the main URI, text records become titles keyed by language, image MIME records become
 * icons, and the action, size and type records fill scalar fields; most others go to extraRecords.
 * toNDEFRecord reverses this by packing the children back into a message and wrapping its bytes.
 * The collections must exist before any child is sorted, because the setters add to them.
 */
package com.evdevik.nativenfc.model;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import com.evdevik.nativenfc.Util;
import com.google.common.base.Charsets;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartPosterRecord extends UnityNDEFRecord {
    public static final String TAG = "SmartPosterRecord";

    /**
     * This array is indexed by the JSON "action" value, which is the enum position and not the
     * byte written to the tag.
     */
    public static final RecommendedAction ACTION_VALUES[] = RecommendedAction.values();
    /**
     * Maps the one-byte payload of an "act" record to an action: 0, 1 and 2 are the known actions
     * and 0xFF maps to UNKNOWN; getActionByte walks the map in reverse.
     */
    private static final BiMap<Byte, RecommendedAction> ACTION_MAP = ImmutableBiMap.<Byte, RecommendedAction>builder()
        .put((byte)0xFF, RecommendedAction.UNKNOWN)
        .put((byte)0, RecommendedAction.DO_ACTION)
        .put((byte)1, RecommendedAction.SAVE_FOR_LATER)
        .put((byte)2, RecommendedAction.OPEN_FOR_EDITING)
        .build();

    /**
     * These are the type fields of the well-known action, size and type child records, compared
     * byte for byte in parseWellKnownRecord.
     */
    private static final byte[] ACTION_RECORD_TYPE = { 'a', 'c', 't' };
    private static final byte[] SIZE_RECORD_TYPE = { 's' };
    private static final byte[] TYPE_RECORD_TYPE = { 't' };

    private UriRecord uriRecord;
    /**
     * Titles are keyed by language code; on the tag path a second text record in the same language
     * goes to extraRecords instead.
     */
    private Map<String, TextRecord> titleRecordMap;
    private List<MimeMediaRecord> iconRecords;
    private List<UnityNDEFRecord> extraRecords;

    /**
     * Starting at UNKNOWN lets setActionRecord accept the first known action read from a tag.
     */
    private RecommendedAction action = RecommendedAction.UNKNOWN;
    /**
     * Zero until set; toNDEFRecord writes a size record only when this is positive.
     */
    private int size;
    private String mimeType;


    public SmartPosterRecord(JSONObject intent) {
        parseJSON(intent);
    }

    /**
     * The type is set after parsing, so it is SMART_POSTER whether or not the read succeeded.
     */
    public SmartPosterRecord(NdefRecord record) {
        parseNDEFRecord(record);
        this.type = Type.SMART_POSTER;
    }

    @Override
    public void parseJSON( JSONObject intent) {
        // The steps run in order inside one try, so an exception stops the rest and leaves later
        // fields such as action, size and mimeType as they were.
        try {
            super.parseJSON(intent);

            JSONObject uri = Util.tryGetObject(intent, "uri_record");
            uriRecord = new UriRecord(uri);

            titleRecordMap = new HashMap<String, TextRecord>();
            JSONArray titles = Util.tryGetArray(intent, "title_records");
            int len = titles.length();
            for (int i = 0; i < len; i++) {
                JSONObject titlerec = (JSONObject) titles.getJSONObject(i);
                TextRecord title = new TextRecord(titlerec);
                // Here a later title with the same language code replaces an earlier one.
                titleRecordMap.put(title.getLanguageCode(), title);
            }

            iconRecords = new ArrayList<MimeMediaRecord>();
            JSONArray icons = Util.tryGetArray(intent, "icon_records");
            len = icons.length();
            for (int i = 0; i < len; i++) {
                JSONObject iconRec = (JSONObject) icons.getJSONObject(i);
                MimeMediaRecord icon = new MimeMediaRecord(iconRec);
                iconRecords.add(icon);
            }

            extraRecords = new ArrayList<UnityNDEFRecord>();
            JSONArray extras = Util.tryGetArray(intent, "extra_records");
            len = extras.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = (JSONObject) extras.getJSONObject(i);
                // Each extra carries its type as an ordinal into UnityNDEFRecord.TYPE_VALUES,
                // which picks the subclass below; an ordinal outside that array throws and ends
                // the parse.
                Type objType = UnityNDEFRecord.TYPE_VALUES[obj.getInt("type")];

                UnityNDEFRecord record = null;
                switch (objType) {
                    case EMPTY:
                        record = new EmptyRecord(obj);
                        break;
                    case URI:
                        record = new UriRecord(obj);
                        break;
                    case ABSOLUTE_URI:
                        record = new AbsoluteUriRecord(obj);
                        break;
                    case MIME_MEDIA:
                        record = new MimeMediaRecord(obj);
                        break;
                    case SMART_POSTER:
                        record = new SmartPosterRecord(obj);
                        break;
                    case EXTERNAL_TYPE:
                        record = new ExternalTypeRecord(obj);
                        break;
                    case TEXT:
                        record = new TextRecord(obj);
                        break;
                    case UNKNOWN:
                        record = new UnknownRecord(obj);
                        break;
                    default:
                        record = new UnknownRecord(obj);
                        break;
                }

                extraRecords.add(record);
            }

            int ordinal = Util.tryGetInt(intent, "action");
            // The JSON value is the enum position, so 2 selects SAVE_FOR_LATER, whose tag byte is
            // 1.
            action = ACTION_VALUES[ordinal];
            size = Util.tryGetInt(intent, "size");
            mimeType = Util.tryGetString(intent, "mime_type");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        try {
            JSONObject intent = super.toJSON();
            if (uriRecord != null) {
                intent.put("uri_record", uriRecord.toJSON());
            }

            JSONArray titles = new JSONArray();
            // Titles come out in HashMap order, which need not match the order they were added in.
            for (String key : titleRecordMap.keySet()) {
                titles.put(titleRecordMap.get(key).toJSON());
            }
            intent.put("title_records", titles);

            JSONArray icons = new JSONArray();
            int len = iconRecords.size();
            for (int i = 0; i < len; i++) {
                icons.put(iconRecords.get(i).toJSON());
            }
            intent.put("icon_records", icons);

            JSONArray extra = new JSONArray();
            len = extraRecords.size();
            for (int i = 0; i < len; i++) {
                extra.put(extraRecords.get(i).toJSON());
            }
            intent.put("extra_records", extra);

            // The action is written back as the enum position, which matches what parseJSON reads.
            intent.put("action", action.ordinal());
            intent.put("size", size);
            intent.put("mime_type", mimeType);

            return intent;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    @Override
    public void parseNDEFRecord( NdefRecord record) {
        // The collections are created before the try, so they exist even when the payload fails to
        // parse, and the setters below can add to them.
        titleRecordMap = new HashMap<String, TextRecord>();
        iconRecords = new ArrayList<MimeMediaRecord>();
        extraRecords = new ArrayList<UnityNDEFRecord>();

        try {
            // The smart-poster payload is a complete NDEF message; bytes that do not parse as one
            // throw and make readSuccess false.
            NdefMessage message = new NdefMessage(record.getPayload());

            for (NdefRecord subRecord : message.getRecords()) {
                short tnf = subRecord.getTnf();
                switch(tnf) {
                    case NdefRecord.TNF_EMPTY:
                        extraRecords.add(new EmptyRecord(subRecord));
                    break;

                    case NdefRecord.TNF_WELL_KNOWN:
                        // Well-known children are sorted by their type field; one that matches
                        // none of the known types is not kept.
                        parseWellKnownRecord(subRecord);
                    break;

                    case NdefRecord.TNF_MIME_MEDIA:
                        MimeMediaRecord mimerecord = new MimeMediaRecord(subRecord);
                        // The check ignores case, so "image/png" or "IMAGE/GIF" goes to
                        // iconRecords while "text/vcard" goes to extraRecords.
                        if (mimerecord.getMimeType().toLowerCase().startsWith("image")) {
                            iconRecords.add(mimerecord);
                        }
                        else {
                            extraRecords.add(mimerecord);
                        }
                    break;

                    case NdefRecord.TNF_ABSOLUTE_URI:
                        extraRecords.add(new AbsoluteUriRecord(subRecord));
                    break;

                    case NdefRecord.TNF_EXTERNAL_TYPE:
                        extraRecords.add(new ExternalTypeRecord(subRecord));
                    break;

                    // default falls through to the unknown case, so any other TNF is kept as an
                    // UnknownRecord.
                    default:
                    case NdefRecord.TNF_UNKNOWN:
                    case NdefRecord.TNF_UNCHANGED:
                        extraRecords.add(new UnknownRecord(subRecord));
                }
            }

            // Success here means the inner message parsed; a child that failed its own read still
            // counts, and hasUnreadableRecords finds it later.
            readSuccess = true;
        } catch (Exception e) {
            readSuccess = false;
        }
    }

    /**
     * Handles one well-known child; an exception from it, such as from an empty action payload,
     * propagates to parseNDEFRecord and fails the whole read.
     */
    private void parseWellKnownRecord(NdefRecord record)  {
        byte typeArray[] = record.getType();
        if (Arrays.equals(typeArray, ACTION_RECORD_TYPE)) {
            byte[] payload = record.getPayload();
            // Only the first payload byte is used; a byte not in ACTION_MAP, say 5, gives UNKNOWN.
            Byte actionValue = Byte.valueOf(payload[0]);
            RecommendedAction recordAction;
            if( ACTION_MAP.containsKey(actionValue) ) {
                recordAction = ACTION_MAP.get(actionValue);
            }
            else {
                recordAction = RecommendedAction.UNKNOWN;
            }

            setActionRecord(recordAction);
        }
        else if (Arrays.equals(typeArray, SIZE_RECORD_TYPE)) {
            byte payload[] = record.getPayload();
            // The text from bytesToHexString is parsed base 16, so text that is not a base-16
            // number within int range throws NumberFormatException and fails the read.
            String sizeHex = Util.bytesToHexString(payload);
            int size = Integer.parseInt(sizeHex, 16);

            setSizeRecord(size);
        }
        else if (Arrays.equals(typeArray, TYPE_RECORD_TYPE)) {
            byte payload[] = record.getPayload();
            String typeStr = new String(payload, Charsets.UTF_8);
            setTypeRecord(typeStr);
        }
        else if (Arrays.equals(typeArray, NdefRecord.RTD_TEXT)) {
            TextRecord textRecord = new TextRecord(record);
            addTextRecord(textRecord);
        }
        else if (Arrays.equals(typeArray, NdefRecord.RTD_URI)) {
            UriRecord uriRecord = new UriRecord(record);
            setUriRecord(uriRecord);
        }
    }

    /**
     * The first action that is not UNKNOWN wins; an "act" record whose byte mapped to UNKNOWN
     * leaves the field open for a later one.
     */
    private void setActionRecord(RecommendedAction action) {
        if (this.action == RecommendedAction.UNKNOWN) {
            this.action = action;
        }
        else {
            Log.w(TAG, "Multiple Action records found in Smart Poster. " +
                    "Ignoring this one");
        }
    }

    private void setSizeRecord(int size) {
        // A size of zero or less counts as unset, so a later size record can still replace it.
        if (this.size <= 0) {
            this.size = size;
        }
        else {
            Log.w(TAG, "Multiple Size records found in Smart Poster. " +
                    "Ignoring this one");
        }
    }

    private void setTypeRecord(String mimeType) {
        if (this.mimeType == null) {
            this.mimeType = mimeType;
        }
        else {
            Log.w(TAG, "Multiple Type records found in Smart Poster. " +
                    "Ignoring this one");
        }
    }

    /**
     * The first URI child becomes the poster's URI; any further ones are kept as extras rather
     * than dropped.
     */
    private void setUriRecord(UriRecord uriRecord) {
        if (this.uriRecord == null) {
            this.uriRecord = uriRecord;
        }
        else {
            extraRecords.add(uriRecord);
        }
    }

    private void addTextRecord(TextRecord textRecord) {
        String lang = textRecord.getLanguageCode();
        if (!this.titleRecordMap.containsKey(lang)) {
            this.titleRecordMap.put(lang, textRecord);
        }
        else {
            extraRecords.add(textRecord);
        }
    }

    @Override
    public NdefRecord toNDEFRecord() {
        try {
            // Children are written as the URI, then titles, icons and extras, then the action,
            // size and type records, so the tag order can differ from the order they were read in.
            List<NdefRecord> childrenRecords = new ArrayList<NdefRecord>();

            if( uriRecord != null )
                childrenRecords.add(uriRecord.toNDEFRecord());

            for (String key : titleRecordMap.keySet()) {
                childrenRecords.add(titleRecordMap.get(key).toNDEFRecord());
            }

            int len = iconRecords.size();
            for( int i=0; i< len; i++ ) {
                childrenRecords.add(iconRecords.get(i).toNDEFRecord());
            }

            len = extraRecords.size();
            for( int i=0; i< len; i++ ) {
                childrenRecords.add(extraRecords.get(i).toNDEFRecord());
            }

            //Action
            if (action != RecommendedAction.UNKNOWN) {
                byte actionByte = getActionByte();
                // For example, SAVE_FOR_LATER becomes the single payload byte 1.
                byte[] payload = new byte[]{ actionByte };
                NdefRecord actionRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, ACTION_RECORD_TYPE, new byte[0], payload);
                childrenRecords.add(actionRecord);
            }

            //Size
            if (size > 0) {
                // The size is written as four bytes in ByteBuffer's default big-endian order: a
                // size of 4096 becomes 00 00 10 00.
                byte[] payload = ByteBuffer.allocate(4).putInt(size).array();
                NdefRecord sizeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, SIZE_RECORD_TYPE, new byte[0], payload);
                childrenRecords.add(sizeRecord);
            }

            // Type
            if (mimeType != null && mimeType.length() > 0) {
                try {
                    byte[] payload = mimeType.getBytes("UTF-8");
                    NdefRecord typeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, TYPE_RECORD_TYPE, new byte[0], payload);
                    childrenRecords.add(typeRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            NdefRecord[] childrenRecordsArray = (NdefRecord[]) childrenRecords.toArray(new NdefRecord[childrenRecords.size()]);

            NdefMessage childMessage = new NdefMessage(childrenRecordsArray);

            // The packed child message becomes the payload of one well-known smart-poster record,
            // the inverse of the unpacking in parseNDEFRecord.
            return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0], childMessage.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This is a reverse lookup in ACTION_MAP that is only called when action is not UNKNOWN; the
     * 0xFF return is reached only for an action missing from the map.
     */
    private byte getActionByte() {
        for( Byte key : ACTION_MAP.keySet() ) {
            if( ACTION_MAP.get(key) == action )
                return key;
        }

        return (byte)0xFF;
    }


    /**
     * Returns true when any kept child (the URI, a title, an icon or an extra) failed its own
     * read; action, size and type have no read flag and are not checked.
     */
    public boolean hasUnreadableRecords() {
        if( uriRecord != null && !uriRecord.isReadSuccess() )
            return true;

        for (String key : titleRecordMap.keySet()) {
            if( !titleRecordMap.get(key).isReadSuccess() )
                return true;
        }

        int len = iconRecords.size();
        for( int i=0; i< len; i++ ) {
            if( !iconRecords.get(i).isReadSuccess() )
                return true;
        }

        len = extraRecords.size();
        for( int i=0; i< len; i++ ) {
            if( !extraRecords.get(i).isReadSuccess() )
                return true;
        }

        return false;

    }

    /**
     * Enum positions are the JSON codes and differ from the tag bytes in ACTION_MAP: DO_ACTION is
     * 1 in JSON but 0 on the tag.
     */
    public enum RecommendedAction {
        UNKNOWN,
        DO_ACTION,
        SAVE_FOR_LATER,
        OPEN_FOR_EDITING,
    }

}
