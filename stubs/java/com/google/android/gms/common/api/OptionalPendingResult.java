/* Stand-in for Google Play services (a plain stand-in, not rebuilt): a result that is always ready. */
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R extends Result> {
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

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
