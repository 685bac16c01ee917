package app.dispatch;

import android.view.View;
import android.widget.EditText;

import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricViewModel;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.util.Consumer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider;
import androidx.room.InvalidationTracker;
import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.area.WindowAreaPresentationSessionCallback;
import androidx.window.area.WindowAreaSessionCallback;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import co.nilin.t;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.datepicker.d_2;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.mr.flutter.plugin.filepicker.MethodResultWrapper;
import com.pelnerix.push.PushApi;
import com.pelnerix.push.callback.ActionCallBack;

import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.webviewflutter.InstanceManager;
import io.github.ponnamkarthik.toast.fluttertoast.MethodCallHandlerImpl;

import java.io.InputStream;

import kotlinx.coroutines.Job;

import org.apache.tika.parser.external.ExternalParser;

/**
 * Shared runnable that forwards to one of several callbacks, chosen by the opcode.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run() and fixes the runtime type target must have, since each branch
     * casts target without checking it first.
     */
    public final int opcode;
    public final Object target;

    /**
     * Argument order is target first, opcode second. A target that does not match the opcode's
     * cast is not caught here; it fails with ClassCastException only when run() executes.
     */
    public DispatchRunnable(Object obj, int i) {
        this.opcode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Every case returns at once, so exactly one callback runs per call and nothing falls
        // through.
        switch (this.opcode) {
            case 0:
                MethodCallHandlerImpl.a((MethodCallHandlerImpl) this.target);
                return;
            case 1:
                // The target here is the view model, not the fragment whose static method is
                // called.
                BiometricFragment.i((BiometricViewModel) this.target);
                return;
            case 2:
                Carousel.a((Carousel) this.target);
                return;
            case 3:
                DefaultAnalyticsCollector.Q((DefaultAnalyticsCollector) this.target);
                return;
            case 4:
                SsMediaSource.a((SsMediaSource) this.target);
                return;
            case 5:
                CompositingVideoSinkProvider.a((CompositingVideoSinkProvider) this.target);
                return;
            case 6:
                ((InvalidationTracker) this.target).onAutoCloseCallback$room_runtime_release();
                return;
            case 7:
                // Opcodes 7, 8 and 9 all reach window-area code but expect three different target
                // types, so keep them apart when renumbering.
                WindowAreaControllerImpl.b((WindowAreaPresentationSessionCallback) this.target);
                return;
            case 8:
                WindowAreaControllerImpl.a((WindowAreaSessionCallback) this.target);
                return;
            case 9:
                WindowAreaControllerImpl.RearDisplaySessionConsumer.b((WindowAreaControllerImpl.RearDisplaySessionConsumer) this.target);
                return;
            case 10:
                ExtensionWindowBackendApi0.a((Consumer) this.target);
                return;
            case 11:
                CoroutineWorker.a((CoroutineWorker) this.target);
                return;
            case 12:
                BottomAppBar.a((View) this.target);
                return;
            case 13:
                CarouselLayoutManager.a((CarouselLayoutManager) this.target);
                return;
            case 14:
                d_2.b((EditText) this.target);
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
                ConstraintTrackingWorker.b((ConstraintTrackingWorker) this.target);
                return;
            case 19:
                // Unlike opcode 18, this branch expects a Job as target, not the worker.
                ConstraintTrackingWorker.a((Job) this.target);
                return;
            case 20:
                t.a((t) this.target);
                return;
            case 21:
                ExternalParser.a((InputStream) this.target);
                return;
            case 22:
                MethodResultWrapper.b((MethodResultWrapper) this.target);
                return;
            // Any opcode outside 0 to 22, including negative values, lands here and casts target
            // to ActionCallBack.
            default:
                PushApi.c((ActionCallBack) this.target);
                return;
        }
    }
}
