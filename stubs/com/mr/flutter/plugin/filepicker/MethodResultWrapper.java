// Stand-in for the file_picker plugin's result wrapper (a Flutter plugin can't run here): answers the channel result it wraps.
package com.mr.flutter.plugin.filepicker;

import io.flutter.plugin.common.MethodChannel;

public class MethodResultWrapper {
    private final MethodChannel.Result result;

    public MethodResultWrapper(MethodChannel.Result result) {
        this.result = result;
    }

    /** Answers the result with the value. */
    public static void c(MethodResultWrapper wrapper, Object value) {
        wrapper.result.success(value);
    }

    /** Answers the result as not implemented. */
    public static void b(MethodResultWrapper wrapper) {
        wrapper.result.notImplemented();
    }
}
