/*
 * Bridges native game code to the Facebook Android SDK. Static methods start logins, permission
 * requests, request dialogs and Graph queries, and each outcome goes back to native callbacks on
 * the Cocos2d-x GL thread through queueEvent. SDK work is posted to the UI thread with
 * activity.runOnUiThread, so the constructor must run first to store the activity, and init must
 * run to build the lifecycle helper whose status callback tracks the session opening and closing.
 * Login, permission and dialog flows set shared in-progress flags, which are cleared just before
 * their blockingRequestCallback result is queued. Fetch methods answer with one native callback
 * carrying an integer result code and data lists that may be empty.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all state in static fields so native code can call the static methods without an instance.
 * Creating an instance only overwrites the shared activity and saved state, while the lifecycle
 * forwarders are instance methods for the hosting activity to call.
 */
public class FacebookManager {

    // constants

    private final static int RequestResultSuccess = 0;
    /**
     * Result codes passed to every native callback. Error is also used when no session is open or
     * a response cannot be parsed.
     */
    private final static int RequestResultError = 1;
    /**
     * Canceled comes from a FacebookOperationCanceledException, or from a request dialog that
     * completes without a request id.
     */
    private final static int RequestResultCanceled = 2;
    /**
     * Retry is produced only by requestResultFor, for errors whose category is THROTTLING.
     */
    private final static int RequestResultRetry = 3;

    // properties

    private static Activity activity;
    /**
     * Kept from the constructor and handed to the lifecycle helper's onCreate inside init.
     */
    private static Bundle savedInstanceState;
    /**
     * Created once by init on the UI thread; each lifecycle forwarder does nothing while it is
     * null.
     */
    private static UiLifecycleHelper fbUiLifecycleHelper;

    /**
     * Set when login starts and cleared by the status callback in init once the session settles
     * opened or closed, or at once if the session is already open.
     */
    private static boolean loginInProgress = false;
    /**
     * Set by both permission request methods and cleared in handlePermissionCallback.
     */
    private static boolean permissionInProgress = false;
    /**
     * Set by sendRequest and cleared when the dialog's complete listener runs.
     */
    private static boolean requestInProgress = false;
    /**
     * Last session state reported to native code, so onSessionOpened and onSessionClosed fire only
     * on a change and not on every status callback.
     */
    private static boolean sessionOpen = false;

    // methods

    public static void deleteRequest(final String requestID) {

        final Session session = Session.getActiveSession();
        // With no session or a closed one the call is dropped and no native result is sent, unlike
        // the fetch methods.
        if (session == null || session.isClosed()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Issues a Graph DELETE on "/" plus the request id; the empty callback means the
                // outcome is not reported.
                new Request(Session.getActiveSession(), "/" + requestID, null, HttpMethod.DELETE, new Request.Callback() {
                    public void onCompleted(Response response) {}
                }).executeAsync();
            }
        });

    }

    /**
     * Deletes all ids in one batch. Each request's callback reports separately through
     * onRequestDeleted with its own id and the caller's callbackIndex, so native code receives one
     * callback per id; an empty list creates no requests and no callbacks.
     */
    public static void deleteRequests(final ArrayList<String> requestIDs, final int callbackIndex) {

        // The batch is built on the calling thread; only its execution is posted to the UI thread.
        final RequestBatch batch = new RequestBatch();
        for (final String rid : requestIDs) {
            Request request = new Request(Session.getActiveSession(), "/" + rid, null, HttpMethod.DELETE, new Request.Callback() {
                public void onCompleted(final Response response) {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // The response arrives off the GL thread, so the native call is
                            // queued; a null error maps to Success and a throttling error to
                            // Retry.
                            FacebookManager.onRequestDeleted(FacebookManager.requestResultFor(response.getError()), rid, callbackIndex);
                        }
                    });
                }
            });
            batch.add(request);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batch.executeAsync();
            }
        });

    }

    // native methods that need to be implemented on the cpp side

    public static native void blockingRequestCallback(int result);

    // method for querying whether a blocking request is in progress

    public static boolean getBlockingRequestInProgress() {
        // True while any login, permission or request-dialog flow is still waiting to queue its
        // blockingRequestCallback.
        return loginInProgress || permissionInProgress || requestInProgress;
    }

    // fetch methods

    public static void getFriendsList() {

        // The lists are created before the session check so the no-session path can report them
        // empty.
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String>  ids   = new ArrayList<String>();

        // Without an open session the error is still reported asynchronously on the GL thread, the
        // same way as the network path.
        if (!sessionIsOpen()) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    onFriendsList(FacebookManager.RequestResultError, names, ids);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads the player's friends; on success each user's name and id are appended
                    // at the same index in the two lists.
                    Request request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
                        @Override
                        public void onCompleted(List<GraphUser> users, Response response) {
                            int result = FacebookManager.RequestResultSuccess;
                            // On error the lists stay empty and the result comes from
                            // requestResultFor.
                            if (response.getError() != null) {
                                result = FacebookManager.requestResultFor(response.getError());
                            } else {
                                for (GraphUser user : users) {
                                    names.add(user.getName());
                                    ids.add(user.getId());
                                }
                            }
                            // Copied to a final local so the GL-thread runnable can capture it.
                            final int requestResult = result;
                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    onFriendsList(requestResult, names, ids);
                                }
                            });
                        }
                    });
                    request.executeAsync();
                }
            });
        }

    }

    /**
     * Reports the signed-in user's name and id through onPlayerInfo; both strings are empty
     * whenever the result is not Success.
     */
    public static void getPlayerInfo() {

        if (!sessionIsOpen()) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    FacebookManager.onPlayerInfo(FacebookManager.RequestResultError, "", "");
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            int result = FacebookManager.RequestResultSuccess;
                            String name = "";
                            String plid = "";
                            if (response.getError() != null) {
                                result = FacebookManager.requestResultFor(response.getError());
                            } else {
                                name = user.getName();
                                plid = user.getId();
                            }
                            final int requestResult = result;
                            final String playerName = name;
                            final String playerId = plid;
                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    onPlayerInfo(requestResult, playerName, playerId);
                                }
                            });
                        }
                    }).executeAsync();
                }
            });
        }

    }

    /**
     * Reads pending app requests from /me/apprequests and reports four parallel lists whose entry
     * i describes the same request.
     */
    public static void getRequestsList() {

        final ArrayList<String> senders = new ArrayList<String>();
        final ArrayList<String> senderIDs = new ArrayList<String>();
        final ArrayList<String> data = new ArrayList<String>();
        final ArrayList<String> requestIDs = new ArrayList<String>();

        if (!sessionIsOpen()) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    onRequestsList(FacebookManager.RequestResultError, senders, senderIDs, data, requestIDs);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Request(Session.getActiveSession(), "/me/apprequests", null, HttpMethod.GET, new Request.Callback() {
                        public void onCompleted(Response response) {
                            int result = FacebookManager.RequestResultSuccess;
                            if (response.getError() != null) {
                                result = FacebookManager.requestResultFor(response.getError());
                            } else {
                                // The Graph response's data property is expected to hold a JSON
                                // array of request objects.
                                JSONArray array = (JSONArray)response.getGraphObject().getProperty("data");
                                // Any missing field or failed cast turns the whole result into
                                // Error, and entries parsed before the failure stay in the lists.
                                try {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject r = (JSONObject) array.get(i);
                                        // Sender name and id come from the nested "from" object;
                                        // "data" is the request's custom payload string.
                                        senders.add(r.getJSONObject("from").getString("name"));
                                        senderIDs.add(r.getJSONObject("from").getString("id"));
                                        data.add(r.getString("data"));
                                        requestIDs.add(r.getString("id"));
                                    }
                                } catch (Exception e) {
                                    result = FacebookManager.RequestResultError;
                                }
                            }
                            final int requestResult = result;
                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    onRequestsList(requestResult, senders, senderIDs, data, requestIDs);
                                }
                            });
                        }
                    }).executeAsync();
                }
            });
        }

    }

    /**
     * Loads scores from the application id plus "/scores", the app's scores edge, and reports
     * three parallel lists.
     */
    public static void getScoresList() {

        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> scores = new ArrayList<String>();

        if (!sessionIsOpen()) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    onScoresList(FacebookManager.RequestResultError, names, ids, scores);
                }
            });
        } else {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Request(Session.getActiveSession(), Session.getActiveSession().getApplicationId() + "/scores", null, HttpMethod.GET, new Request.Callback() {
                            public void onCompleted(Response response) {

                                int result = FacebookManager.RequestResultSuccess;
                                if (response.getError() != null) {
                                    result = FacebookManager.requestResultFor(response.getError());
                                } else {
                                    JSONArray array = (JSONArray) response.getGraphObject().getProperty("data");
                                    try {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject d = (JSONObject) array.get(i);
                                            names.add(d.getJSONObject("user").getString("name"));
                                            ids.add(d.getJSONObject("user").getString("id"));
                                            // Scores are read as ints and turned into strings, so
                                            // 1500 becomes "1500" and all three lists carry
                                            // strings.
                                            scores.add(Integer.toString(d.getInt("score")));
                                        }
                                    } catch (Exception e) {
                                        result = FacebookManager.RequestResultError;
                                    }
                                }
                                final int requestResult = result;
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        onScoresList(requestResult, names, ids, scores);
                                    }
                                });
                            }
                        }).executeAsync();
                    }
                });
            } catch (Exception e) {
            }
        }

    }

    // helper methods

    private static void handlePermissionCallback(Exception exception) {
        // Cleared first so the flag is already false when the queued native callback runs.
        permissionInProgress = false;
        // Logs the exception's class and which Facebook exception types it matches; this logging
        // does not affect the result.
        if (exception != null) {
            Log.e("FB hpc", "Error class: " + exception.getClass().getName());
            if (exception instanceof FacebookServiceException) Log.e("FB hpc", "FacebookServiceException");
            if (exception instanceof FacebookOperationCanceledException) Log.e("FB hpc", "FacebookOperationCanceledException");
            if (exception instanceof FacebookAuthorizationException) Log.e("FB hpc", "FacebookAuthorizationException");
        }
        // Cancellation maps to Canceled, any other exception to Error, and no exception to
        // Success; the session state is not consulted.
        if (exception != null) {
            if (exception instanceof FacebookOperationCanceledException) {
                queueBlockingRequestCallback(RequestResultCanceled);
            } else {
                queueBlockingRequestCallback(RequestResultError);
            }
        } else {
            queueBlockingRequestCallback(RequestResultSuccess);
        }
    }

    /** Hands a blocking request's result to native code on the GL thread. */
    private static void queueBlockingRequestCallback(final int result) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                blockingRequestCallback(result);
            }
        });
    }

    public static boolean hasPermission(String permission) {
        // False when there is no active session; otherwise the name, such as "email", is looked up
        // in the session's granted permissions.
        return Session.getActiveSession() != null &&
                Session.getActiveSession().getPermissions().contains(permission);
    }

    /**
     * Lets the SDK finish login and permission screens that return through the activity result; it
     * does nothing before init has built the helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires the constructor to have set activity. The helper's status callback is where session
     * open and close are reported to native code and where a pending login is finished.
     */
    public static void init() {
        if (fbUiLifecycleHelper == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fbUiLifecycleHelper = new UiLifecycleHelper(activity, new Session.StatusCallback() {
                        @Override
                        public void call(final Session session, SessionState state, final Exception exception) {
                            if (state.isClosed()) {
                                // A closed session also loses its token and stops being the active
                                // session, so sessionIsOpen turns false and the next login opens a
                                // new session.
                                session.closeAndClearTokenInformation();
                                Session.setActiveSession(null);
                                if (sessionOpen) {
                                    sessionOpen = false;
                                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            onSessionClosed();
                                        }
                                    });
                                }
                            } else if (state.isOpened() && !sessionOpen) {
                                // Only the first opened state after a close notifies native code;
                                // later opened states, such as token updates, are ignored.
                                sessionOpen = true;
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSessionOpened();
                                    }
                                });
                            }
                            // A pending login ends only when the session settles opened or closed,
                            // so intermediate states such as opening are skipped.
                            if (loginInProgress && (state.isOpened() || state.isClosed())) {
                                loginInProgress = false;
                                // Cancel maps to Canceled; any other exception or a closed session
                                // maps to Error; an open session without an exception maps to
                                // Success.
                                if (exception != null && (exception instanceof FacebookOperationCanceledException)) {
                                    queueBlockingRequestCallback(RequestResultCanceled);
                                } else if (exception != null || state.isClosed()) {
                                    queueBlockingRequestCallback(RequestResultError);
                                } else {
                                    queueBlockingRequestCallback(RequestResultSuccess);
                                }
                            }
                        }
                    });
                    // onCreate restores any saved session state, and onResume is called at once so
                    // the helper is active without waiting for the next activity resume.
                    fbUiLifecycleHelper.onCreate(savedInstanceState);
                    fbUiLifecycleHelper.onResume();
                }
            });
        }
    }

    /**
     * Overwrites the shared static activity and saved state; it must run before any static method
     * that uses activity.
     */
    public FacebookManager(Activity _activity, Bundle _savedInstanceState) {
        activity = _activity;
        savedInstanceState = _savedInstanceState;
    }

    /**
     * Maps a Graph error to a result code: null gives Success, THROTTLING gives Retry, and any
     * other category gives Error.
     */
    private static int requestResultFor(FacebookRequestError error) {
        if (error == null) {
            return RequestResultSuccess;
        }
        switch (error.getCategory()) {
            case THROTTLING:
                return RequestResultRetry;
            default:
                return RequestResultError;
        }
    }

    /**
     * Like the other lifecycle forwarders below, this is meant to be called from the matching
     * activity method and does nothing until init has created the helper.
     */
    public void onDestroy() {
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onDestroy();
        }
    }

    // native callbacks implemented on the cpp side

    public static native void onFriendsList(int result, ArrayList<String> names, ArrayList<String> ids);
    public static native void onPlayerInfo(int result, String name, String plid);
    /**
     * callbackIndex is passed back unchanged from deleteRequests so native code can match each
     * result to its call.
     */
    public static native void onRequestDeleted(int result, String requestID, int callbackIndex);
    public static native void onRequestsList(int result, ArrayList<String> senders, ArrayList<String> senderIDs, ArrayList<String> data, ArrayList<String> requestIDs);
    public static native void onScoresList(int result, ArrayList<String> names, ArrayList<String> ids, ArrayList<String> scores);
    public static native void onSessionClosed();
    public static native void onSessionOpened();

    public void onPause() {
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onPause();
        }
    }

    public void onResume() {
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onResume();
        }
    }

    /**
     * Lets the helper store session state in the bundle so onCreate can restore it later.
     */
    public void onSaveInstanceState(Bundle bundle) {
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onSaveInstanceState(bundle);
        }
    }

    public static boolean sessionIsOpen() {
        // True only for an active session in an opened state; the fetch methods use it to answer
        // with Error without touching the network.
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    public static void login() {
        // A second call during a login does nothing; the flag is cleared by the status callback in
        // init, or at once when the session is already open.
        if (!loginInProgress) {
            loginInProgress = true;
            Session session = Session.getActiveSession();
            if (session == null || session.isClosed()) {
                // Opening with UI allowed may show the login screen. The inline callback does
                // nothing, so the result reaches native code through the status callback
                // registered in init.
                Session.openActiveSession(activity, true, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState sessionState, Exception e) {
                    }
                });
            } else if (session.isOpened()) {
                // Already signed in, so there is nothing to open and the login succeeds at once.
                loginInProgress = false;
                queueBlockingRequestCallback(RequestResultSuccess);
            } else {
                // An existing session that is neither closed nor open is opened with the basic
                // read permissions.
                session.openForRead(new Session.OpenRequest(activity)
                        .setPermissions(Arrays.asList("email", "public_profile", "user_friends")));
            }
        }
    }

    public static void logout() {
        // Does nothing unless a session is open; clearing the active session here makes
        // sessionIsOpen false at once.
        if (FacebookManager.sessionIsOpen()) {
            Session session = Session.getActiveSession();
            session.closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
    }

    /**
     * Asks for publish permissions with friends as the default audience, and the result arrives
     * through handlePermissionCallback. Requires an active session, since it is used without a
     * null check.
     */
    public static void requestPublishPermissions(ArrayList<String> permissions) {
        permissionInProgress = true;
        Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, permissions);
        request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
        request.setCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                handlePermissionCallback(exception);
            }
        });
        Session.getActiveSession().requestNewPublishPermissions(request);
    }

    /**
     * Same flow as requestPublishPermissions for read permissions, without a default audience; it
     * also requires an active session.
     */
    public static void requestReadPermissions(ArrayList<String> permissions) {
        permissionInProgress = true;
        Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, permissions);
        request.setCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                handlePermissionCallback(exception);
            }
        });
        Session.getActiveSession().requestNewReadPermissions(request);
    }

    /**
     * Builds the dialog parameters on the calling thread, then shows a requests dialog on the UI
     * thread.
     */
    public static void sendRequest(ArrayList<String> friends, String title, String message, String data, boolean frictionless) {
        requestInProgress = true;
        final Bundle params = new Bundle();
        // Recipient ids are joined with commas, so ids a and b become "a,b"; an empty list gives
        // an empty string.
        params.putString("to", TextUtils.join(",", friends));
        params.putString("title", title);
        params.putString("message", message);
        params.putString("data", data);
        // frictionless is sent as "1" only when true; otherwise the key is left out.
        if (frictionless) params.putString("frictionless", "1");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebDialog requestsDialog = (
                        new WebDialog.RequestsDialogBuilder(activity,
                                Session.getActiveSession(),
                                params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                requestInProgress = false;
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                        queueBlockingRequestCallback(RequestResultCanceled);
                                    } else {
                                        queueBlockingRequestCallback(RequestResultError);
                                    }
                                } else {
                                    // Success requires a request id in the result bundle; a
                                    // completion without one is reported as Canceled.
                                    if (values.getString("request") != null) {
                                        queueBlockingRequestCallback(RequestResultSuccess);
                                    } else {
                                        queueBlockingRequestCallback(RequestResultCanceled);
                                    }
                                }
                            }
                        })
                        .build();
                requestsDialog.show();
            }
        });
    }

}
