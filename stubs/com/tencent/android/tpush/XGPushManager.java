/*
 * Stand-in for the XG push service's manager (a remote push service, not rebuilt here): it
 * registers with no server.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
    public static void registerPush(Context context) {
        Log.i("XGPushManager", "registerPush " + context.getPackageName() + " (stand-in, no push server)");
    }
}
