// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): a sign-in
// session. Signing in always succeeds with the permissions asked, later on the main looper, as the
// login screen's answer would; permission requests grant what they ask. Each change is told to the
// caller's callback and, for the active session, to the lifecycle helpers that are resumed.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        final List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        StatusCallback callback = null;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }

        /** Nothing is published here, so the audience is not kept. */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession = null;
    /** The callbacks of the lifecycle helpers that are resumed. */
    static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String applicationId;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    /** The application id is read from the manifest's com.facebook.sdk.ApplicationId meta-data. */
    public Session(Context context) {
        try {
            applicationId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException();
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored and the session always opens; the SDK without login UI opens only
     * from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(new ArrayList<String>(), callback);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.permissions, null);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void closeAndClearTokenInformation() {
        if (state.isClosed()) return;
        permissions.clear();
        change(SessionState.CLOSED, null);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** Only a session that was just created can be opened. */
    private void open(final List<String> asked, final StatusCallback callback) {
        if (state != SessionState.CREATED) throw new UnsupportedOperationException("Session is " + state);
        change(SessionState.OPENING, callback);
        handler.post(new Runnable() {
            public void run() {
                permissions.addAll(asked);
                change(SessionState.OPENED, callback);
            }
        });
    }

    /**
     * Granted in any state here; the SDK throws when new permissions are asked of a session that
     * is not open.
     */
    private void grant(final NewPermissionsRequest request) {
        handler.post(new Runnable() {
            public void run() {
                permissions.addAll(request.permissions);
                change(SessionState.OPENED_TOKEN_UPDATED, request.callback);
            }
        });
    }

    private void change(SessionState newState, StatusCallback callback) {
        state = newState;
        if (callback != null) callback.call(this, state, null);
        if (this == activeSession) {
            for (StatusCallback helper : new ArrayList<StatusCallback>(activeSessionCallbacks)) {
                helper.call(this, state, null);
            }
        }
    }
}
