// Stand-in for Flutter's DartExecutor (Flutter is a host that can't be had here): the messenger between
// the native side and Dart, which the host (the start or a test) plays.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private BiConsumer<String, MethodCall> dartListener = (channel, call) -> { };

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void sendToDart(String channel, MethodCall call) {
        dartListener.accept(channel, call);
    }

    /** What Dart does: a call on a channel to its native handler. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }

    /** Who hears the native side's calls to Dart. */
    public void setDartListener(BiConsumer<String, MethodCall> listener) {
        dartListener = listener;
    }
}
