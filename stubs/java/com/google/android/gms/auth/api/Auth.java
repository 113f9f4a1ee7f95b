/* Stand-in for Google sign-in (a plain stand-in, not rebuilt): the sign-in "screen" is whatever
 * answers getSignInIntent(); the account id comes back in the result Intent's EXTRA_ACCOUNT_ID. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Result;

public final class Auth {
    public static final String GOOGLE_SIGN_IN_API = "auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        public static final String EXTRA_ACCOUNT_ID = "account_id";
        private String signedInId;

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
            if (id != null) {
                signedInId = id;
            }
            return result(id);
        }

        /**
         * Answers at once from the id kept by the last successful result, while the real call may
         * still be pending and need a callback.
         */
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(result(signedInId));
        }

        public OptionalPendingResult<Result> signOut(GoogleApiClient client) {
            signedInId = null;
            return new OptionalPendingResult<>(result(null));
        }

        private static GoogleSignInResult result(String id) {
            return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id));
        }
    }
}
