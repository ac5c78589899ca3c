/*
 * Routes named string commands to Android-side handlers. hasHandler reports whether a name is one
 * of four supported ones, and action sends those same names to a handler that returns a string.
 * Every handler reads the shared static CInterface.mActivity and gives an empty result ("0" for
 * the count) while it is null, so that field must be set before any call returns data.
 */
package com.fennolor.sdk.CInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.fennolor.sdk.bilog.UploadLogLib.SystemUtil;

import java.util.HashMap;
import java.util.List;

public class FunctionInterface {
	public static boolean hasHandler(String functionName, HashMap<String, String> extraData) {
		boolean bResult = false;
		if (functionName.equals("bugly")) {
			bResult = true;
		} else if (functionName.equals("getPackageName")) {
			bResult = true;
		} else if (functionName.equals("getInstalledApps")) {
			bResult = true;
		} else if (functionName.equals("getInstalledAppNum")) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Unknown names fall through every branch and return the empty string, matching a false from
	 * hasHandler.
	 */
	public static String action(String functionName, HashMap<String, String> extraData) {
		String strResult = "";
		if (functionName.equals("bugly")) {
			strResult = buglyAction(functionName, extraData);
		} else if (functionName.equals("getPackageName")) {
			strResult = getPackageNameAction();
		} else if (functionName.equals("getInstalledApps")) {
			strResult = getInstalledAppsAction(extraData);
		} else if (functionName.equals("getInstalledAppNum")) {
			strResult = getInstalledAppsNumAction();
		}
		return strResult;
	}


	public static String buglyAction(String functionName, HashMap<String, String> extraData) {

		if (functionName.equals("bugly")) {
			// extraData must hold an "action" entry. Only "setUserData" has an effect: it stores
			// the userkey/uservalue pair as custom data on Bugly crash reports, and the result is
			// always empty.
			String actionValue = extraData.get("action");
			if (actionValue.equals("setUserData")) {
				String userkey = extraData.get("userkey");
				String uservalue = extraData.get("uservalue");
				if (CInterface.mActivity != null) {
					CrashReport.putUserData(CInterface.mActivity, userkey, uservalue);
				}
			}
		}
		return "";
	}

	public static String getPackageNameAction() {
		if (CInterface.mActivity == null) {
			return "";
		}
		return CInterface.mActivity.getPackageName();
	}

	public static String getInstalledAppsAction(HashMap<String, String> paramMap) {
		String result = "";
		if (CInterface.mActivity == null) {
			return "";
		}
		try {
			String start = paramMap.get("start");
			String end = paramMap.get("end");
			if(start == null || end == null){
				return result;
			}

			// Non-numeric bounds throw NumberFormatException, which the catch below turns into an
			// empty result.
			int startIdx = Integer.parseInt(start);
			int endIdx = Integer.parseInt(end);


			if(startIdx > endIdx ){
				return result;
			}

			if(startIdx <0 || endIdx <0){
				return result;
			}



			// Builds the half-open slice [start, end) of the installed app list, with a comma
			// after every name. end is clamped to the list size, so start 1 and end 10 on four
			// names a,b,c,d gives "b,c,d,". A start at or past the size runs no iterations and
			// returns "".
			StringBuilder sb = new StringBuilder();
			List<String> appsList = SystemUtil.getInstallAppList(CInterface.mActivity);
			if(appsList != null) {
				if(endIdx > appsList.size()){
					endIdx = appsList.size();
				}
				for (int i = startIdx; i < endIdx; i++) {
					String appName = appsList.get(i);
					if (appName != null) {
						sb.append(appName);
						sb.append(",");
					}
				}
				result = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getInstalledAppsNumAction() {
		String num = "0";
		if (CInterface.mActivity == null) {
			return "0";
		}
		try {
			int appNum = SystemUtil.getInstallAppList(CInterface.mActivity).size();
			num = String.valueOf(appNum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return num;
	}

}
