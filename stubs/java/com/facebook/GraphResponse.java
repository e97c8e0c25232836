// Stand-in for the Facebook SDK's Graph API response (see GraphRequest).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject json;
    private final String error;

    /**
     * Errors are text here, without the SDK's getError().
     */
    GraphResponse(JSONObject json, String error)
    {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject()
    {
        return json;
    }

    @Override
    public String toString()
    {
        return "{Response: " + (error == null ? "graphObject: " + json : "error: " + error) + "}";
    }
}
