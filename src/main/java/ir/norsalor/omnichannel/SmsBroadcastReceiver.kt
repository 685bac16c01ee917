/*
 * Turns SMS Retriever broadcasts into calls on a single listener, which has to be set before a
 * broadcast arrives or that broadcast is lost.
 */
package ir.norsalor.omnichannel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives SMS_RETRIEVED_ACTION: on SUCCESS the consent intent goes to the listener, a timeout or
 * any other status is a failure.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {
    /**
     * This stays null until set, and while it is null each broadcast returns without any callback.
     */
    private var listener: SmsBroadcastReceiverListener? = null

    fun setSmsBroadcastReceiverListener(listener: SmsBroadcastReceiverListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        // Missing extras, or an extra that is not a Status, give null here, and null takes the
        // failure branch.
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        if (status?.statusCode == CommonStatusCodes.SUCCESS) {
            // The consent intent is null when the extra is absent, and the listener gets it as it
            // is.
            listener?.onSuccess(intent.getParcelableExtra(SmsRetriever.EXTRA_CONSENT_INTENT))
        } else {
            listener?.onFailure()
        }
    }

    interface SmsBroadcastReceiverListener {
        fun onSuccess(intent: Intent?)

        fun onFailure()
    }
}
