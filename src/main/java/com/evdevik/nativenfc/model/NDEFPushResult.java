/*
 * Carries the outcome of a push and turns it into JSON with a success flag and, when there is one,
 * the pushed message in its own JSON form.
 */
package com.evdevik.nativenfc.model;

import org.json.JSONObject;

public class NDEFPushResult {
    private boolean success;
    private UnityNDEFMessage message;

    public NDEFPushResult(boolean success,  UnityNDEFMessage message) {
        this.success = success;
        this.message = message;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("success", success);

            if( message != null )
                obj.put("message", message.toJSON());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

}
