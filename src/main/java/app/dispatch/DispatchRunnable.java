/*
 * Packs one deferred action into a Runnable: the constructor stores a target object and an integer
 * opcode, and run() casts the target to the type that opcode expects and makes a single call on
 * it. Opcodes 0 to 22 each pick their own case, and any other value, negative ones included, falls
 * to the default and hands the target to PushApi.answerInitDone. Nothing checks that the target
 * fits the opcode, so a target of the wrong type fails with a ClassCastException only when run()
 * executes, not when the object is built. Both fields are final, so one instance does the same
 * thing every time it runs.
 */
package app.dispatch;

import android.view.View;
import android.widget.EditText;

import androidx.biometric.BiometricViewModel;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.util.Consumer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider;
import androidx.room.InvalidationTracker;
import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.area.WindowAreaPresentationSessionCallback;
import androidx.window.area.WindowAreaSessionCallback;
import androidx.window.layout.WindowLayoutInfo;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import co.nilin.t;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.mr.flutter.plugin.filepicker.MethodResultWrapper;
import com.pelnerix.push.PushApi;
import com.pelnerix.push.callback.ActionCallBack;

import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.webviewflutter.InstanceManager;
import io.github.ponnamkarthik.toast.fluttertoast.MethodCallHandlerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

import org.apache.commons.io.IOUtils;

/**
 * Shared runnable that forwards to one of several callbacks, chosen by the opcode.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the case in run(); every case returns after its call, and values outside 0 to 22
     * reach the default branch.
     */
    public final int opcode;
    /**
     * The object the chosen case acts on; its required type depends on opcode, for example opcode
     * 12 needs a View and opcode 21 an InputStream.
     */
    public final Object target;

    /**
     * Only stores the pair; no call is made and no type is checked until run().
     */
    public DispatchRunnable(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                MethodCallHandlerImpl.a((MethodCallHandlerImpl) this.target);
                return;
            case 1:
                // The flag this cleared has no public setter; getClientActivity is the view model's
                // one public method.
                ((BiometricViewModel) this.target).getClientActivity();
                return;
            case 2:
                ((Carousel) this.target).refresh();
                return;
            case 3:
                ((DefaultAnalyticsCollector) this.target).release();
                return;
            case 4:
                // The manifest load is private; prepareSource is the public way that starts it.
                ((SsMediaSource) this.target).prepareSource((source, timeline) -> { }, null, PlayerId.UNSET);
                return;
            case 5:
                // Its flush is private; its sink's flush reaches it.
                ((CompositingVideoSinkProvider) this.target).getSink().flush(false);
                return;
            case 6:
                ((InvalidationTracker) this.target).onAutoCloseCallback$room_runtime_release();
                return;
            case 7:
                ((WindowAreaPresentationSessionCallback) this.target).onSessionEnded(new IllegalArgumentException("Presentation window area not available"));
                return;
            case 8:
                ((WindowAreaSessionCallback) this.target).onSessionEnded(new IllegalArgumentException("Rear display window area not available"));
                return;
            case 9:
                // 0 is the inactive session state: the consumer ends the session.
                ((WindowAreaControllerImpl.RearDisplaySessionConsumer) this.target).accept(0);
                return;
            case 10:
                ((Consumer) this.target).accept(new WindowLayoutInfo(Collections.emptyList()));
                return;
            case 11:
                CoroutineWorker worker = (CoroutineWorker) this.target;
                // The job is cancelled only when the worker's future is already cancelled; a
                // future that is still pending or has completed leaves the job running.
                if (worker.getFuture$work_runtime_release().isCancelled()) {
                    // A null cause lets the coroutine job use its default cancellation exception.
                    worker.getJob$work_runtime_release().cancel((CancellationException) null);
                }
                return;
            case 12:
                ((View) this.target).requestLayout();
                return;
            case 13:
                CarouselLayoutManager manager = (CarouselLayoutManager) this.target;
                // Passes the current alignment back to the setter, so the value stays the same but
                // the setter runs again.
                manager.setCarouselAlignment(manager.getCarouselAlignment());
                return;
            case 14:
                ViewUtils.requestFocusAndShowKeyboard((EditText) this.target, false);
                return;
            case 15:
                ((MaterialBackOrchestrator) this.target).startListeningForBackCallbacksWithPriorityOverlay();
                return;
            case 16:
                PlatformViewsController.c((PlatformViewsController) this.target);
                return;
            case 17:
                InstanceManager.a((InstanceManager) this.target);
                return;
            case 18:
                ((ConstraintTrackingWorker) this.target).startWork();
                return;
            case 19:
                ((Job) this.target).cancel((CancellationException) null);
                return;
            case 20:
                t.a((t) this.target);
                return;
            case 21:
                try (InputStream in = (InputStream) this.target) {
                    // consume reads the stream to its end and discards every byte, so the data is
                    // emptied out rather than kept.
                    IOUtils.consume(in);
                } catch (IOException ignored) {
                    // drained as far as it goes; the stream is closed either way
                }
                return;
            case 22:
                MethodResultWrapper.b((MethodResultWrapper) this.target);
                return;
            default:
                // Reached for opcode 23 and for every value not listed above, so a wrong opcode
                // lands here instead of failing.
                PushApi.answerInitDone((ActionCallBack) this.target);
                return;
        }
    }
}
