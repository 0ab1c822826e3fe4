/*
 * Carries the outcome of writing a tag and turns it into JSON: a success flag, an error code, and
 * the written message and tag id when they are non-null.
 */
package com.evdevik.nativenfc.model;

import org.json.JSONObject;

public class NDEFWriteResult {
    private boolean success;
    private WriteError error;
    private UnityNDEFMessage message;
    private String tagID;

    public enum WriteError {
        NONE,
        NOT_WRITABLE,
        INSUFFICIENT_SPACE,
        UNKNOWN
    }

    public NDEFWriteResult(boolean success, WriteError error,  UnityNDEFMessage message, String tagID) {
        this.success = success;
        this.error = error;
        this.message = message;
        this.tagID = tagID;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("success", success);

            // The error is sent as an ordinal: NOT_WRITABLE is 1 and INSUFFICIENT_SPACE is 2, so
            // the enum order is part of the JSON format.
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
