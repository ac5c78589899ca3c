/*
 * Starts ZLPlayerActivity under Robolectric with the shipped manifest and assets, and checks what
 * its start-up wires together. That covers CrashReport user data, immersive flags, and the UniSDK
 * bridge answering from UniSDK.config. It also covers input swallowed until InitFinish, the asset
 * and directory helpers, and the storage alert. The last tests check the crash handler in place
 * after pause, stop and destroy, location updates that follow permission and lifecycle, and
 * channel settings chosen by package name.
 */
package com.seldenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.sdk.CInterface.CInterface;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLPlayerActivityTest {

    /**
     * setup runs create, start and resume, so each test begins with a resumed activity.
     */
    private static ZLPlayerActivity start() {
        return Robolectric.buildActivity(ZLPlayerActivity.class).setup().get();
    }

    @Test
    public void startsWithShippedManifestAndAssets() {
        ZLPlayerActivity activity = start();

        // Start-up puts a "Mac" entry into CrashReport's user data; the test checks only that it
        // exists.
        assertNotNull(CrashReport.getUserData(activity, "Mac"));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masks out the three flags from ImmersiveModeUtil that hide the bars; the layout flags
        // are not compared.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN, flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    @Test
    public void uniSdkAnswersFromShippedConfig() {
        ZLPlayerActivity activity = start();

        HashMap<String, String> none = new HashMap<String, String>();
        // CInterface answers the channel ids from the shipped UniSDK.config, getPackageName goes
        // through FunctionInterface, and an unknown name gives "".
        assertEquals("1012", CInterface.currentCInterface.action("getChannelId", none));
        assertEquals("7", CInterface.currentCInterface.action("getSubChannelID", none));
        assertEquals(activity.getPackageName(), CInterface.currentCInterface.action("getPackageName", none));
        assertEquals("", CInterface.currentCInterface.action("unknown", none));
    }

    @Test
    public void inputIsSwallowedUntilInitFinish() {
        ZLPlayerActivity activity = start();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);

        // Before InitFinish both dispatch methods return true and so consume the events; after it
        // they return false.
        assertTrue(activity.dispatchKeyEvent(key));
        assertTrue(activity.dispatchTouchEvent(touch));

        activity.InitFinish();
        assertFalse(activity.dispatchKeyEvent(key));
        assertFalse(activity.dispatchTouchEvent(touch));
    }

    @Test
    public void assetHelpers() {
        ZLPlayerActivity activity = start();

        // Both helpers look in the assets. readFile gives null for a missing file, which
        // CInterface.init treats as having no settings.
        assertTrue(activity.isAssetsFileExist("UniSDK.config"));
        assertFalse(activity.isAssetsFileExist("missing.config"));
        assertTrue(ZLPlayerActivity.readFile(activity, "UniSDK.config").contains("channelId=1012"));
        assertNull(ZLPlayerActivity.readFile(activity, "missing.config"));
    }

    @Test
    public void directoriesPathAndAlert() throws Exception {
        ZLPlayerActivity activity = start();
        File dir = activity.getFilesDir();
        File file = new File(dir, "plain.txt");
        assertTrue(file.createNewFile());

        // True for an existing directory; false for a plain file or a missing path.
        assertTrue(activity.DirectoryAccessable(dir.getPath()));
        assertFalse(activity.DirectoryAccessable(file.getPath()));
        assertFalse(activity.DirectoryAccessable(new File(dir, "missing").getPath()));
        // The persistent data path is the absolute path of the app's external files directory.
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), activity.getPersistentDataPath());

        // The dialog takes the given title, but shows its own fixed message instead of the second
        // argument.
        activity.ShowAndroidAlertDialog("Storage", "ignored");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Storage", shadowOf(dialog).getTitle().toString());
        assertEquals("文件系统异常，请重启设备后再尝试", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void destroyInstallsCrashHandlerThatHandsOn() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        try {
            ActivityController<ZLPlayerActivity> controller = Robolectric.buildActivity(ZLPlayerActivity.class).setup();
            // Set after setup, so the handler the activity replaces during pause, stop and destroy
            // is this recording one.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            controller.pause().stop().destroy();

            assertSame(CrashExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException crash = new RuntimeException("crash");
            // The installed handler must hand the same throwable on, exactly once, to the handler
            // it replaced.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            // Restores the process-wide default so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void locationUpdatesFollowPermissionAndLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        ActivityController<ZLPlayerActivity> denied = Robolectric.buildActivity(ZLPlayerActivity.class).setup();
        // Without a granted permission, resuming registers no listener, and a denied result
        // changes nothing.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        denied.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Once fine location is granted, a granted result starts updates on the already resumed
        // activity and registers one listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        denied.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        // Pause stops updates, and nothing is left registered after destroy.
        denied.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // With the permission already granted, resuming alone registers one listener, on GPS
        // because fine location is held. Pause removes it.
        ActivityController<ZLPlayerActivity> granted = Robolectric.buildActivity(ZLPlayerActivity.class).setup();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        granted.pause();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void channelConfigByPackage() {
        // Changes only the reported package name, so a listed channel's settings are picked.
        Context listed = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.ujoy.ql";
            }
        };
        Context unlisted = RuntimeEnvironment.getApplication();

        // A listed package gets its own BI log address, and an unlisted one falls back to the
        // default backup address.
        assertEquals("http://bilog-cn.example/clientBiLog",
                ZLChannelRelatedConfig.getConfigStringValue(listed, ZLChannelRelatedConfig.BiLogUrl));
        assertEquals("http://203.0.113.1/clientBiLog",
                ZLChannelRelatedConfig.getConfigStringValue(unlisted, ZLChannelRelatedConfig.BiLogUrlBak));
        // An unknown key and a null context both give null.
        assertNull(ZLChannelRelatedConfig.getConfigStringValue(listed, "Unknown"));
        assertNull(ZLChannelRelatedConfig.getConfigStringValue(null, ZLChannelRelatedConfig.BuglyAppId));
    }
}
