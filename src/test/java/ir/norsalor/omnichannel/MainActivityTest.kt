/*
 * Drives MainActivity under Robolectric through the DartExecutor: Dart calls go in through
 * callFromDart, and each native-to-Dart call is recorded as text in toDart. The tests check how
 * channel calls are answered, the eKYC launch in Chrome, SMS code forwarding, and the security
 * watchdog's polling. The helpers idle the main looper after each step, so work posted there runs
 * before anything is asserted.
 */
package ir.norsalor.omnichannel

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    /**
     * Native-to-Dart calls in arrival order, each as method and arguments joined by a space; a
     * null argument prints as "null", so the watchdog's call reads "onSecurityCompromised null".
     */
    private val toDart = mutableListOf<String>()

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Set after setup() has run onCreate, so calls made during creation are not recorded.
        activity.flutterEngine.dartExecutor.setDartListener { _, call -> toDart.add("${call.method} ${call.arguments}") }
    }

    /**
     * Returns "success <value>", "error <code>" or "notImplemented", or "unanswered" if nothing
     * answered before the main looper went idle; the pairs become the argument map, so call("m")
     * sends an empty map.
     */
    private fun call(method: String, vararg args: Pair<String, Any?>): String {
        var answer = "unanswered"
        activity.flutterEngine.dartExecutor.callFromDart(MainActivity.CHANNEL, MethodCall(method, mapOf(*args)), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    /**
     * Registers an enabled package with the shadow package manager, so later package lookups by
     * the activity find it.
     */
    private fun install(packageName: String) = shadowOf(activity.packageManager).installPackage(
        PackageInfo().also { it.packageName = packageName; it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; enabled = true } }
    )

    @Test
    fun routesChannelCallsAndAnswersFailuresAsErrors() {
        assertEquals("notImplemented", call("noSuchMethod"))
        assertEquals("error MISSING_MOBILE", call("initPush", "mobile" to " ", "nationalCode" to "1"))
        assertEquals("error openPdf", call("openPdf", "path" to "/no/such.pdf"))
        // The result depends on the host running the test, so only the form of a successful answer
        // is checked.
        assertTrue(call("isDeviceCompromised").matches(Regex("success (true|false)")))
    }

    @Test
    fun openEkycNeedsAnEnabledChrome() {
        // With no Chrome installed the answer is false; once an enabled Chrome is installed it is
        // true and the started intent names Chrome's package.
        assertEquals("success false", call("openEkyc", "url" to "https://ekyc.example/"))
        install("com.android.chrome")
        assertEquals("success true", call("openEkyc", "url" to "https://ekyc.example/"))
        assertEquals("com.android.chrome", shadowOf(activity).nextStartedActivity.`package`)
    }

    /**
     * Broadcasts an SMS Retriever result with the given status and a consent intent, then answers
     * the consent activity with RESULT_OK and the message text.
     */
    private fun smsArrives(status: Int, text: String) {
        activity.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent"))
        )
        shadowOf(Looper.getMainLooper()).idle()
        // If the activity started nothing for a result, the message ends here and nothing reaches
        // Dart from it.
        val consent = shadowOf(activity).nextStartedActivityForResult ?: return
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun smsCodeReachesDartWhileListening() {
        assertEquals("success null", call("startSmsListener"))
        smsArrives(CommonStatusCodes.SUCCESS, "Your code is 11111.") // from a sender without the send permission
        shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION) // as Play services holds it
        smsArrives(CommonStatusCodes.SUCCESS, "Your code is 12345.")
        // The expected list shows this text gives an empty argument ("onOtpReceived "), not "null"
        // and not one of its digit runs.
        smsArrives(CommonStatusCodes.SUCCESS, "Code 1234567890, ref 12")
        smsArrives(CommonStatusCodes.TIMEOUT, "Your code is 777777.")
        // Only two of the four messages count: the one without the send permission and the TIMEOUT
        // one add nothing.
        assertEquals(listOf("onOtpReceived 12345", "onOtpReceived "), toDart)
        assertEquals("success null", call("stopSmsListener"))
        smsArrives(CommonStatusCodes.SUCCESS, "Your code is 55555.")
        // After stopSmsListener a valid message adds nothing, so the count stays at 2.
        assertEquals(2, toDart.size)
    }

    /**
     * The looper of a thread named SecurityWatchdog that is not in known; first() throws if there
     * is none, which fails the test.
     */
    private fun newWorker(known: Set<Looper>) = ShadowLooper.getAllLoopers().first { it !in known && it.thread.name == "SecurityWatchdog" }

    @Test
    fun watchdogCallsDartOnceOnDetectionAndPollsUntilThen() {
        val before = ShadowLooper.getAllLoopers().toSet()
        assertEquals("success null", call("startSecurityWatchdog"))
        val worker = newWorker(before)
        // 45 seconds with nothing suspicious installed must not reach Dart.
        shadowOf(worker).idleFor(Duration.ofSeconds(45))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), toDart)
        install("de.robv.android.xposed.installer")
        // Together with the next second this makes 45 seconds after the last poll, so detection is
        // expected only on the next poll and not at install time.
        shadowOf(worker).idleFor(Duration.ofSeconds(44))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), toDart)
        shadowOf(worker).idleFor(Duration.ofSeconds(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onSecurityCompromised null"), toDart)
        // Nothing is left scheduled on the worker after detection (a time of zero or less counts
        // as none), so polling has stopped.
        assertNull(shadowOf(worker).nextScheduledTaskTime.takeIf { it > Duration.ZERO })
    }

    @Test
    fun watchdogStartsAgainAfterStop() {
        var compromised = 0
        val watchdog = SecurityWatchdog(SecurityChecks(activity)) { compromised++ }
        val before = ShadowLooper.getAllLoopers().toSet()
        watchdog.start()
        val first = newWorker(before)
        watchdog.stop()
        // Waits for the first worker thread to end, so stop() must let it exit; otherwise this
        // join never returns.
        first.thread.join()
        watchdog.start()
        install("de.robv.android.xposed.installer")
        // before + first leaves out the old looper, so this idles the worker made by the second
        // start().
        shadowOf(newWorker(before + first)).idleFor(Duration.ofSeconds(45))
        shadowOf(Looper.getMainLooper()).idle()
        // One detection after 45 seconds gives exactly one callback.
        assertEquals(1, compromised)
    }
}
