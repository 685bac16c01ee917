/*
 * Runs the SMS User Consent flow from Play services. start() first clears any earlier receiver,
 * asks the SmsRetriever client to begin a consent request, then registers a receiver for
 * SMS_RETRIEVED_ACTION that hands its intent to the activity-result launcher. stop() unregisters
 * the receiver and clears the field, so start and stop can be called repeatedly. getOtpFromMessage
 * pulls the code out of the message text that comes back through the launcher.
 */
package ir.norsalor.omnichannel

import apicompat.ApiCompat

import app.handlers.FunctionCallbacks

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.activity.result.ActivityResultLauncher

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.tasks.Task

import java.util.regex.Matcher
import java.util.regex.Pattern

class SmsOtpManager(
    private val context: Context,
    private val smsRetrieverLauncher: ActivityResultLauncher<Intent>,
) {
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    /**
     * Registers a receiver that launches the consent intent once an SMS is retrieved.
     */
    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver().also {
            it.setSmsBroadcastReceiverListener(
                object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                    override fun onSuccess(intent: Intent?) {
                        // A null intent is dropped. Otherwise the launcher shows the consent
                        // screen, and its result goes back to whoever registered the launcher.
                        intent?.let { smsRetrieverLauncher.launch(it) }
                    }

                    override fun onFailure() {}
                }
            )

            // Passing SEND_PERMISSION means only senders holding that permission can deliver this
            // broadcast.
            val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApiCompat.registerReceiver(context, it, intentFilter, SmsRetriever.SEND_PERMISSION)
            } else {
                context.registerReceiver(it, intentFilter, SmsRetriever.SEND_PERMISSION, null)
            }
        }
    }

    /**
     * This function Starts an SMS User Consent request
     */
    private fun startSmsUserConsent() {
        val client: SmsRetrieverClient = SmsRetriever.getClient(context)
        val task: Task<Void> = client.startSmsUserConsent(null)

        task.addOnSuccessListener(FunctionCallbacks({ _: Any? -> }, 0)).addOnFailureListener { }
    }

    fun start() {
        // Calling stop first keeps a repeated start from leaving two receivers registered.
        stop()
        startSmsUserConsent()
        registerBroadcastReceiver()
    }

    fun stop() {
        try {
            // Unregister errors are swallowed and finally always nulls the field, so a second stop
            // does nothing.
            smsBroadcastReceiver?.let { context.unregisterReceiver(it) }
        } catch (_: Exception) {
        } finally {
            smsBroadcastReceiver = null
        }
    }

    companion object {
        @JvmStatic
        fun invokeConsentSuccess(function: (Any?) -> Unit, result: Any?) = function(result)

        fun getOtpFromMessage(message: String?): String {
            if (message.isNullOrEmpty()) return ""
            // The digit run must not touch other digits. "Code 123456." gives "123456", while a
            // 3-digit run or a 10-digit run never matches.
            val pattern: Pattern = Pattern.compile("(^|\\D)(\\d{4,9})(?!\\d)")
            val matcher: Matcher = pattern.matcher(message)
            return if (matcher.find()) matcher.group(2).orEmpty() else ""
        }
    }
}
