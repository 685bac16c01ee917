// Stand-in for the fluttertoast plugin's call handler (a Flutter plugin can't run here): counts the calls it gets.
package io.github.ponnamkarthik.toast.fluttertoast;

public class MethodCallHandlerImpl {
    public int calls;

    public static void a(MethodCallHandlerImpl handler) {
        handler.calls++;
    }
}
