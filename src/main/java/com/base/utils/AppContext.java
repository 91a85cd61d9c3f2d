package com.base.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Application context for code that has no context of its own; set by MainApplication.
 */
public class AppContext {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
