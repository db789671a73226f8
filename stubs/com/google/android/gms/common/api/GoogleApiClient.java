// Stand-in for Google Play games services (a sign-in and game service, not served): the client.
// connect signs the player in and, later on the main looper, calls onConnected; a caller can make
// the next connect fail with a given result instead.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Keeps only the last callbacks; Play services calls each one added.
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        /** Games is the only service here. */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        /**
         * Unlike Play services, builds without any API added.
         */
        public GoogleApiClient build() {
            return client;
        }
    }

    /** The result the next connect fails with; null to connect. */
    public static ConnectionResult nextConnectionFailure = null;

    private ConnectionCallbacks callbacks = null;
    private OnConnectionFailedListener failedListener = null;
    private boolean connected = false;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ConnectionResult failure = nextConnectionFailure;
                nextConnectionFailure = null;
                if (failure != null) {
                    failedListener.onConnectionFailed(failure);
                } else {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
