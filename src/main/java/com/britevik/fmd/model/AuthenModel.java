/*
 * Wraps a status JSON object; getStatus reads a code with optInt, so a missing or non-numeric code
 * gives 0.
 */
package com.britevik.fmd.model;

import org.json.JSONObject;

/** The user's certification states, 1 (submitted) or 0 per certification code. */
public class AuthenModel {
    private final JSONObject status;

    public AuthenModel(JSONObject status) {
        this.status = status;
    }

    public int getStatus(String code) {
        return status.optInt(code);
    }
}
