package com.fennolor.sdk.CInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seldenia.ZLPlayerActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * UniSDK bridge. The channel SDK that would follow the activity's lifecycle is a sign-in service
 * and is not part of this project, so the lifecycle calls are only logged, under SetDebug(true).
 * The channel numbers come from the UniSDK.config asset (key=value lines).
 */
public class CInterface {
	private static final String TAG = "CInterface";
	private static final String CONFIG_FILE = "UniSDK.config";

	/**
	 * Set by the constructor, which must run before init because init reads the config asset
	 * through this activity.
	 */
	public static Activity mActivity = null;
	public static CInterface currentCInterface = null;

	private static boolean bDebug = false;
	private static Properties config = new Properties();

	public CInterface(Activity activity) {
		mActivity = activity;
		currentCInterface = this;
	}

	public static void SetDebug(boolean debug) {
		bDebug = debug;
	}

	private static void log(String msg) {
		// Lifecycle and action calls are written to the log only after SetDebug(true).
		if (bDebug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Reads UniSDK.config from the activity's assets; a missing or unreadable file leaves no
	 * settings, so the channel ids answer "".
	 */
	public static void init(int type, String param) {
		log("init " + type + " " + param);
		Properties loaded = new Properties();
		String content = ZLPlayerActivity.readFile(mActivity, CONFIG_FILE);
		if (content != null) {
			try {
				loaded.load(new StringReader(content));
			} catch (IOException e) {
				Log.e(TAG, "failed to parse " + CONFIG_FILE, e);
			}
		}
		// Each init uses a fresh set, so keys from an earlier init never outlast a later one.
		config = loaded;
	}

	/**
	 * FunctionInterface's names go to it; getChannelId and getSubChannelID answer from
	 * UniSDK.config; any other name gives "".
	 */
	public String action(String functionName, HashMap<String, String> extraData) {
		log("action " + functionName);
		// The handler check runs first, so a name FunctionInterface takes is never answered from
		// the config.
		if (FunctionInterface.hasHandler(functionName, extraData)) {
			return FunctionInterface.action(functionName, extraData);
		} else if (functionName.equals("getChannelId")) {
			// A missing key answers "" rather than null, the same as an unknown function name.
			return config.getProperty("channelId", "");
		} else if (functionName.equals("getSubChannelID")) {
			return config.getProperty("subChannelId", "");
		}
		return "";
	}

	public static void onCreate(Bundle savedInstanceState) {
		log("onCreate");
	}

	public static void onRestart() {
		log("onRestart");
	}

	public static void onStart() {
		log("onStart");
	}

	public static void onResume() {
		log("onResume");
	}

	public static void onPause() {
		log("onPause");
	}

	public static void onStop() {
		log("onStop");
	}

	public static void onDestroy() {
		log("onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onNewIntent(Intent intent) {
		log("onNewIntent " + intent);
	}
}
