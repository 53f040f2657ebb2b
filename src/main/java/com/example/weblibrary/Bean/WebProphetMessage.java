package com.example.weblibrary.Bean;

/**
 * A message shown first in the chat; serialised with Gson into the chat page's messages.
 */
public class WebProphetMessage {
    public String content;

    public WebProphetMessage(String content) {
        this.content = content;
    }
}
