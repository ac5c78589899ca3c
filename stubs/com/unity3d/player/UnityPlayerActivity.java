/*
 * Stand-in for the Unity engine's player activity (the engine is not part of this project): a
 * plain Activity, so that ZLPlayerActivity's own code runs on top of it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
