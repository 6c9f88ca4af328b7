/*
 * Stand-in for Google Sign-In (play-services-auth, a sign-in service, not rebuilt): a result that
 * is known at once, since the device's account is a local setting.
 */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
