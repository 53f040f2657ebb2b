// Stand-in for Flutter's embedding (not Flutter): messages cross as Strings, so there is nothing to encode.
package io.flutter.plugin.common;

public final class StringCodec {
    public static final StringCodec INSTANCE = new StringCodec();
}
