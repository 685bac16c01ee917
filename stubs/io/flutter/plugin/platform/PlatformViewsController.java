// Stand-in for Flutter's PlatformViewsController (Flutter is a host that can't be had here): counts the calls it gets.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    public int calls;

    public static void c(PlatformViewsController controller) {
        controller.calls++;
    }
}
