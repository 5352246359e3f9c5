package com.zalrelia.core;

import org.json.JSONObject;

/**
 * A saved vehicle profile: its name and the JSON object holding its settings.
 */
public final class NamedJson {

    /** Name of the profile as the user spelled it. */
    public final String name;

    /** The stored settings. */
    public final JSONObject payload;

    public NamedJson(String name, JSONObject payload) {
        this.name = name;
        this.payload = payload;
    }
}
