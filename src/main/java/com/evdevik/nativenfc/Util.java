/*
 * Static helpers: lenient JSON readers that return defaults for absent keys, a string rewrite
 * applied to each string they read, and byte-to-hex formatting in forward and reversed order.
 */
package com.evdevik.nativenfc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    //json helper methods
    static public String tryGetString(JSONObject json, String name) throws JSONException {
        String result = "";

        if (json.has(name))
            result = sanitizeJSONString(json.getString(name));

        return result;
    }

    static public int tryGetInt(JSONObject json, String name) throws JSONException {
        int result = 0;

        if (json.has(name))
            result = json.getInt(name);

        return result;
    }

    static public boolean tryGetBoolean(JSONObject json, String name) throws JSONException {
        boolean result = false;

        if (json.has(name))
            result = json.getBoolean(name);

        return result;
    }

    static public JSONObject tryGetObject(JSONObject json, String name) throws JSONException {
        JSONObject result = new JSONObject();

        if (json.has(name))
            result = json.getJSONObject(name);

        return result;
    }

    static public JSONArray tryGetArray(JSONObject json, String name) throws JSONException {
        JSONArray result = new JSONArray();

        if (json.has(name))
            result = json.getJSONArray(name);

        return result;
    }

    /**
     * Each step uses String.replaceAll, so its first argument is a regular expression and its
     * second a replacement string in which a backslash escapes the next character.
     */
    public static String sanitizeJSONString(String json) {
        json = json.replaceAll("\\\"","\"");
        json = json.replaceAll("\\\\","\\\\");
        json = json.replaceAll("\\/","/");
        json = json.replaceAll("\\\b","\b");
        json = json.replaceAll("\\\f","\f");
        json = json.replaceAll("\\\n","\n");
        json = json.replaceAll("\\\r","\r");
        json = json.replaceAll("\\\t","\t");

        return json;
    }

    /**
     * Same format as the private copy in NativeNFC: lowercase, two digits per byte, null for a
     * null or empty array.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        if (bytes != null && bytes.length > 0) {
            char[] chars = new char[2];

            for (int i = 0; i < bytes.length; i++) {
                chars[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
                chars[1] = Character.forDigit(bytes[i] & 0x0F, 16);
                builder.append(chars);
            }

            return builder.toString();
        }

        return null;
    }

    /**
     * Walks the bytes from last to first, so {0x04, 0xA5} gives "a504"; returns null for a null or
     * empty array.
     */
    public static String bytesToReversedHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        if (bytes != null && bytes.length > 0) {
            char[] chars = new char[2];

            for (int i = bytes.length - 1; i >= 0; i--) {
                chars[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
                chars[1] = Character.forDigit(bytes[i] & 0x0F, 16);
                builder.append(chars);
            }

            return builder.toString();
        }

        return null;
    }
}
