/*
 * Runs the runnables from app.dispatch, app.handlers and app.tasks under Robolectric, each with a
 * real callback object and an integer selector, and checks which callback each selector reaches.
 * Answers land in the shared got list through Recorder or method references. Each test then
 * compares got with the expected sequence in call order.
 */
package app;

import static org.junit.Assert.*;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.SetUserVisibleHintViolation;
import androidx.fragment.app.strictmode.Violation;
import androidx.window.layout.WindowLayoutInfo;

import app.dispatch.DispatchRunnable;
import app.handlers.DeferredCallRunnable;
import app.handlers.FunctionCallbacks;
import app.tasks.CaptchaResultRunnable;
import app.tasks.TaskRunnable;

import co.nilin.LivenessVerifier;
import co.nilin.sdk.shenas.model.Error;
import co.nilin.sdk.shenas.model.liveness.MotionCaptchaResult;

import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.mr.flutter.plugin.filepicker.MethodResultWrapper;
import com.pelnerix.push.callback.ActionCallBack;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.apache.tika.pipes.pipesiterator.TotalCountResult;
import org.apache.tika.pipes.pipesiterator.TotalCounter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DispatchersTest {
    /**
     * JUnit 4 makes a new instance for each test method, so got starts empty in every test.
     */
    private final List<Object> got = new ArrayList<>();

    /** Records each answer in got. */
    private final class Recorder implements MethodChannel.Result, EventChannel.EventSink {
        public void success(Object result) { got.add(result); }
        /**
         * An error is folded into one "code:message" string so the expected list can hold it
         * beside plain results.
         */
        public void error(String code, String message, Object details) { got.add(code + ":" + message); }
        public void notImplemented() { got.add("notImplemented"); }
        public void endOfStream() { }
    }

    private static InputStream bytes(String text) {
        // getBytes uses the platform charset, and these texts are ASCII, so common charsets give
        // the same bytes.
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void dispatchRunnableReachesItsCallbacks() throws Exception {
        PlatformViewsController views = new PlatformViewsController();
        new DispatchRunnable(views, 16).run();
        // Selector 16 makes exactly one call on the controller, counted by its calls field.
        assertEquals(1, views.calls);
        // Selector 22 makes the wrapper answer notImplemented, which Recorder records as the
        // string "notImplemented".
        new DispatchRunnable(new MethodResultWrapper(new Recorder()), 22).run();
        new DispatchRunnable((Consumer<WindowLayoutInfo>) got::add, 10).run();
        new DispatchRunnable(new ActionCallBack<Object>() {
            public void result(Object result, Exception e) { got.add("init done"); }
        }, -1).run();
        assertEquals(List.of("notImplemented", new WindowLayoutInfo(Collections.emptyList()), "init done"), got);

        InputStream stderr = bytes("stderr");
        new DispatchRunnable(stderr, 21).run();
        // Selector 21 reads the stream to its end, so nothing is left available.
        assertEquals(0, stderr.available());
    }

    @Test
    public void deferredCallRunnableReachesItsCallbacks() {
        // Selector 0 reports the exception as an error with code INIT_ERROR and its message.
        // Selector 27 on the next line uses the exception's simple class name as the code instead.
        new DeferredCallRunnable(new Recorder(), new IllegalStateException("no socket"), 0).run();
        new DeferredCallRunnable(new Recorder(), new IllegalStateException("camera closed"), 27).run();
        new DeferredCallRunnable(new ResourcesCompat.FontCallback() {
            public void onFontRetrieved(Typeface typeface) { got.add(typeface); }
            public void onFontRetrievalFailed(int reason) { }
        }, Typeface.MONOSPACE, 4).run();
        RemovalNotification<String, String> removal = RemovalNotification.create("k", "v", RemovalCause.EXPLICIT);
        // The cast gives got::add a functional target type.
        new DeferredCallRunnable((RemovalListener<String, String>) got::add, removal, 24).run();
        Violation violation = new SetUserVisibleHintViolation(new Fragment(), true);
        FragmentStrictMode.Policy policy = new FragmentStrictMode.Policy.Builder().penaltyListener(got::add).build();
        // The policy's penalty listener is got::add, so the violation reaches got through the
        // policy.
        new DeferredCallRunnable(policy, violation, 25).run();
        assertEquals(List.of("INIT_ERROR:no socket", "IllegalStateException:camera closed", Typeface.MONOSPACE,
                removal, violation), got);
        // With a String as the first argument, selector 26 throws the violation itself instead of
        // handing it on.
        assertSame(violation, assertThrows(Violation.class,
                () -> new DeferredCallRunnable("SignCsrFragment", violation, 26).run()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Selector 1 copies the input stream into the output stream.
        new DeferredCallRunnable(bytes("embedded"), out, 1).run();
        assertEquals("embedded", out.toString());
    }

    @Test
    public void taskRunnableReachesItsCallbacks() throws Exception {
        LivenessVerifier verifier = new LivenessVerifier();
        Error error = new Error();
        new TaskRunnable(verifier, error, 0).run();
        assertSame(error, verifier.error);

        // This starts a real cat process, so a cat executable must be on the host's path.
        Process cat = new ProcessBuilder("cat").start();
        new TaskRunnable(cat, bytes("parsed"), 1).run();
        // Closing cat's stdin ends its input, so it exits and readAllBytes returns instead of
        // blocking.
        cat.getOutputStream().close();
        assertEquals("parsed", new String(cat.getInputStream().readAllBytes()));

        // Selector 2 calls startTotalCount even though the first argument is null.
        new TaskRunnable(null, new TotalCounter() {
            public void startTotalCount() { got.add("counting"); }
            public TotalCountResult getTotalCount() { return null; }
        }, 2).run();
        new TaskRunnable(new MethodResultWrapper(new Recorder()), "/tmp/a.pdf", 3).run();
        assertEquals(List.of("counting", "/tmp/a.pdf"), got);
        // Selector 99 with a Context shows the text as a toast, which is read back from
        // Robolectric's shadow.
        new TaskRunnable(RuntimeEnvironment.getApplication(), "Connected", 99).run();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captchaAndActivityResultsReachTheirHandlers() {
        LivenessVerifier verifier = new LivenessVerifier();
        MotionCaptchaResult[] results = {new MotionCaptchaResult(), new MotionCaptchaResult(), new MotionCaptchaResult()};
        for (int selector = 0; selector < 3; selector++) {
            // Selectors 0, 1 and 2 put each result into reported, forwarded and delivered, in that
            // order.
            new CaptchaResultRunnable(verifier, results[selector], selector).run();
        }
        assertArrayEquals(results, new Object[] {verifier.reported, verifier.forwarded, verifier.delivered});

        // Selectors 1 and 0 both pass the result straight to the function.
        new FunctionCallbacks(result -> { got.add(result); return Unit.INSTANCE; }, 1).onActivityResult("first");
        new FunctionCallbacks(result -> { got.add(result); return Unit.INSTANCE; }, 0).onActivityResult("second");
        assertEquals(List.of("first", "second"), got);
    }
}
