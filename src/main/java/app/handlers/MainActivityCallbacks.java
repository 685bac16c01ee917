/*
 * Routes both an activity result and a Flutter method-channel call to static MainActivity
 * handlers, passing the stored activity each time, so one object can be registered for both kinds
 * of callback.
 */
package app.handlers;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.norsalor.omnichannel.MainActivity;

public final class MainActivityCallbacks implements ActivityResultCallback, MethodChannel.MethodCallHandler {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onActivityResult(Object result) {
        // Casts to ActivityResult, so a result of another type fails here.
        MainActivity.handleActivityResult(this.activity, (ActivityResult) result);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        MainActivity.handleMethodCall(this.activity, methodCall, result);
    }
}
