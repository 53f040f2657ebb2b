package chatui;

public final class MessageBuilder {

    /** A StringBuilder that starts with text. */
    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }
}
