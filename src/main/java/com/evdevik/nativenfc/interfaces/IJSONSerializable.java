package com.evdevik.nativenfc.interfaces;

import org.json.JSONObject;

/**
 * A model that reads itself from, and writes itself to, the JSON exchanged with Unity.
 */
public interface IJSONSerializable {
    void parseJSON(JSONObject json);

    JSONObject toJSON();
}
