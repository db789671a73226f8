// Stand-in for Google Play games services (a sign-in and game service, not served): hears a result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
