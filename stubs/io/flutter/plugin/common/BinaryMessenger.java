// Stand-in for Flutter's BinaryMessenger (Flutter is a host that can't be had here): carries method calls, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the native handler of a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a native-to-Dart call to whatever listens on the Dart side. */
    void sendToDart(String channel, MethodCall call);
}
