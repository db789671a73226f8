// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): a graph request,
// answered later on the main looper from an in-memory graph that a caller fills. GET reads a path,
// DELETE removes it; an absent path, or no open session, answers an error, and a throttled path a
// throttling error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    /** The graph, by path without a leading slash, e.g. "me" or "me/friends". */
    public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
    /** Paths whose requests are refused as throttled. */
    public static final Set<String> throttled = new HashSet<String>();

    private final Session session;
    private final String path;
    private final HttpMethod method;
    private final Callback callback;

    /**
     * Parameters are ignored here; the SDK sends them with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.method = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(response.json == null ? null : new GraphUser(response.json), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = new ArrayList<GraphUser>();
                JSONArray data = response.json == null ? new JSONArray() : response.json.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    users.add(new GraphUser(data.optJSONObject(i)));
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(FacebookRequestError.Category.OTHER));
        }
        if (throttled.contains(path)) {
            return new Response(null, new FacebookRequestError(FacebookRequestError.Category.THROTTLING));
        }
        // POST only reads the path here, while the Graph API writes with it.
        JSONObject object = method == HttpMethod.DELETE ? graph.remove(path) : graph.get(path);
        return new Response(object, object == null ? new FacebookRequestError(FacebookRequestError.Category.OTHER) : null);
    }
}
