/*
 * Collects chat-screen styling through chainable setters and publishes it to AppState in one apply
 * call. Bar fields start from AppState's values at construction, so unchanged ones are written
 * back as they were. Page fields go into an ordered map that apply turns into AppState.chatConfig,
 * which the chat screen sends to the page.
 */
package com.example.weblibrary.Manager;

import com.example.weblibrary.Bean.TitleTheme;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import core.AppState;

/**
 * The chat screen's look. Nothing changes until apply(): the bar values go to the screen, the
 * others to the chat page.
 */
public final class ChatConfigManager {
    private int statusBarColor = AppState.statusBarColor;
    private int titleBackImage = AppState.navIconRes;
    private int titleBackgroundColor = AppState.toolbarColor;
    private TitleTheme titleTheme = AppState.titleTheme;
    /**
     * Unlike the other bar fields this starts at 0, not AppState's value, so any apply without
     * setTitleElevationHeight sets the elevation to 0.
     */
    private int titleElevationDp = 0;
    /**
     * Only keys that were set reach the page; setting one twice keeps the last value in its first
     * position.
     */
    private final Map<String, Object> page = new LinkedHashMap<>();

    public ChatConfigManager setStatusBarColor(int color) {
        statusBarColor = color;
        return this;
    }

    public ChatConfigManager setTitleBackImage(int resId) {
        titleBackImage = resId;
        return this;
    }

    public ChatConfigManager setTitleBackgroundColor(int color) {
        titleBackgroundColor = color;
        return this;
    }

    public ChatConfigManager setTitleTheme(TitleTheme theme) {
        titleTheme = theme;
        return this;
    }

    /** In dp. */
    public ChatConfigManager setTitleElevationHeight(int dp) {
        titleElevationDp = dp;
        return this;
    }

    public ChatConfigManager setSystemTipsBackgroundColor(int color) {
        page.put("systemTipsBackgroundColor", color);
        return this;
    }

    public ChatConfigManager setSystemTipsTextColor(int color) {
        page.put("systemTipsTextColor", color);
        return this;
    }

    public ChatConfigManager setRightChatBubbleBackgroundColor(int color) {
        page.put("rightChatBubbleBackgroundColor", color);
        return this;
    }

    public ChatConfigManager setRightChatTextColor(int color) {
        page.put("rightChatTextColor", color);
        return this;
    }

    public ChatConfigManager setRightChatBubbleRadius(int dp) {
        page.put("rightChatBubbleRadius", dp);
        return this;
    }

    public ChatConfigManager setLeftChatBubbleBackgroundColor(int color) {
        page.put("leftChatBubbleBackgroundColor", color);
        return this;
    }

    public ChatConfigManager setLeftChatTextColor(int color) {
        page.put("leftChatTextColor", color);
        return this;
    }

    public ChatConfigManager setLeftChatBubbleRadius(int dp) {
        page.put("leftChatBubbleRadius", dp);
        return this;
    }

    public ChatConfigManager setRefreshingHeaderText(String text) {
        page.put("refreshingHeaderText", text);
        return this;
    }

    public ChatConfigManager setRefreshingHeaderTextColor(int color) {
        page.put("refreshingHeaderTextColor", color);
        return this;
    }

    public void apply() {
        AppState.statusBarColor = statusBarColor;
        AppState.navIconRes = titleBackImage;
        AppState.toolbarColor = titleBackgroundColor;
        AppState.titleTheme = titleTheme;
        // Converts dp to px with the display density: 4 dp at density 2.75 gives 11.0 px.
        // AppState.context must have been set by init first.
        AppState.toolbarElevation = titleElevationDp * AppState.context.getResources().getDisplayMetrics().density;
        // The map is copied now, so setters called later need another apply to take effect.
        AppState.chatConfig = new JSONObject(page);
    }
}
