/*
 * Hosts the Flutter UI and answers the Dart side's method calls on the omnichannel channel.
 * onCreate builds one helper per feature, and configureFlutterEngine opens the channel. route
 * sends each method name to its helper and answers with the helper's value, with null for actions
 * that return nothing, or through a callback the helper calls later. createCertificate is answered
 * only when the enrolment screen returns, through onActivityResult, and handleMethodCall wraps
 * route so that a thrown exception becomes an error answer. The same channel carries calls back to
 * Dart for a received OTP and a security alert.
 */
package ir.norsalor.omnichannel

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import app.handlers.MainActivityCallbacks

import com.google.android.gms.auth.api.phone.SmsRetriever

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The Flutter host. Dart calls the native side over the `omnichannel` channel; each method goes to
 * the part that handles it, and the part's outcome answers the call.
 */
class MainActivity : FlutterFragmentActivity() {
    /**
     * Set in configureFlutterEngine, after onCreate; the watchdog's lambda reads it only when it
     * fires.
     */
    private lateinit var channel: MethodChannel
    private lateinit var pushNotificationManager: PushNotificationManager
    private lateinit var smsOtpManager: SmsOtpManager
    private lateinit var securityChecks: SecurityChecks
    private lateinit var securityWatchdog: SecurityWatchdog
    private lateinit var ekycOpener: EkycOpener
    private lateinit var digitalSignManager: DigitalSignManagerV2

    // The createCertificate call waits here until the enrollment screen returns.
    private var pendingCertificateResult: MethodChannel.Result? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushNotificationManager = PushNotificationManager(this)
        // MainActivityCallbacks implements the raw callback type, so Kotlin needs the cast.
        @Suppress("UNCHECKED_CAST")
        val callbacks = MainActivityCallbacks(this) as ActivityResultCallback<ActivityResult>
        // registerForActivityResult has to be called before the activity is started, so the
        // launcher is made here in onCreate.
        smsOtpManager = SmsOtpManager(this, registerForActivityResult(StartActivityForResult(), callbacks))
        securityChecks = SecurityChecks(this)
        securityWatchdog = SecurityWatchdog(securityChecks) { channel.invokeMethod("onSecurityCompromised", null) }
        ekycOpener = EkycOpener(this)
        digitalSignManager = DigitalSignManagerV2(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Dart must use the same name, CHANNEL, for its side of the channel.
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(MainActivityCallbacks(this))
    }

    @Deprecated("The e-ID SDK starts its enrollment screen with startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the enrolment request code answers the waiting createCertificate call: true for
        // RESULT_OK, false otherwise. Clearing it means that Result is never answered twice.
        if (requestCode == ENROLL_REQUEST_CODE) {
            pendingCertificateResult?.success(resultCode == Activity.RESULT_OK)
            pendingCertificateResult = null
        }
    }

    private fun route(call: MethodCall, result: MethodChannel.Result) {
        val sign = digitalSignManager
        when (call.method) {
            "initPush" -> pushNotificationManager.initialize(arg(call, "mobile"), arg(call, "nationalCode"), result)
            "startSmsListener" -> answerDone(result) { smsOtpManager.start() }
            "stopSmsListener" -> answerDone(result) { smsOtpManager.stop() }
            "isDeviceCompromised" -> result.success(securityChecks.isHeavyIntegrityCompromised())
            "startSecurityWatchdog" -> answerDone(result) { securityWatchdog.start() }
            "openEkyc" -> result.success(ekycOpener.openInChrome(arg(call, "url")))
            "isRegisteredSign" -> {
                // The SDK is initialized with an empty string when Dart sends no number, while
                // isRegisteredSign gets the value as it came, possibly null.
                val phoneNumber = call.argument<String>("phoneNumber")
                sign.initializeSdk(phoneNumber.orEmpty())
                result.success(sign.isRegisteredSign(phoneNumber))
            }
            "createCertificate" -> {
                // Kept before starting, because the answer comes later from onActivityResult and
                // not from this call.
                pendingCertificateResult = result
                sign.createCertificate(arg(call, "accessToken"), arg(call, "refreshToken"))
            }
            "getCertificateDetail" -> result.success(sign.getCertificateDetail())
            "openPdf" -> answerDone(result) { sign.openPdf(arg(call, "path")) }
            "signContractFile" -> sign.signContractFile(arg(call, "mobile"), arg(call, "contractPath"), arg(call, "contractFile"), result::success)
            "signPdfDocument" -> sign.signPdfDocument(arg(call, "mobile"), arg(call, "requestId"), arg(call, "document"), result::success)
            "saveSignatureFile" -> answerDone(result) {
                // The signature must be set before saveSignatureFile runs.
                sign.signature = arg(call, "signature")
                sign.saveSignatureFile()
            }
            "startPromissoryProcess" -> sign.startPromissoryProcess(arg(call, "mobile"), arg(call, "fileId"), arg(call, "base64file"), result::success)
            else -> result.notImplemented()
        }
    }

    companion object {
        const val CHANNEL = "omnichannel"
        const val ENROLL_REQUEST_CODE = 110

        /**
         * A missing or null argument becomes an empty string.
         */
        private fun arg(call: MethodCall, key: String): String = call.argument<String>(key).orEmpty()

        // For the parts whose work has no outcome of its own: done is answered with null.
        private inline fun answerDone(result: MethodChannel.Result, action: () -> Unit) {
            // If the action throws, success is never sent and the exception goes on to
            // handleMethodCall.
            action()
            result.success(null)
        }

        /** A part that throws answers the call as an error. */
        @JvmStatic
        fun handleMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            try {
                activity.route(call, result)
            } catch (e: Exception) {
                // This call is about to be answered with an error, so the pending Result is
                // dropped and a later onActivityResult cannot answer it again.
                if (call.method == "createCertificate") activity.pendingCertificateResult = null
                // The error code is the method name, and the message is the exception's message
                // or, if there is none, its string.
                result.error(call.method, e.message ?: e.toString(), null)
            }
        }

        /** The SMS consent screen's result: the code in the message goes to Dart. */
        @JvmStatic
        fun handleActivityResult(activity: MainActivity, result: ActivityResult) {
            // A declined or cancelled consent sends nothing to Dart.
            if (result.resultCode != Activity.RESULT_OK) return
            val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            // The message may be null here; getOtpFromMessage gets it as it is.
            activity.channel.invokeMethod("onOtpReceived", SmsOtpManager.getOtpFromMessage(message))
        }
    }
}
