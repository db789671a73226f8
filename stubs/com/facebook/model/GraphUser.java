// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): a user of its graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }
}
