// Stand-in for a class of the liveness SDK (a camera verification service that can't be had here): counts the calls it gets.
package co.nilin;

public class t {
    public int calls;

    public static void a(t target) {
        target.calls++;
    }
}
