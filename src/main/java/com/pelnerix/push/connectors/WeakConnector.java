/*
 * Holds the push socket in the app's own process through a SocketService instance that the system
 * never starts.
 */
package com.pelnerix.push.connectors;

import android.content.Context;

import com.pelnerix.push.service.SocketService;

/**
 * The socket held in-process, without the service running.
 */
public class WeakConnector implements ConnectorContract {
    private final SocketService socket;

    public WeakConnector(Context context) {
        // The Context constructor gives this instance the Context it needs without the service
        // being started.
        socket = new SocketService(context);
    }

    @Override
    public void start() {
        socket.connect();
    }
}
