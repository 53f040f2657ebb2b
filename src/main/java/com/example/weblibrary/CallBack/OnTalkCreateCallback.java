package com.example.weblibrary.CallBack;

public interface OnTalkCreateCallback {
    /** name is the worker's name, or the company's when the worker has none. */
    void onTalkCreate(String name);
}
