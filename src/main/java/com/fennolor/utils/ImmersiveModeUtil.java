package com.fennolor.utils;

import android.app.Activity;
import android.view.View;

/**
 * Sticky immersive mode: the status and navigation bars stay hidden until the user swipes.
 */
public class ImmersiveModeUtil {
    /**
     * The LAYOUT flags keep content laid out full-screen, so it does not jump when the bars show
     * or hide.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void start(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * The system drops the flags when the app leaves the screen, so they are applied again.
     */
    public static void onResume(Activity activity) {
        start(activity);
    }
}
