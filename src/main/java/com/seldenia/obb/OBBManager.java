package com.seldenia.obb;

import android.app.Activity;

/**
 * Expansion-file (OBB) manager of the player activity; the activity only creates it, so it keeps
 * the activity and does nothing more.
 */
public class OBBManager {
    private final Activity activity;

    /**
     * A strong reference is kept, so this object must not outlive the activity.
     */
    public OBBManager(Activity activity) {
        this.activity = activity;
    }
}
