// Stand-in for the liveness SDK's verifier (a camera verification service that can't be had here): keeps what each handler gets.
package co.nilin;

import co.nilin.sdk.shenas.model.Error;
import co.nilin.sdk.shenas.model.liveness.MotionCaptchaResult;

public class LivenessVerifier {
    public MotionCaptchaResult reported;
    public MotionCaptchaResult forwarded;
    public MotionCaptchaResult delivered;
    public Error error;

    public static void reportCaptchaResult(LivenessVerifier verifier, MotionCaptchaResult result) {
        verifier.reported = result;
    }

    public static void forwardCaptchaResult(LivenessVerifier verifier, MotionCaptchaResult result) {
        verifier.forwarded = result;
    }

    public static void deliverCaptchaResult(LivenessVerifier verifier, MotionCaptchaResult result) {
        verifier.delivered = result;
    }

    public static void deliverError(LivenessVerifier verifier, Error error) {
        verifier.error = error;
    }
}
