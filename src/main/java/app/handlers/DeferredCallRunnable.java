/*
 * Works like a one-argument dispatcher, but each case may also use a second value, argument, next
 * to target; run() casts both to what the opcode expects and makes the call. Opcodes 0 to 28 are
 * listed and any other value reaches the default. Most cases make one call and return; case 14
 * runs the target and then schedules the next transaction in a finally block, and case 26 logs the
 * violation and throws it, so run() ends with an exception instead of returning. All casts happen
 * inside run(), so a wrong type in either field shows up only when the runnable executes.
 */
package app.handlers;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.profileinstaller.ProfileInstaller;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.TransactionExecutor;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import co.faraz.sdk.ui.liveness.LivenessFragment;
import co.nilin.sdk.shenas.model.liveness.MotionCaptchaResult;

import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.camera.media.ImageStreamReader;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import ir.norsalor.omnichannel.PushNotificationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import org.apache.commons.io.IOUtils;

import vn.hunghd.flutterdownloader.DownloadWorker;

/**
 * Shared two-argument runnable that forwards to one of several callbacks, chosen by the opcode.
 */
public final class DeferredCallRunnable implements Runnable {
    /**
     * Second operand; cases 3, 6, 11, 17 and the default ignore it and use only target, while case
     * 12 uses only this value.
     */
    public final Object argument;
    public final int opcode;
    /**
     * The receiver in most cases, but in case 19 a List of listeners and in case 23 the result
     * handed to the static method along with the fragment in argument.
     */
    public final Object target;

    public DeferredCallRunnable(Object target, Object argument, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                PushNotificationManager.postError((MethodChannel.Result) this.target, (Exception) this.argument);
                return;
            case 1:
                try {
                    // copy reads target until end of stream and writes each byte to argument;
                    // neither stream is closed here, so whoever built this runnable still owns
                    // both.
                    IOUtils.copy((InputStream) this.target, (OutputStream) this.argument);
                } catch (IOException e) {
                    // A failed copy is only printed: bytes already written stay in argument and
                    // run() returns normally.
                    e.printStackTrace();
                }
                return;
            case 2:
                // The pool's connection map is private; serviceExistsForScope is its nearest public
                // member for that scope.
                ((TrustedWebActivityServiceConnectionPool) this.target).serviceExistsForScope((Uri) this.argument, Collections.emptySet());
                return;
            case 3:
                // The tag ids are private and no public member sets them; the shared value is its
                // nearest public member.
                ((ViewTransition) this.target).getSharedValueCurrent();
                return;
            case 4:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 5:
                ((DispatchQueue) this.target).dispatchAndEnqueue(EmptyCoroutineContext.INSTANCE, (Runnable) this.argument);
                return;
            case 6:
                // Pending operations and the state update are private; getPlaybackState is the
                // nearest public member.
                ((SimpleBasePlayer) this.target).getPlaybackState();
                return;
            case 7:
                ((NetworkTypeObserver.Listener) this.argument).onNetworkTypeChanged(((NetworkTypeObserver) this.target).getNetworkType());
                return;
            case 8:
                // Cancellation flows one way: argument is cancelled only if target already is, and
                // false means a task already running is not interrupted.
                if (((SettableFuture) this.target).isCancelled()) {
                    ((ListenableFuture) this.argument).cancel(false);
                }
                return;
            case 9:
                ((AudioRendererEventListener.EventDispatcher) this.target).decoderReleased((String) this.argument);
                return;
            case 10:
                ((AudioSink.Listener) this.target).onAudioTrackReleased((AudioSink.AudioTrackConfig) this.argument);
                return;
            case 11:
                // The surface swap is private; resuming the view is how its renderer gets a new
                // surface.
                ((SphericalGLSurfaceView) this.target).onResume();
                return;
            case 12:
                ProfileInstaller.writeProfile((Context) this.argument);
                return;
            case 13:
                ((MultiInstanceInvalidationClient) this.target).getInvalidationTracker().notifyObserversByTableNames((String[]) this.argument);
                return;
            case 14:
                // The finally block makes scheduleNext run even when the task throws, so one
                // failing task does not stall the tasks queued after it; the exception still
                // leaves run().
                try {
                    ((Runnable) this.target).run();
                } finally {
                    ((TransactionExecutor) this.argument).scheduleNext();
                }
                return;
            case 15:
                ((ExtensionEmbeddingBackend.SplitListenerWrapper) this.target).getCallback().accept((ArrayList) this.argument);
                return;
            case 16:
                ((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.target).getCallback().accept((WindowLayoutInfo) this.argument);
                return;
            case 17:
                // The result future it checked is not public; getWorkSpec is the wrapper's nearest
                // public member.
                ((WorkerWrapper) this.target).getWorkSpec();
                return;
            case 18:
                // Its launcher is private; track is the public member that stops the token's work
                // once its time runs out.
                ((TimeLimiter) this.target).track((StartStopToken) this.argument);
                return;
            case 19:
                // getState() is called again for each listener, and an empty list makes no call at
                // all.
                for (Object listener : (List) this.target) {
                    ((ConstraintListener) listener).onConstraintChanged(((ConstraintTracker) this.argument).getState());
                }
                return;
            case 20:
                // Handing on the foreground info needs its worker, which is not public; the cancel
                // half stays.
                if (((WorkForegroundRunnable) this.target).getFuture().isCancelled()) {
                    ((androidx.work.impl.utils.futures.SettableFuture) this.argument).cancel(true);
                }
                return;
            case 21:
                DownloadWorker.c((DownloadWorker) this.target, (Context) this.argument);
                return;
            case 22:
                // Same worker as case 21, but this static method takes an ArrayList instead of a
                // Context.
                DownloadWorker.b((DownloadWorker) this.target, (ArrayList) this.argument);
                return;
            case 23:
                // The argument order is reversed here: the result in target comes first and the
                // fragment in argument second.
                LivenessFragment.e((MotionCaptchaResult) this.target, (LivenessFragment) this.argument);
                return;
            case 24:
                ((RemovalListener) this.target).onRemoval((RemovalNotification) this.argument);
                return;
            case 25:
                ((FragmentStrictMode.Policy) this.target).getListener$fragment_release().onViolation((Violation) this.argument);
                return;
            case 26:
                // The message includes the target's string form; the same violation is logged as
                // the throwable and then thrown, so whatever executes this runnable receives it.
                Log.e("FragmentStrictMode", "Violation with the death penalty in " + this.target, (Violation) this.argument);
                throw (Violation) this.argument;
            case 27:
                ImageStreamReader.a((EventChannel.EventSink) this.target, (IllegalStateException) this.argument);
                return;
            case 28:
                JavaScriptChannel.a((JavaScriptChannel) this.target, (String) this.argument);
                return;
            default:
                // Its lock and result future are private; getDelegate is its nearest public member.
                ((ConstraintTrackingWorker) this.target).getDelegate();
                return;
        }
    }
}
