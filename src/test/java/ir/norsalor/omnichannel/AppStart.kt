/*
 * Replays a script of host calls against a live MainActivity and prints each step. Every line
 * becomes either a method-channel call whose answer is awaited, or an SMS consent round trip.
 * After each call, the screens and services the app started are run. At the end, the posted
 * notifications and scheduled alarms are listed.
 */
package ir.norsalor.omnichannel

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.melvomex.eid.server.EidServer

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

/**
 * The start (not a test: surefire runs it only when named): MainActivity under Robolectric, playing
 * the host's part from the file in -Dcalls. Each line is a channel call, `method {json arguments}`,
 * or `sms <text>`: the SMS-retrieved broadcast with a consent intent, then the consent's result.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun play() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        EidServer.start(activity.getString(R.string.gss_eid_base_url))
        val dart = activity.flutterEngine.dartExecutor
        // Prints each call the native side makes back to Dart.
        dart.setDartListener { _, call -> println("  dart <- ${call.method}(${call.arguments})") }
        // The script path comes from the calls system property, and blank lines are skipped.
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
            println("> $line")
            if (line.startsWith("sms ")) {
                playSms(activity, line.removePrefix("sms "))
                continue
            }
            // Text after the first space is the JSON arguments, and a line without a space gets
            // {}, so an empty map. For example, login {"a":1} calls login with the arguments
            // {a=1}.
            val json = JSONObject(line.substringAfter(' ', "{}"))
            // Nested objects and arrays stay as JSONObject and JSONArray values.
            val args = json.keys().asSequence().associateWith { json.get(it) }
            val answer = PrintingResult()
            dart.callFromDart(MainActivity.CHANNEL, MethodCall(line.substringBefore(' '), args), answer)
            // Each call gets up to five seconds, with the main looper drained every 50 ms.
            val deadline = System.currentTimeMillis() + 5000
            while (!answer.answered && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            if (!answer.answered) println("  (no answer)")
            runStarted(activity)
        }
        // Gives background work from the last calls time to finish before the final looper drain
        // and the listing.
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
        println("notifications: ${notifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT) }}")
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
        println("alarms: ${alarms.map { shadowOf(it.operation).savedIntent.component?.shortClassName }}")
    }

    // What Android does with what the app started: an opened screen is shown, a service is created and started.
    @Suppress("UNCHECKED_CAST")
    private fun runStarted(activity: Activity) {
        // generateSequence stops at the first null, so every queued screen start is consumed and
        // printed.
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("  opened ${it.component?.shortClassName ?: it}") }
        while (true) {
            // Services started by a service just run are picked up in the next round, until none
            // remain.
            val intent = shadowOf(activity.application).nextStartedService ?: return
            val type = Class.forName(intent.component!!.className) as Class<Service>
            // Each service gets flags 0 and start id 1, as on a first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
            println("  service ${intent.component!!.shortClassName} running")
        }
    }

    private fun playSms(activity: Activity, text: String) {
        shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION) // Play services sends it
        activity.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent"))
        )
        shadowOf(Looper.getMainLooper()).idle()
        // If no screen was started for a result, the step ends here.
        val consent = shadowOf(activity).nextStartedActivityForResult
            ?: return println("  (no consent screen opened)")
        shadowOf(activity).nextStartedActivity // the same launch, kept among the plain starts too
        // The consent screen answers RESULT_OK with the SMS text under EXTRA_SMS_MESSAGE.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private class PrintingResult : MethodChannel.Result {
        /**
         * This is volatile because an answer can arrive on a thread other than the one running the
         * polling loop.
         */
        @Volatile
        var answered = false

        override fun success(result: Any?) = answer("success: $result")

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answer("error $errorCode: $errorMessage")

        override fun notImplemented() = answer("not implemented")

        private fun answer(text: String) {
            println("  < $text")
            answered = true
        }
    }
}
