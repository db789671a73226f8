// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): graph requests
// sent together; each answers its own callback.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

    private final List<Request> requests = new ArrayList<Request>();

    public boolean add(Request request) {
        return requests.add(request);
    }

    /**
     * Each request is posted alone, not sent as one batch.
     */
    public void executeAsync() {
        for (Request request : requests) {
            request.executeAsync();
        }
    }
}
