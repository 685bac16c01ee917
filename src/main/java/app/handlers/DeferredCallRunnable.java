package app.handlers;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import co.faraz.sdk.ui.liveness.LivenessFragment;
import co.nilin.sdk.shenas.model.liveness.MotionCaptchaResult;

import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.camera.media.ImageStreamReader;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import ir.norsalor.omnichannel.PushNotificationManager$initialize$1;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tika.embedder.ExternalEmbedder;

import vn.hunghd.flutterdownloader.DownloadWorker;

/**
 * Shared two-argument runnable that forwards to one of several callbacks, chosen by the opcode.
 */
public final class DeferredCallRunnable implements Runnable {
    /**
     * Second operand for the chosen callback. Its expected type depends on the opcode, and like
     * target it is cast without any check.
     */
    public final Object argument;
    public final int opcode;
    public final Object target;

    /**
     * Parameter order is target, argument, opcode. A mismatched pair is accepted here and fails
     * with ClassCastException only when run() executes.
     */
    public DeferredCallRunnable(Object obj, Object obj2, int i) {
        this.opcode = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        // Exactly one branch runs per call, and every case returns, so none falls through.
        switch (this.opcode) {
            case 0:
                PushNotificationManager$initialize$1.postError((MethodChannel.Result) this.target, (Exception) this.argument);
                return;
            case 1:
                ExternalEmbedder.a((InputStream) this.target, (OutputStream) this.argument);
                return;
            case 2:
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) this.target, (Uri) this.argument);
                return;
            case 3:
                ViewTransition.a((ViewTransition) this.target, (View[]) this.argument);
                return;
            case 4:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.target, (Typeface) this.argument);
                return;
            case 5:
                DispatchQueue.a((DispatchQueue) this.target, (Runnable) this.argument);
                return;
            case 6:
                SimpleBasePlayer.p((SimpleBasePlayer) this.target, (ListenableFuture) this.argument);
                return;
            case 7:
                NetworkTypeObserver.a((NetworkTypeObserver) this.target, (NetworkTypeObserver.Listener) this.argument);
                return;
            case 8:
                // Here the target and argument are Guava futures. Opcode 20 instead takes the
                // androidx.work SettableFuture, so the two branches are not interchangeable.
                Util.b((SettableFuture) this.target, (ListenableFuture) this.argument);
                return;
            case 9:
                AudioRendererEventListener.EventDispatcher.l((AudioRendererEventListener.EventDispatcher) this.target, (String) this.argument);
                return;
            case 10:
                DefaultAudioSink.b((AudioSink.Listener) this.target, (AudioSink.AudioTrackConfig) this.argument);
                return;
            case 11:
                SphericalGLSurfaceView.b((SphericalGLSurfaceView) this.target, (SurfaceTexture) this.argument);
                return;
            case 12:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) this.target, (Context) this.argument);
                return;
            case 13:
                MultiInstanceInvalidationClient$callback$1.a((MultiInstanceInvalidationClient) this.target, (String[]) this.argument);
                return;
            case 14:
                // Roles are reversed here: the Runnable is the target and the executor is the
                // argument. Opcodes 19, 23 and 26 likewise put the passed value first and the
                // receiving object second.
                TransactionExecutor.a((Runnable) this.target, (TransactionExecutor) this.argument);
                return;
            case 15:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) this.target, (ArrayList) this.argument);
                return;
            case 16:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.target, (WindowLayoutInfo) this.argument);
                return;
            case 17:
                // Both this branch and the default take a ListenableFuture argument but need
                // different targets, a WorkerWrapper here and a ConstraintTrackingWorker there.
                WorkerWrapper.a((WorkerWrapper) this.target, (ListenableFuture) this.argument);
                return;
            case 18:
                TimeLimiter.a((TimeLimiter) this.target, (StartStopToken) this.argument);
                return;
            case 19:
                ConstraintTracker.a((List) this.target, (ConstraintTracker) this.argument);
                return;
            case 20:
                WorkForegroundRunnable.a((WorkForegroundRunnable) this.target, (androidx.work.impl.utils.futures.SettableFuture) this.argument);
                return;
            case 21:
                DownloadWorker.c((DownloadWorker) this.target, (Context) this.argument);
                return;
            case 22:
                DownloadWorker.b((DownloadWorker) this.target, (ArrayList) this.argument);
                return;
            case 23:
                // The captcha result comes first and the fragment second, the reverse of the
                // fragment-first order used by most other branches.
                LivenessFragment.e((MotionCaptchaResult) this.target, (LivenessFragment) this.argument);
                return;
            case 24:
                RemovalListeners.a((RemovalListener) this.target, (RemovalNotification) this.argument);
                return;
            case 25:
                FragmentStrictMode.b((FragmentStrictMode.Policy) this.target, (Violation) this.argument);
                return;
            case 26:
                // The target is a plain String here, unlike opcode 25, which needs a Policy target
                // for the same Violation argument.
                FragmentStrictMode.a((String) this.target, (Violation) this.argument);
                return;
            case 27:
                ImageStreamReader.a((EventChannel.EventSink) this.target, (IllegalStateException) this.argument);
                return;
            case 28:
                JavaScriptChannel.a((JavaScriptChannel) this.target, (String) this.argument);
                return;
            // Any opcode outside 0 to 28, including negative values, lands here and needs a
            // ConstraintTrackingWorker target.
            default:
                ConstraintTrackingWorker.c((ConstraintTrackingWorker) this.target, (ListenableFuture) this.argument);
                return;
        }
    }
}
