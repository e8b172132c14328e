// Stand-in for the Facebook SDK's GraphResponse (not rebuilt here): the status, the body and the
// JSON object of a Graph answer, or the error that kept it from one.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final int status;
    private final String body;
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(int status, String body, JSONObject jsonObject, FacebookException error) {
        this.status = status;
        this.body = body;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: status: " + status + ", body: " + body + ", error: " + error + "}";
    }
}
