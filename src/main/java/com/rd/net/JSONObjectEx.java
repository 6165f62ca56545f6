/*
 * Parses JSON text into a JSONObject; malformed text throws JSONException.
 */
package com.rd.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectEx extends JSONObject {

    public JSONObjectEx(String json) throws JSONException {
        super(json);
    }
}
