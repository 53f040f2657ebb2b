package com.example.weblibrary.CallBack;

/**
 * The guest login's outcome and the bridge page's readiness.
 */
public interface LoginCallback {
    void onLoadFinish();

    void onLoginSuccess(String visitorId);

    void onLoginError(String message);
}
