/*
 * Keeps one WebSocket to the push server open and turns each text frame into a notification. In
 * foreground mode the system starts it, and onStartCommand puts up the ongoing notification before
 * connecting; in weak mode WeakConnector builds it around a Context and calls connect directly.
 * Every setting comes from the config PushApi keeps, so PushApi.init must have run first. When the
 * socket closes or fails, dropped clears it and, if configured, sets an alarm that starts the
 * service again, and onStartCommand then reconnects.
 */
package com.pelnerix.push.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.system.SystemNotifications;
import app.tasks.TaskRunnable;

import com.pelnerix.push.Config;
import com.pelnerix.push.PushApi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Holds the push socket and shows each incoming message as a notification. Started, it runs as a
 * foreground service; made with a Context, it holds the socket in-process.
 */
public class SocketService extends Service {
    private static final String CHANNEL_ID = "push";
    /**
     * Message notifications take ids above this one, so they never replace the ongoing foreground
     * notification.
     */
    private static final int FOREGROUND_ID = 1;
    private static final long RETRY_DELAY_MILLIS = 10_000;
    /**
     * Any selector outside TaskRunnable's own cases reaches its default, ToastUtil.
     */
    private static final int SHOW_TOAST = -1;
    /**
     * Static, so every instance opens its socket through the same client.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Null while no socket is open; connect checks it and dropped clears it.
     */
    private WebSocket webSocket;
    /**
     * Only the latest text is kept, so filtering skips back-to-back repeats: "a", "a", "b", "a"
     * shows "a", "b", "a".
     */
    private String lastMessage;
    private int notificationId = FOREGROUND_ID;

    public SocketService() {
    }

    public SocketService(Context base) {
        attachBaseContext(base);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes first, because a service started with startForegroundService has to enter the
        // foreground promptly.
        startForeground(FOREGROUND_ID, notification(config().getForegroundNotifText()));
        connect();
        // The system does not recreate the service after killing it; only the alarm set in dropped
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the socket unless one is already open.
     */
    public synchronized void connect() {
        // connect is synchronized with dropped, so a socket is never opened while another is still
        // set.
        if (webSocket != null)
            return;
        Request request = new Request.Builder().url(config().getSocketUrl()).build();
        // OkHttp calls these listener methods on its own threads, not the main thread.
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                toast("Push socket connected");
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                show(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the server's close with the same code so the closing handshake ends and
                // onClosed follows.
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                dropped("Push socket closed");
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                dropped("Push socket failed: " + t.getMessage());
            }
        });
    }

    private Config config() {
        return PushApi.get(false).getConfig();
    }

    private synchronized void show(String text) {
        // Runs on OkHttp's thread and is synchronized, so lastMessage and notificationId change
        // one message at a time.
        if (config().isFilterRepeatedNotification() && text.equals(lastMessage))
            return;
        lastMessage = text;
        ((NotificationManager) SystemNotifications.serviceNotificationManager(this)).notify(++notificationId, notification(text));
    }

    private Notification notification(String text) {
        Config config = config();
        // Channels exist only from Android O on; creating the same channel again each time does no
        // harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) SystemNotifications.serviceNotificationManager(this)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, config.getNotifTitle(), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(this, config.getMainAppActivity());
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(config.getNotifTitle())
                .setContentText(text)
                .setSmallIcon(config.getNotifSmallIcon())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
    }

    /**
     * With retryToConnect, an exact wake-up restarts the service a little later.
     */
    private synchronized void dropped(String status) {
        // Clearing the socket lets the next connect open a new one.
        webSocket = null;
        toast(status);
        if (!config().isRetryToConnect())
            return;
        Intent restart = new Intent(this, SocketService.class);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android O on the alarm must start a foreground service, since a plain service start
        // from the background can be refused.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(this, 0, restart, flags)
                : PendingIntent.getService(this, 0, restart, flags);
        // For example, a drop at time T asks for a wake-up at T plus 10,000 ms.
        SystemNotifications.scheduleExactWakeup((AlarmManager) getSystemService(ALARM_SERVICE),
                System.currentTimeMillis() + RETRY_DELAY_MILLIS, pendingIntent);
    }

    private void toast(String text) {
        // Toasts need the main thread, and this is reached from OkHttp's threads, so the toast is
        // posted to the main looper.
        if (config().isDebugMode())
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, text, SHOW_TOAST));
    }
}
