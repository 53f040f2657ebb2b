/*
 * Handles the guest-login result on the executor thread. While AppState.loggedIn holds, the
 * response's server_response object goes to ChatManager.handleLoginResponse; a parse failure or
 * network error schedules owner.retryTask on owner.handler after a delay based on
 * owner.retryCount. With the flag false, both paths only log and no retry follows.
 */
package web;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import core.AppState;
import util.Logger;

public final class LoginResponseCallback implements NetworkCallback {
    public final ChatManager owner;

    public LoginResponseCallback(ChatManager owner) {
        this.owner = owner;
    }

    public final void onSuccess(String result) {
        if (AppState.loggedIn) {
            try {
                // A body without a server_response object lands in the catch below and is retried,
                // unlike errors inside handleLoginResponse, which are only reported.
                JSONObject serverResponse = new JSONObject(result).getJSONObject("server_response");
                ChatManager.handleLoginResponse(owner, result, serverResponse);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(e.getLocalizedMessage());
                // Retry later, waiting longer as retries accumulate
                if (owner.retryCount < 5) {
                    owner.handler.postDelayed(owner.retryTask, 3000L);
                } else if (owner.retryCount < 10) {
                    owner.handler.postDelayed(owner.retryTask, 10000L);
                } else {
                    owner.handler.postDelayed(owner.retryTask, 20000L);
                }
            }
        } else {
            Logger.debug("isLogin: false");
        }
    }

    public final void onError(IOException exception) {
        // Connection failures, timeouts and error statuses all arrive here as IOException.
        if (AppState.loggedIn) {
            exception.printStackTrace();
            Logger.error(exception.getLocalizedMessage());
            // Retry later, waiting longer as retries accumulate
            if (owner.retryCount < 5) {
                owner.handler.postDelayed(owner.retryTask, 3000L);
            } else if (owner.retryCount < 10) {
                owner.handler.postDelayed(owner.retryTask, 10000L);
            } else {
                owner.handler.postDelayed(owner.retryTask, 20000L);
            }
        } else {
            Logger.debug("isLogin: false");
        }
    }
}
