// Stand-in for the camera plugin's ImageStreamReader (a Flutter plugin can't run here): reports a failure to the image stream.
package io.flutter.plugins.camera.media;

import io.flutter.plugin.common.EventChannel;

public class ImageStreamReader {
    /** Reports the exception to the sink as an error. */
    public static void a(EventChannel.EventSink sink, IllegalStateException e) {
        sink.error("IllegalStateException", e.getMessage(), null);
    }
}
