// Stand-in for the liveness SDK's error model (a camera verification service that can't be had here).
package co.nilin.sdk.shenas.model;

public class Error {
}
