package app.handlers;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCallerKt;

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
        // Only opcode 1 picks the first helper. Any other value, including 0, uses the second.
        switch (this.opcode) {
            case 1:
                ActivityResultCallerKt.a(this.function, obj);
                return;
            default:
                ActivityResultCallerKt.b(this.function, obj);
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
