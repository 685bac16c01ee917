// Stand-in for the webview_flutter plugin's JavaScriptChannel (a Flutter plugin can't run here): keeps the message it gets.
package io.flutter.plugins.webviewflutter;

public class JavaScriptChannel {
    public String message;

    public static void a(JavaScriptChannel channel, String message) {
        channel.message = message;
    }
}
