// Stand-in for Facebook login (not Facebook's SDK): no account and no network. The login screen is
// an intent started for result; whoever plays the user (the start, a test) answers it with a token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public final class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by LoginManager.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Handles the login screen's result; other requests are not this manager's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            loginCallback.onError(new FacebookException("Login failed, result " + resultCode));
        }
        return true;
    }
}
