// Stand-in for the liveness SDK's screen (a camera verification service that can't be had here): keeps the result it gets.
package co.faraz.sdk.ui.liveness;

import co.nilin.sdk.shenas.model.liveness.MotionCaptchaResult;

public class LivenessFragment {
    public MotionCaptchaResult result;

    public static void e(MotionCaptchaResult result, LivenessFragment fragment) {
        fragment.result = result;
    }
}
