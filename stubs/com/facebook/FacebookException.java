// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): the errors it reports.
package com.facebook;

public class FacebookException extends RuntimeException {
}
