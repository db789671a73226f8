// Stand-in for the Facebook SDK 3 (a sign-in and social graph service that can't be reached here): how a graph request reaches its path.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
