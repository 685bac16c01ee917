/*
 * Adapts one Kotlin Function1 to two callback interfaces: an activity result is passed straight to
 * the function, while a success result goes through SmsOtpManager.invokeConsentSuccess along with
 * the function.
 */
package app.handlers;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnSuccessListener;

import ir.norsalor.omnichannel.SmsOtpManager;

import kotlin.jvm.functions.Function1;

public final class FunctionCallbacks implements OnSuccessListener, ActivityResultCallback {
    public final Function1 function;
    /**
     * onSuccess ignores this value.
     */
    public final int opcode;

    public FunctionCallbacks(Function1 function, int opcode) {
        this.opcode = opcode;
        this.function = function;
    }

    @Override
    public void onActivityResult(Object result) {
        // Opcode 1 and every other value alike hand the result to the function.
        switch (this.opcode) {
            case 1:
                this.function.invoke(result);
                return;
            default:
                this.function.invoke(result);
                return;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The function is passed as an argument rather than invoked here.
        SmsOtpManager.invokeConsentSuccess(this.function, result);
    }
}
