/* Stand-in for Google sign-in (a plain stand-in, not rebuilt): a signed-in account. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
