package com.pelnerix.push;

import com.pelnerix.push.callback.SdkPermissionCallback;

/**
 * Keeps the app's listener of permission state changes.
 */
public abstract class SdkPermissionHandler {
    static SdkPermissionCallback permissionCallback;

    public static void setPermissionCallback(SdkPermissionCallback callback) {
        permissionCallback = callback;
    }
}
