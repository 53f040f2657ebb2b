// Stand-in for Flutter's embedding (not Flutter): see BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Keeps what the handler answers. */
    public static class Result {
        private Object value;
        private boolean answered;

        /**
         * Unlike Flutter's Result interface, this class has no error or notImplemented, and a
         * second success call overwrites the first value.
         */
        public void success(Object value) {
            this.value = value;
            this.answered = true;
        }

        public boolean isAnswered() {
            return answered;
        }

        public Object getValue() {
            return value;
        }
    }
}
