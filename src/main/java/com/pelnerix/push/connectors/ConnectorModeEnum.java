package com.pelnerix.push.connectors;

/**
 * WEAK holds the socket in the app's process; FOREGROUND holds it in a foreground service.
 */
public enum ConnectorModeEnum {
    WEAK,
    FOREGROUND
}
