package com.pelnerix.push.callback;

/**
 * Callback fired on permission state changes.
 */
public interface SdkPermissionCallback {
}
