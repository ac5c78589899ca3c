package com.fennolor.nx.bilogutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fennolor.sdk.bilog.UploadLogLib.SystemUtil;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;

/**
 * Bridges the BI log calls to native code and also drives the Java UploadLog uploader with the
 * same settings.
 */
public class NXBiLogUtil {

	/**
	 * The native side is initialized before UploadLog. The four Notify calls run only after both
	 * have been given the server address and game ID.
	 */
	public static void bilogInit(Context ctx,
			String strUrlAddress, String strFixedIpAddress, String strGameId) {
		NXBiLogUtil.Init(strUrlAddress, strFixedIpAddress, strGameId);
		UploadLog uploadLog = UploadLog.getInstance();
		uploadLog.init(ctx, strGameId, strUrlAddress, strFixedIpAddress);

		// If the label or version lookup throws, none of the Notify calls after it run. The error
		// is printed and initialization still returns normally.
		try {
			PackageManager pm = ctx.getApplicationContext().getPackageManager();
			ApplicationInfo ai = ctx.getApplicationInfo();
			String appName = pm.getApplicationLabel(ai).toString();

			NXBiLogUtil.NotifyHostName("007");
			NXBiLogUtil.NotifyModuleName(appName);
			NXBiLogUtil.NotifyBiVersion(UploadLog.getBiVersion());
			NXBiLogUtil.NotifyAppVersionCode(SystemUtil.getAppVersionCode(ctx));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * bi初始化
	 * 
	 * @param strUrlAddress
	 *            日志服务器地址
	 * @param strFixedIpAddress
	 *            日志服务器IP地址
	 * @param strGameId
	 *            游戏ID
	 */
	public static native boolean Init(String strUrlAddress, String strFixedIpAddress, String strGameId);

	/**
	 * bi渠道和平台
	 * 
	 * @param platType
	 *            平台Type
	 * @param channel
	 *            渠道Id
	 */
	public static native void NotifyPlatTypeAndChannel(int platType, int channel);

	/**
	 * 子渠道号
	 * 
	 * @param subChannelID
	 */
	public static native void NotifySubChannelID(int subChannelID);

	/**
	 * bi用户ID
	 * 
	 * @param strUserId
	 */
	public static native void NotifyUserId(String strUserId);

	/**
	 * bi 服务器ID
	 * 
	 * @param strServerId
	 */
	public static native void NotifyServerId(String strServerId);

	/**
	 * bi角色ID
	 * 
	 * @param strRoleId
	 */
	public static native void NotifyRoleId(String strRoleId);

	/**
	 * bi角色等级
	 * 
	 * @param iRoleLevel
	 */
	public static native void NotifyRoleLevel(int iRoleLevel);

	/**
	 * bi模块名称
	 * 
	 * @param strModuleName
	 */
	public static native void NotifyModuleName(String strModuleName);

	/**
	 * bi上报日志主机名称
	 * 
	 * @param strHostName
	 */
	public static native void NotifyHostName(String strHostName);

	/**
	 * @param appVersionCode
	 *            应用版本
	 */
	public static native void NotifyAppVersionCode(int appVersionCode);

	/**
	 * 通知BI SDK 版本号
	 * 
	 * @param strBiVersion
	 */
	public static native void NotifyBiVersion(String strBiVersion);

	/**
	 * 上报错误日志
	 * 
	 * @param strLogCode
	 */
	public static native void UploadLogByLogCode(String strLogCode);

	/**
	 * 上报错误日志
	 *
	 * @param strLogCode
	 * @param ext1
	 * @param ext2
	 */
    public static native void UploadLogByLogCodeAndExtMsg(String strLogCode, String ext1, String ext2);

	/**
	 * 上报错误日志
	 * 
	 * @param strLogCode
	 * @param ext1
	 * @param ext2
	 */
	public static void logByCode(String strLogCode, String ext1, String ext2) {
        // Null extras are replaced with empty strings so that the native call always receives
        // non-null Java strings.
        ext1 = (null == ext1) ? "" : ext1;
        ext2 = (null == ext2) ? "" : ext2;

        NXBiLogUtil.UploadLogByLogCodeAndExtMsg(strLogCode, ext1, ext2);
	}
	

	/**
	 * bi清除日志
	 */
	public static native void NotifyClearCache();

	/**
	 * 反初始化
	 */
	public static native void UnInit();
}
