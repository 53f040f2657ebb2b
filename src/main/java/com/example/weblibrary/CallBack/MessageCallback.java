package com.example.weblibrary.CallBack;

public interface MessageCallback {
    /** The raw payload of a "com_eiisys_sdk" socket event. */
    void onNewMessage(String message);

    /** The chat page's JSON when its unread messages were cleared. */
    void onUnreadMessageClear(String message);
}
