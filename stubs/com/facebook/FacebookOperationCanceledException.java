// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): an error it reports.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
