/*
 * Starts SocketService as a foreground service, which then opens the push socket from
 * onStartCommand.
 */
package com.pelnerix.push.connectors;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.pelnerix.push.service.SocketService;

/**
 * The socket held by SocketService, running as a foreground service.
 */
public class ForegroundConnector implements ConnectorContract {
    private final Context context;

    public ForegroundConnector(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // A service started this way must call startForeground soon, which SocketService does
        // first thing in onStartCommand.
        ContextCompat.startForegroundService(context, new Intent(context, SocketService.class));
    }
}
