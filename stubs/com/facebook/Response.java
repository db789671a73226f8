// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): the answer to a graph request: the object at its path, or an error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

    final JSONObject json;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return json == null ? null : new GraphObject(json);
    }
}
