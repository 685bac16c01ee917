package com.pelnerix.push;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.dispatch.DispatchRunnable;

import com.pelnerix.push.callback.ActionCallBack;
import com.pelnerix.push.connectors.ConnectorFactory;
import com.pelnerix.push.model.PreRegisterDto;

/**
 * Entry point of the push SDK.
 */
public class PushApi {
    /**
     * Any opcode outside DispatchRunnable's own cases reaches its default, answerInitDone.
     */
    private static final int INIT_DONE = -1;

    private static PushApi instance;

    private Config config;
    private PreRegisterDto preRegisterDto;

    /**
     * renew puts a new instance in place of any earlier one.
     */
    public static PushApi get(Boolean renew) {
        if (renew || instance == null)
            instance = new PushApi();
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * This device's SMS pre-registration, filled from the config that init kept.
     */
    public PreRegisterDto getPreRegisterDto() {
        return preRegisterDto;
    }

    /**
     * Keeps the config and starts the connector of its connection mode. The callback is answered
     * on the main thread: result(null, null) on success, result(null, e) on failure.
     */
    public void init(Activity activity, Config config, ActionCallBack<String> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            this.config = config;
            preRegisterDto = new PreRegisterDto();
            preRegisterDto.setMobileNo(config.mobileNo);
            preRegisterDto.setNationalId(config.nationalId);
            preRegisterDto.setDeviceType("ANDROID");
            preRegisterDto.setDeviceDesc(Build.MANUFACTURER + " " + Build.MODEL);
            preRegisterDto.setUuid(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            ConnectorFactory.create(activity.getApplicationContext(), config.getConnectionMode()).start();
            main.post(new DispatchRunnable(callback, INIT_DONE));
        } catch (Exception e) {
            main.post(() -> callback.result(null, e));
        }
    }

    /**
     * Answers a successful init.
     */
    public static void answerInitDone(ActionCallBack<?> callback) {
        callback.result(null, null);
    }
}
