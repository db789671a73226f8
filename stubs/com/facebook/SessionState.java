// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): the states of a sign-in session.
package com.facebook;

public enum SessionState {
    /**
     * Lacks CREATED_TOKEN_LOADED and CLOSED_LOGIN_FAILED.
     */
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
