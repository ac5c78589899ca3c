package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

	/**
	 * The versionCode of the running app; 0 if the package manager does not know it.
	 */
	public static int getAppVersionCode(Context ctx) {
		try {
			// An unknown package also gives 0, so callers cannot tell it from a real versionCode
			// of 0.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The package names of the installed apps, in the package manager's order.
	 */
	public static List<String> getInstallAppList(Context ctx) {
		List<String> names = new ArrayList<String>();
		// Flags 0 request no extra details; only packageName is read.
		for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
