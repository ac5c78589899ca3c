/*
 * Stand-in for the XG push service's configuration (a remote push service, not rebuilt here).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
        // Only logs; enables nothing.
        Log.i("XGPushConfig", "enableDebug " + enable + " (stand-in)");
    }
}
