// Stand-in for Google sign-in (not Google Play services): see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * This is an implicit action intent, whereas Google's targets its own sign-in activity.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("request_email", options.requestEmail);
    }
}
