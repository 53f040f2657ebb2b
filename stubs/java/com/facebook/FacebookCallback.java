// Stand-in for Facebook login (not Facebook's SDK): see CallbackManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
