/*
 * Wraps one motion captcha result and its LivenessVerifier session as a Runnable so the delivery
 * can run later. The selector, fixed at construction, decides which of three static
 * LivenessVerifier methods receives the session and result.
 */
package app.tasks;

import co.nilin.sdk.shenas.model.liveness.MotionCaptchaResult;
import co.nilin.LivenessVerifier;

public final class CaptchaResultRunnable implements Runnable {
    public final int selector;
    public final LivenessVerifier session;
    public final MotionCaptchaResult result;

    public CaptchaResultRunnable(LivenessVerifier session, MotionCaptchaResult result, int selector) {
        this.selector = selector;
        this.session = session;
        this.result = result;
    }

    // The selector picks which result handler of the session is invoked.
    @Override
    public final void run() {
        switch (selector) {
            case 0:
                LivenessVerifier.reportCaptchaResult(session, result);
                return;
            case 1:
                LivenessVerifier.forwardCaptchaResult(session, result);
                return;
            // Any selector other than 0 or 1, negative ones included, ends up here.
            default:
                LivenessVerifier.deliverCaptchaResult(session, result);
        }
    }
}
