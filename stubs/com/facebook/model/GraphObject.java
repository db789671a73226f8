// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): an object of its graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

    protected final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }
}
