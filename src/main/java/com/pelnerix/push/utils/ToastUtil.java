package com.pelnerix.push.utils;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtil {
    /**
     * Must run on the main thread.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
