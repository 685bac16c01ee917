/*
 * Static helpers that get the notification system service from a Context or from a SocketService,
 * and schedule an exact alarm; both lookups return Object, so callers must cast.
 */
package app.system;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pelnerix.push.service.SocketService;

public abstract class SystemNotifications {
    public static Object contextNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    public static Object serviceNotificationManager(SocketService service) {
        return service.getSystemService(NotificationManager.class);
    }

    /**
     * Because of RTC_WAKEUP, millis is wall-clock time in the System.currentTimeMillis base, and
     * the alarm wakes the device and may fire during idle mode.
     */
    public static void scheduleExactWakeup(AlarmManager alarmManager, long millis, PendingIntent pendingIntent) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
    }
}
