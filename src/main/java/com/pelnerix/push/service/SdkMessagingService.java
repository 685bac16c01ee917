/*
 * Extends the Firebase messaging service without overriding any handler, so inherited behavior
 * runs unchanged.
 */
package com.pelnerix.push.service;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * RemoteMessage Event listener
 */
public class SdkMessagingService extends FirebaseMessagingService {

    public SdkMessagingService() {
        super();
    }
}
