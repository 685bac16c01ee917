// Stand-in for the liveness SDK's motion captcha result (a camera verification service that can't be had here).
package co.nilin.sdk.shenas.model.liveness;

public class MotionCaptchaResult {
}
