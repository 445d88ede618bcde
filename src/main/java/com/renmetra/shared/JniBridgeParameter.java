/*
 * Wraps a JSONObject as a message: the string constructor parses incoming text, setValueForKey
 * builds outgoing messages, and toString gives the text that is sent on. The getters use opt
 * lookups, so absent or mistyped keys fall back to defaults instead of throwing.
 */
package com.renmetra.shared;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One message between Java and the native game: a JSON object. A missing key reads as "", an empty
 * array or 0.
 */
public class JniBridgeParameter {

    public JniBridgeParameter() {
    }

    /**
     * Malformed text is logged and leaves an empty message.
     */
    public JniBridgeParameter(String jsonMessage) {
        try {
            // On a parse failure m_json keeps the empty object it was initialised with, so every
            // getter returns its default.
            m_json = new JSONObject(jsonMessage);
        } catch (Exception Ex) {
            Log.e(TAG, "Malformed message: " + jsonMessage);
        }
    }

    public String getStringForKey(String key) {
        return m_json.optString(key, "");
    }

    public String[] getStringArrayForKey(String key) {
        JSONArray array = m_json.optJSONArray(key);
        // A missing key or a non-array value gives a zero-length array, never null.
        int length = (array == null) ? 0 : array.length();
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    public int getIntForKey(String key) {
        return m_json.optInt(key, 0);
    }

    /**
     * Takes the String, boolean, int and JSONObject values of the messages; a JSONObject stays
     * nested.
     */
    public void setValueForKey(String key, Object value) {
        try {
            m_json.put(key, value);
        } catch (Exception Ex) {
            Log.e(TAG, "setValueForKey " + key + ": " + Ex.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        return m_json.toString();
    }

    private static final String TAG = "JniBridgeParameter";
    private JSONObject m_json = new JSONObject();
}
