/*
 * Main game activity built on the Unity player. A native library is loaded when the class
 * initializes. onCreate then brings up BI logging, an optional UniSDK bridge, crash reporting with
 * per-package settings, immersive mode, location services, voice and push registration, logging
 * step codes around several of those steps. Later lifecycle callbacks forward to the SDK bridge
 * only when bUseUnisdk was set in onCreate. All key, touch and generic motion input is swallowed
 * until InitFinish opens the bEnableInput gate.
 */
package com.seldenia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seldenia.obb.OBBManager;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayerActivity;
import com.fennolor.gamesdk.ZlGameSdk;
import com.fennolor.nx.bilogutil.NXBiLogUtil;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;
import com.fennolor.util.lbs.actions.LBSLuaInterface;
import com.fennolor.utils.ImmersiveModeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ZLPlayerActivity extends UnityPlayerActivity {

    /**
     * Game identifier handed to NXBiLogUtil.bilogInit together with the two per-package upload
     * endpoints.
     */
    private static final String BILOG_GAME_ID                = "209";

    /**
     * Step codes sent through logByCode in this order during onCreate: LBS init start, LBS init
     * end, voice init end, and end of onCreate.
     */
    private static final String BILOG_STEPCODE_LBS_INIT_START      = "20701";
    private static final String BILOG_STEPCODE_LBS_INIT_END        = "20702";
    private static final String BILOG_STEPCODE_GVOICE_INIT_END     = "20703";
    private static final String BILOG_STEPCODE_ONCREATE_END        = "20704";

    private static final String TAG = "ZLPlayerActivity";

    /**
     * Handler that prints a marker line and the throwable's toString to standard output.
     */
    public class UncaughtExceptionHandler implements
    Thread.UncaughtExceptionHandler {
        private Context con_;

        public UncaughtExceptionHandler(Context con) {
            con_ = con;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            System.out.println("Exception caught by ZLPlayerActivity");
            System.out.println("ZLPlayerActivity:" + e.toString());
        }
    }

    /**
     * Runs once at class initialization, so the native library is present before any instance of
     * the activity exists.
     */
    static
    {
        System.loadLibrary("AzureMobile");
    }
    /**
     * Input gate that is reset to false at the start of onCreate and set to true only by
     * InitFinish. Every input override below consumes events while it is false.
     */
    protected boolean bEnableInput = false;
    /**
     * Becomes true in onCreate only when the UniSDK.config asset exists. It gates the construction
     * of the bridge and every CInterface lifecycle forward.
     */
    protected boolean bUseUnisdk   = false;
    /**
     * Enables immersive mode once at creation and reapplies it in each onResume.
     */
    protected boolean bUseImmersiveMode = true;

    protected CInterface uniInterface = null;

    protected OBBManager obbManager = null;

    /**
     * Copies the stream into memory in 4 KB chunks until read returns 0 or -1, closes it, and
     * decodes the bytes with the platform default charset. Any exception is printed and leaves the
     * result null, so callers must handle null.
     */
    private static String readContent(InputStream in) {
        String out = null;
        try {
            int nRead = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final int BUF_SIZE = 1024 * 4;
            byte[] arBuf = new byte[BUF_SIZE];

            while ((nRead = in.read(arBuf)) > 0) {
                bos.write(arBuf, 0, nRead);
            }
            in.close();

            out = bos.toString();
            System.out.println("config:" + out);

        } catch (IOException e) {
            System.out.println("failed to read config file");
        } catch (Exception e) {
            System.out.println("failed to read config file");
        }

        return out;
    }

    /**
     * Opens the named asset and delegates to readContent. If the asset is missing, open throws,
     * the failure is printed, and the method returns null.
     */
    public static String readFile(Context con, String filename) {
        String out = null;
        try {
            InputStream in = con.getAssets().open(filename);
            out = readContent(in);
        } catch (IOException e) {
            System.out.println("failed to read config file");
        }

        return out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Input stays blocked from this point until InitFinish is called, even when the activity
        // is recreated.
        bEnableInput = false;

        obbManager = new OBBManager(this);

        super.onCreate(savedInstanceState);

        initDataDirectory();

        // BI logging is initialized before the step codes below are logged. Both endpoints are
        // resolved for the running package and fall back to the "default" entries.
        NXBiLogUtil.bilogInit(this, ZLChannelRelatedConfig.getConfigStringValue(this, ZLChannelRelatedConfig.BiLogUrl), 
        ZLChannelRelatedConfig.getConfigStringValue(this, ZLChannelRelatedConfig.BiLogUrlBak), BILOG_GAME_ID);
        NXBiLogUtil.NotifyModuleName("ys_project_bilog");

        // UniSDK mode depends only on whether this asset exists; its contents are not read here.
        if (isAssetsFileExist("UniSDK.config"))
        {
            bUseUnisdk = true;
        }
        if (bUseUnisdk)
        {
            uniInterface = new CInterface(this);
            CInterface.SetDebug(false);// 测试时，请设置为true，否则为false
            CInterface.init(0, "");

            CInterface.onCreate(savedInstanceState);
        }

        //bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // The package name is reported as the crash-report channel, and the same package name
        // selects the crash-report app id just below.
        strategy.setAppChannel(getPackageName());//设置渠道

        String bugly_id = ZLChannelRelatedConfig.getConfigStringValue(this, ZLChannelRelatedConfig.BuglyAppId);
		CrashReport.initCrashReport(this, bugly_id, false, strategy);

        if (bUseImmersiveMode)
        {
            ImmersiveModeUtil.start(this); //沉浸模式
        }

        // LBS initialization is bracketed by start and end step codes, so a missing end code in
        // the BI log shows that init did not complete.
        NXBiLogUtil.logByCode(BILOG_STEPCODE_LBS_INIT_START, "", "");
        LBSLuaInterface.init(this);
        LBSLuaInterface.onCreate(savedInstanceState);
        NXBiLogUtil.logByCode(BILOG_STEPCODE_LBS_INIT_END, "", "");

        try{
            // The channel id string packs two numbers. For example, "123" gives platform type 3
            // (123 % 10) and channel 12 (123 / 10). A non-numeric reply or any other failure in
            // these calls is printed, and the rest of onCreate still runs.
            String strChannel = CInterface.currentCInterface.action("getChannelId", new HashMap<String, String>());
            int channel = Integer.parseInt(strChannel);
            NXBiLogUtil.NotifyPlatTypeAndChannel(channel % 10, channel / 10);
            String strSubChannel = CInterface.currentCInterface.action("getSubChannelID", new HashMap<String, String>());
            NXBiLogUtil.NotifySubChannelID(Integer.parseInt(strSubChannel));

        }catch (Exception e) {
            e.printStackTrace();
        }

        // Attaches the value returned by the upload-log utility's getMacAddress to crash reports
        // as user data under the key "Mac".
        CrashReport.putUserData(this, "Mac", UploadLog.getInstance().getMacAddress());
        GCloudVoiceEngine.getInstance().init(this.getApplicationContext(), this);
        NXBiLogUtil.logByCode(BILOG_STEPCODE_GVOICE_INIT_END, "", "");


        // Push debug output is turned off before registration, and registration uses the
        // application context rather than the activity.
        XGPushConfig.enableDebug(this, false);

        Context t = getApplicationContext();
        XGPushManager.registerPush(t);

        ZlGameSdk.setContext(t);

        NXBiLogUtil.logByCode(BILOG_STEPCODE_ONCREATE_END, "", "");
    }

    private void record(){
        Log.i("efun","录音中");
    }

    /**
     * Permission results go only to LBSLuaInterface; the SDK bridge never sees them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        LBSLuaInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (bUseUnisdk)
        {
            CInterface.onRestart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bUseUnisdk)
        {
            CInterface.onStart();
        }
        LBSLuaInterface.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bUseUnisdk)
        {
            CInterface.onResume();
        }

        if (bUseImmersiveMode)
        {
            ImmersiveModeUtil.onResume(this);
        }
        LBSLuaInterface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bUseUnisdk)
        {
            CInterface.onPause();
        }
        LBSLuaInterface.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bUseUnisdk)
        {
            CInterface.onStop();
        }
        LBSLuaInterface.onStop();
    }

    @Override
    protected void onDestroy() {
        // The crash handler is initialized with the application context before super.onDestroy and
        // before the bridges are torn down.
        CrashExceptionHandler.getInstance().init(getApplicationContext());
        super.onDestroy();
        if (bUseUnisdk)
        {
            CInterface.onDestroy();
        }
        LBSLuaInterface.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bUseUnisdk)
        {
            CInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (bUseUnisdk)
        {
            CInterface.onNewIntent(intent);
        }
    }

    /**
     * Opens the input gate, so the overrides below start passing events to the Unity player.
     */
    public void InitFinish()
    {
        bEnableInput = true;
    }

    /**
     * Probes for an asset by opening and immediately closing it. Any IOException, including
     * not-found, returns false.
     */
    public boolean isAssetsFileExist(String name) {
        Context context = getApplicationContext();

        try {
            InputStream in = context.getAssets().open(name); // throws if the file is not found
            in.close();
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * The StatFs constructor throws for an unusable path, and the catch turns that into false.
     * Otherwise the method returns true only when the path exists and is a directory.
     */
    public boolean DirectoryAccessable(String path)
    {
        try
        {
            File f = new File(path);

            StatFs s = new StatFs(path);
            if (null != s)
            {
                System.out.println("StatFs Is Ok");
            }

            if (f.exists() && f.isDirectory())
            {
                return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return false;
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The title comes from the caller,
     * while the body is fixed text about a file-system error.
     */
    public void ShowAndroidAlertDialog(final String title, final String message)
    {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Dialog alertDialog = new AlertDialog.Builder(ZLPlayerActivity.this).setTitle(title)
                        .setMessage("文件系统异常，请重启设备后再尝试").create();
            alertDialog.show();
          }
        });


    }

    /**
     * Returning true marks the event as handled, so while the gate is closed it never reaches the
     * Unity player. The overrides below follow the same rule.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (bEnableInput == false) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bEnableInput == false) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (bEnableInput == false) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bEnableInput == false) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (bEnableInput == false) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are intercepted at dispatch as well as in onTouchEvent, so child views
        // receive nothing while input is blocked.
        if (bEnableInput == false) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only logs the app-specific external files directory or why it is unavailable. Calling
     * getExternalFilesDir also has the platform create that directory if it is missing.
     */
    private void initDataDirectory() {
        try {
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                String externalDirPath = externalDir.getAbsolutePath();
                Log.d("JoyStick", "external path:" + externalDirPath);
            } else {
                Log.d("JoyStick", "external path init failed: get directory is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("JoyStick", "external path init failed: get directory exception");
        }
    }

    /**
     * Uses a three-step fallback. It first tries the app-specific external files directory. If
     * that fails and external storage is mounted, it builds
     * <storage>/Android/data/<package>/files. Otherwise it uses a fixed /sdcard path of the same
     * shape, so the result is never null or empty.
     */
    public String getPersistentDataPath() {
        String path = null;
        try {
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null)
            {
                path = externalDir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("JoyStick", "use getExternalFilesDir().getAbsolutePath() raise exception");
        }
        if (path != null) {
            Log.d("JoyStick", "use getExternalFilesDir().getAbsolutePath() succeed");
            Log.d("JoyStick", path);
            return path;
        }

        String strSDCardPath = "";
        // Only a mounted storage state leads to the storage-root path. Any other state leaves the
        // string empty, which triggers the fixed fallback below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir != null)
            {
                strSDCardPath = sdDir.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "files";
            }
        }
        //If can't get path with android specific api
        //If sdcard path still don't exist use an absolute path
        if ((strSDCardPath == null) || (strSDCardPath.length() <= 0))
        {
            strSDCardPath = "/sdcard/Android/data/" + getPackageName() + "/files";
        }
        return strSDCardPath;
    }

}
