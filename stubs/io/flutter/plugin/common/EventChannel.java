// Stand-in for Flutter's EventChannel (Flutter is a host that can't be had here): only its sink type is used.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
