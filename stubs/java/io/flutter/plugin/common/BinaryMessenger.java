// Stand-in for Flutter's embedding (not Flutter): where the app's channels meet the Dart side.
// The app's side registers handlers through MethodChannel and sends through BasicMessageChannel;
// the Dart side (the start, the tests) calls invokeMethod and answers through setDartHandler.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, Function<Object, Object>> dartHandlers = new HashMap<>();

    /** Dart side: calls a method on the app's channel; the Result keeps the answer, if any. */
    public MethodChannel.Result invokeMethod(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.Result result = new MethodChannel.Result();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return result;
    }

    /** Dart side: answers the app's messages on channel; the handler's return value is the reply. */
    public void setDartHandler(String channel, Function<Object, Object> handler) {
        dartHandlers.put(channel, handler);
    }

    /** App side: a message to the Dart side, whose answer (null when nothing listens) comes back. */
    <T> void send(String channel, T message, BasicMessageChannel.Reply<T> reply) {
        Function<Object, Object> handler = dartHandlers.get(channel);
        @SuppressWarnings("unchecked")
        T answer = handler == null ? null : (T) handler.apply(message);
        if (reply != null) {
            reply.reply(answer);
        }
    }
}
