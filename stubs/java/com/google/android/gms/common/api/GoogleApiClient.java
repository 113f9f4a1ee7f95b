/* Stand-in for Google Play services (a plain stand-in, not rebuilt): a client that is connected
 * from build() until disconnect(). */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    private boolean connected = true;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing here, so the client stays connected; in Play services this also disconnects the
     * client.
     */
    public void stopAutoManage(Activity activity) {
    }

    public void disconnect() {
        connected = false;
    }
}
