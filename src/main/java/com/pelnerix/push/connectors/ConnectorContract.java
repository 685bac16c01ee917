package com.pelnerix.push.connectors;

/**
 * Holds the push socket in the way of its connection mode.
 */
public interface ConnectorContract {
    void start();
}
