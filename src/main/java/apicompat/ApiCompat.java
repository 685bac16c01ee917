package apicompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Calls that exist from API 33 on, kept apart so older levels never resolve them.
 */
public final class ApiCompat {
    private ApiCompat() {
    }

    /**
     * Exported, so that broadcasts sent by Google Play services reach the receiver, and only from
     * senders holding broadcastPermission.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission) {
        context.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED);
    }
}
