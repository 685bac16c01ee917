package app.handlers;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnSuccessListener;

import ir.norsalor.omnichannel.SmsOtpManager;

import kotlin.jvm.functions.Function1;

public final class FunctionCallbacks implements OnSuccessListener, ActivityResultCallback {
    public final Function1 function;
    public final int opcode;

    public FunctionCallbacks(Function1 function1, int i) {
        this.opcode = i;
        this.function = function1;
    }

    @Override
    public void onActivityResult(Object obj) {
        // Opcode 1 and every other value alike hand the result to the function.
        switch (this.opcode) {
            case 1:
                this.function.invoke(obj);
                return;
            default:
                this.function.invoke(obj);
                return;
        }
    }

    /**
     * The opcode is ignored here, and every success result goes to the consent handler.
     */
    @Override
    public void onSuccess(Object obj) {
        SmsOtpManager.invokeConsentSuccess(this.function, obj);
    }
}
