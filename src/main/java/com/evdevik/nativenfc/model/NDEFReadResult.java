/*
 * Carries the outcome of reading a tag and turns it into JSON: a success flag, an error code, and
 * the read message and tag id when they are non-null.
 */
package com.evdevik.nativenfc.model;

import org.json.JSONObject;

public class NDEFReadResult {
    private boolean success;
    private ReadError error;
    private UnityNDEFMessage message;
    private String tagID;

    public enum ReadError {
        NONE,
        HAS_UNREADABLE_RECORDS,
        UNKNOWN
    }

    public NDEFReadResult(boolean success, ReadError error,  UnityNDEFMessage message, String tagID) {
        this.success = success;
        this.error = error;
        this.message = message;
        this.tagID = tagID;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("success", success);

            // The error is sent as an ordinal, so HAS_UNREADABLE_RECORDS is 1; a null error makes
            // this line throw, which leaves only success in the object.
            obj.put("error", error.ordinal());

            if( message != null )
                obj.put("message", message.toJSON());

            if( tagID != null )
                obj.put("tag_id", tagID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }
}
