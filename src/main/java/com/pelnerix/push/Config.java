/*
 * Holds the push SDK settings, set through chained setters and read by PushApi and SocketService.
 * PushApi.init copies mobileNo and nationalId into its pre-registration and chooses the connector
 * from connectionMode. SocketService takes the socket URL, the notification text, icon and target,
 * and the retry, toast and filtering choices from the getters of the config PushApi keeps.
 */
package com.pelnerix.push;

import android.app.Activity;

import com.pelnerix.push.connectors.ConnectorModeEnum;

/**
 * SDK settings. Every setter returns this Config, so calls chain.
 */
public class Config {
    public enum SocketProtocolEnum {
        WS,
        WSS
    }

    String baseUrl;
    String socketAddress;
    SocketProtocolEnum socketProtocol;
    String notifTitle;
    String foregroundNotifText;
    /**
     * Read directly by PushApi.init, like nationalId, since these fields are package-private.
     */
    String mobileNo;
    String nationalId;
    /**
     * A drawable resource id for the notification's small icon; left unset it stays 0.
     */
    int notifSmallIcon;
    /**
     * The activity that opens when any push notification is tapped.
     */
    Class<? extends Activity> mainAppActivity;
    /**
     * Chooses between the in-process socket and the foreground service when PushApi.init starts
     * the connector.
     */
    ConnectorModeEnum connectionMode;
    /**
     * The boolean flags default to false, so debug toasts, reconnecting and duplicate filtering
     * stay off unless they are set.
     */
    boolean enableFcm;
    boolean debugMode;
    boolean retryToConnect;
    boolean filterRepeatedNotification;

    public Config setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Host and path of the socket, without the scheme: the protocol gives it.
     */
    public Config setSocketAddress(String socketAddress) {
        this.socketAddress = socketAddress;
        return this;
    }

    public Config setSocketProtocol(SocketProtocolEnum socketProtocol) {
        this.socketProtocol = socketProtocol;
        return this;
    }

    public Config setNotifTitle(String notifTitle) {
        this.notifTitle = notifTitle;
        return this;
    }

    public Config setForegroundNotifText(String foregroundNotifText) {
        this.foregroundNotifText = foregroundNotifText;
        return this;
    }

    public Config setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        return this;
    }

    public Config setNationalId(String nationalId) {
        this.nationalId = nationalId;
        return this;
    }

    public Config setNotifSmallIcon(int notifSmallIcon) {
        this.notifSmallIcon = notifSmallIcon;
        return this;
    }

    public Config setMainAppActivity(Class<? extends Activity> mainAppActivity) {
        this.mainAppActivity = mainAppActivity;
        return this;
    }

    public Config setConnectionMode(ConnectorModeEnum connectionMode) {
        this.connectionMode = connectionMode;
        return this;
    }

    public Config setEnableFcm(boolean enableFcm) {
        this.enableFcm = enableFcm;
        return this;
    }

    public Config setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Config setRetryToConnect(boolean retryToConnect) {
        this.retryToConnect = retryToConnect;
        return this;
    }

    public Config setFilterRepeatedNotification(boolean filterRepeatedNotification) {
        this.filterRepeatedNotification = filterRepeatedNotification;
        return this;
    }

    public String getSocketUrl() {
        return socketProtocol.name().toLowerCase() + "://" + socketAddress;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public String getForegroundNotifText() {
        return foregroundNotifText;
    }

    public int getNotifSmallIcon() {
        return notifSmallIcon;
    }

    public Class<? extends Activity> getMainAppActivity() {
        return mainAppActivity;
    }

    public ConnectorModeEnum getConnectionMode() {
        return connectionMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isRetryToConnect() {
        return retryToConnect;
    }

    public boolean isFilterRepeatedNotification() {
        return filterRepeatedNotification;
    }
}
