/*
 * Carries the outcome of making a tag read-only and turns it into JSON with a success flag, an
 * error code and, when known, the tag id.
 */
package com.evdevik.nativenfc.model;

import org.json.JSONObject;

public class NDEFMakeReadonlyResult {
    private boolean success;
    private MakeReadOnlyError error;
    private String tagID;

    public enum MakeReadOnlyError {
        NONE,
        NOT_ALLOWED,
        UNKNOWN
    }

    public NDEFMakeReadonlyResult(boolean success, MakeReadOnlyError error, String tagID) {
        this.success = success;
        this.error = error;
        this.tagID = tagID;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("success", success);

            // The error is sent as its ordinal, so NOT_ALLOWED is 1, and reordering the enum
            // changes the codes the receiver sees.
            obj.put("error", error.ordinal());

            if( tagID != null )
                obj.put("tag_id", tagID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }
}
