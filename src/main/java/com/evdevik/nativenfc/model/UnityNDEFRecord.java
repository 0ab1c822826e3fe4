/*
 * Base class of every record model: it stores the record's Type and whether decoding from NFC
 * succeeded. The type goes to and from JSON as the ordinal of Type. Subclasses call
 * super.parseJSON and super.toJSON first, then add their own fields.
 */
package com.evdevik.nativenfc.model;

import com.evdevik.nativenfc.Util;
import com.evdevik.nativenfc.interfaces.IJSONSerializable;
import com.evdevik.nativenfc.interfaces.INDEFRecordSerializable;

import org.json.JSONObject;

public abstract class UnityNDEFRecord implements IJSONSerializable, INDEFRecordSerializable {

    protected Type type;
    protected boolean readSuccess;

    public static final Type[] TYPE_VALUES = Type.values();

    public Type getType() {
        return this.type;
    }

    public boolean isReadSuccess() {
        return this.readSuccess;
    }

    @Override
    public void parseJSON(JSONObject messageJSON) {
        try {
            int typeInt = Util.tryGetInt(messageJSON, "type");
            // Example: 5 maps to TEXT; an out-of-range value throws, is caught, and leaves type
            // null.
            this.type = TYPE_VALUES[typeInt];
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJSON = null;
        try {
            returnJSON = new JSONObject();
            // A null type throws here, so the method returns null.
            returnJSON.put("type", this.type.ordinal());
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnJSON;
    }

    /**
     * The order of these constants is the JSON format, since ordinals are what gets written and
     * read; reordering them changes what stored numbers mean.
     */
    public static enum Type {
        ABSOLUTE_URI, EMPTY, EXTERNAL_TYPE, MIME_MEDIA, SMART_POSTER, TEXT, UNKNOWN, URI
    }

}
