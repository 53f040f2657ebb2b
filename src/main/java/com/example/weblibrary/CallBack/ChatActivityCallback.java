/*
 * Told, through CallbackDispatcher, when the chat screen is destroyed.
 */
package com.example.weblibrary.CallBack;

public interface ChatActivityCallback {
    void onChatActivityFinished();
}
