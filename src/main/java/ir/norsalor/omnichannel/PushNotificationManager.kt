/*
 * Starts the push SDK for a Flutter method call: it rejects blank arguments with error codes,
 * builds a config from them and runs the SDK's asynchronous init. On success it registers a
 * permission callback; on failure it posts a DeferredCallRunnable to the UI thread, which reports
 * INIT_ERROR through postError.
 */
package ir.norsalor.omnichannel

import android.app.Activity

import app.handlers.DeferredCallRunnable

import com.pelnerix.push.Config
import com.pelnerix.push.PushApi
import com.pelnerix.push.SdkPermissionHandler
import com.pelnerix.push.callback.ActionCallBack
import com.pelnerix.push.callback.SdkPermissionCallback
import com.pelnerix.push.connectors.ConnectorModeEnum

import io.flutter.plugin.common.MethodChannel

/**
 * Initializes the Pelnerix push SDK for calls coming from the Flutter method channel.
 */
class PushNotificationManager(private val activity: Activity) {

    /**
     * Replaced by a fresh PushApi.get(true) on every initialize call.
     */
    private var pushApi: PushApi? = null

    /**
     * Connects over secure WebSocket in foreground mode, with FCM disabled, debug output on,
     * reconnect retries and repeated-notification filtering; the mobile number and national code
     * go into the config.
     */
    private fun createConfig(mobile: String, nationalCode: String): Config {
        return Config()
            .setBaseUrl("https://push.example/push/api/v1/app/")
            .setSocketAddress("push.example/push")
            .setSocketProtocol(Config.SocketProtocolEnum.WSS)
            .setNotifTitle("برنامه نمونه")
            .setForegroundNotifText("برای باز کردن برنامه کلیک کنید")
            .setMobileNo(mobile)
            .setNationalId(nationalCode)
            .setNotifSmallIcon(R.mipmap.faraz)
            .setMainAppActivity(MainActivity::class.java)
            .setConnectionMode(ConnectorModeEnum.FOREGROUND)
            .setEnableFcm(false)
            .setDebugMode(true)
            .setRetryToConnect(true)
            .setFilterRepeatedNotification(true)
    }

    fun initialize(mobile: String, nationalCode: String, result: MethodChannel.Result) {
        // Each blank argument ends the call with its own error code before the SDK is touched.
        if (mobile.isBlank()) {
            result.error("MISSING_MOBILE", "Argument 'mobile' is required", null)
            return
        }
        if (nationalCode.isBlank()) {
            result.error("MISSING_NATIONAL_CODE", "Argument 'nationalCode' is required", null)
            return
        }

        pushApi = PushApi.get(true)

        val config = createConfig(mobile, nationalCode)

        pushApi?.init(activity, config, object : ActionCallBack<String>() {
            override fun result(initResult: String?, e: Exception?) {
                if (e == null) {
                    // Once init succeeds, wire up the permission callback.
                    setupPermissionCallback(result)
                } else {
                    // Flutter requires replies on the platform's main thread, so the error is
                    // handed over rather than sent from whatever thread the SDK calls back on.
                    activity.runOnUiThread(DeferredCallRunnable(result, e, 0))
                }
            }
        })
    }

    private fun setupPermissionCallback(result: MethodChannel.Result) {
        SdkPermissionHandler.setPermissionCallback(object : SdkPermissionCallback {})
    }

    companion object {
        /** DeferredCallRunnable's opcode 0: answers a failed init on the main thread. */
        @JvmStatic
        fun postError(result: MethodChannel.Result, e: Exception) {
            // A null exception message is reported as "Unknown error".
            result.error("INIT_ERROR", e.message ?: "Unknown error", null)
        }
    }
}
