package com.fennolor.gamesdk;

import android.content.Context;

/**
 * Game SDK entry: holds the application context for the SDK.
 */
public class ZlGameSdk {
    private static Context context = null;

    public static void setContext(Context ctx) {
        // The application context is stored, so a passed activity is not held after it is
        // destroyed.
        context = ctx.getApplicationContext();
    }
}
