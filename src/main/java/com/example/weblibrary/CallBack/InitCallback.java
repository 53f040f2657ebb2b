/*
 * Reports initialisation: success, or an error with its message.
 */
package com.example.weblibrary.CallBack;

public interface InitCallback {
    void onInitSuccess();

    void onInitError(String message);
}
