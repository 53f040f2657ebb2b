package com.example.weblibrary.CallBack;

/**
 * The result of a quit reported by the chat page.
 */
public interface ServiceCallback {
    void onQuitSuccess();

    void onQuitFailed();
}
