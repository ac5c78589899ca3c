/*
 * Stand-in for the GCloud voice service's engine (a remote voice service, not rebuilt here): only
 * the members the game calls.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.i("GCloudVoiceEngine", "init (stand-in, no voice service)");
        // Always returns 0; initializes nothing.
        return 0;
    }
}
