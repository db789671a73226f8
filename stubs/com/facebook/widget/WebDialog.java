// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): the requests
// dialog. Shown, it sends the request to the recipients in "to", putting it in the graph under
// its new id, and completes with that id; with no recipient it completes with no id, as a dialog
// closed unsent.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Bundle parameters;
        private OnCompleteListener listener = null;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }

    private static int requestsSent = 0;

    private final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Bundle values = new Bundle();
                if (!parameters.getString("to", "").isEmpty()) {
                    Map<String, Object> request = new HashMap<String, Object>();
                    for (String key : parameters.keySet()) {
                        request.put(key, parameters.get(key));
                    }
                    String id = "request" + (++requestsSent);
                    Request.graph.put(id, new JSONObject(request));
                    values.putString("request", id);
                }
                if (listener != null) listener.onComplete(values, null);
            }
        });
    }
}
