// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): who sees what the app publishes.
package com.facebook;

public enum SessionDefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
