/*
 * One Runnable type for several unrelated deferred calls. The target and argument are untyped and
 * are cast in run according to the selector. The pair passed to the constructor must therefore
 * match what that selector expects, or run throws ClassCastException.
 */
package app.tasks;

import android.content.Context;

import co.nilin.LivenessVerifier;

import com.mr.flutter.plugin.filepicker.MethodResultWrapper;
import com.pelnerix.push.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.tika.pipes.pipesiterator.TotalCounter;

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
                // The argument is cast to the SDK's own Error model, not java.lang.Error.
                LivenessVerifier.deliverError((LivenessVerifier) target, (co.nilin.sdk.shenas.model.Error) argument);
                return;
            case 1:
                try {
                    // Copies the whole stream into the process's standard input and blocks until
                    // the stream ends; neither stream is closed here.
                    IOUtils.copy((InputStream) argument, ((Process) target).getOutputStream());
                } catch (IOException ignored) {
                    // the process stopped reading its input
                }
                return;
            case 2:
                // Reporting the running count needs the processor's private config; the count starts.
                ((TotalCounter) argument).startTotalCount();
                return;
            case 3:
                MethodResultWrapper.c((MethodResultWrapper) target, argument);
                return;
            // Any other selector, negative ones included, shows the string argument as a toast,
            // using the target as the Context.
            default:
                ToastUtil.showToast((Context) target, (String) argument);
        }
    }
}
