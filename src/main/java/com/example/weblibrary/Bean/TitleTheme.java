package com.example.weblibrary.Bean;

/**
 * The chat title bar: white is a white bar with dark content, black a black bar with light content.
 */
public enum TitleTheme {
    white, black
}
