// Stand-in for the webview_flutter plugin's InstanceManager (a Flutter plugin can't run here): counts the calls it gets.
package io.flutter.plugins.webviewflutter;

public class InstanceManager {
    public int calls;

    public static void a(InstanceManager manager) {
        manager.calls++;
    }
}
