package app.tasks;

import android.content.Context;

import co.nilin.LivenessVerifier;

import com.mr.flutter.plugin.filepicker.MethodResultWrapper;
import com.pelnerix.push.utils.ToastUtil;

import java.io.InputStream;

import org.apache.tika.parser.external.ExternalParser;
import org.apache.tika.pipes.async.AsyncProcessor;
import org.apache.tika.pipes.pipesiterator.TotalCounter;

/**
 * Fields are final, so the call is fixed at construction. Casts happen only in run, so a wrong
 * target or argument type throws ClassCastException there.
 */
public final class TaskRunnable implements Runnable {
    public final int selector;
    public final Object target;
    public final Object argument;

    public TaskRunnable(Object target, Object argument, int selector) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    // The selector picks which deferred call runs with the stored target and argument.
    @Override
    public final void run() {
        switch (selector) {
            case 0:
                LivenessVerifier.deliverError((LivenessVerifier) target, (co.nilin.sdk.shenas.model.Error) argument);
                return;
            case 1:
                ExternalParser.b((Process) target, (InputStream) argument);
                return;
            case 2:
                AsyncProcessor.a((AsyncProcessor) target, (TotalCounter) argument);
                return;
            case 3:
                MethodResultWrapper.c((MethodResultWrapper) target, argument);
                return;
            // Any selector other than 0 to 3, negatives included, lands here and needs a Context
            // target and a String argument.
            default:
                ToastUtil.showToast((Context) target, (String) argument);
        }
    }
}
