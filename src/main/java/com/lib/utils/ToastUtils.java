package com.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context sContext;

    /** Called once by the Application with its context. */
    public static void init(Context context) {
        sContext = context;
    }

    public static void showToast(String text) {
        // sContext stays null until init runs, so call this only after App.onCreate.
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }
}
