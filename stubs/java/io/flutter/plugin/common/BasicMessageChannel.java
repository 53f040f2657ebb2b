// Stand-in for Flutter's embedding (not Flutter): see BinaryMessenger.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * The codec is ignored, whereas Flutter encodes messages with it.
     */
    public BasicMessageChannel(BinaryMessenger messenger, String name, StringCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message, Reply<T> callback) {
        messenger.send(name, message, callback);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
