/*
 * Tests FunctionInterface under Robolectric, whose answers depend on the static
 * CInterface.mActivity. Creating a CInterface sets that field, and the @After hook clears it so no
 * activity carries into the next test. The tests cover which names hasHandler accepts and how
 * getInstalledApps slices the installed-package list by start and end. They also check the count
 * from getInstalledAppNum, the answers when no activity is set, and that the bugly action applies
 * setUserData but not removeUserData.
 */
package com.fennolor.sdk.CInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fennolor.sdk.bilog.UploadLogLib.SystemUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionInterfaceTest {

    /**
     * Pairs alternating arguments into a map, e.g. params("a", "1", "b", "2") gives {a=1, b=2}.
     * Callers must pass an even count.
     */
    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * A null bound leaves its key out of the map, so the missing-key case can be tested.
     */
    private static String apps(String start, String end) {
        HashMap<String, String> map = params();
        if (start != null) map.put("start", start);
        if (end != null) map.put("end", end);
        return FunctionInterface.action("getInstalledApps", map);
    }

    /**
     * Installs four packages; together with the app's own package the manager then lists five, as
     * installedAppsSliceAndCount checks.
     */
    private static Activity activityWithFiveApps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : new String[] {"com.example.b", "com.example.c", "com.example.d", "com.example.e"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // The constructor stores the activity in CInterface.mActivity, where FunctionInterface
        // finds it.
        new CInterface(activity);
        return activity;
    }

    @After
    public void clearActivity() {
        CInterface.mActivity = null;
    }

    @Test
    public void hasHandlerNamesMatchAction() {
        for (String name : new String[] {"bugly", "getPackageName", "getInstalledApps", "getInstalledAppNum"}) {
            assertTrue(name, FunctionInterface.hasHandler(name, params()));
        }
        // getChannelId is answered by CInterface from its config, not by FunctionInterface, which
        // gives "" for it.
        assertFalse(FunctionInterface.hasHandler("getChannelId", params()));
        assertEquals("", FunctionInterface.action("getChannelId", params()));
    }

    @Test
    public void installedAppsSliceAndCount() {
        Activity activity = activityWithFiveApps();
        // Expected strings are built from this list, so the test does not depend on the package
        // manager's order.
        List<String> all = SystemUtil.getInstallAppList(activity);
        assertEquals(5, all.size());

        // Entries from start up to but not including end, each followed by a comma: 1..3 gives
        // entries 1 and 2. An end past the size of 5 is clipped, so 2..10 gives entries 2, 3 and
        // 4.
        assertEquals(all.get(1) + "," + all.get(2) + ",", apps("1", "3"));
        assertEquals(all.get(2) + "," + all.get(3) + "," + all.get(4) + ",", apps("2", "10"));
        // A start beyond the list, a start after the end, a negative start, a missing bound or a
        // non-numeric bound each give "".
        assertEquals("", apps("7", "10"));
        assertEquals("", apps("3", "1"));
        assertEquals("", apps("-1", "2"));
        assertEquals("", apps(null, "2"));
        assertEquals("", apps("0", "two"));
        assertEquals("5", FunctionInterface.action("getInstalledAppNum", params()));
    }

    @Test
    public void withoutActivityNothingIsAnswered() {
        CInterface.mActivity = null;

        // Without an activity, the package name and the app list are "" and the count is "0".
        assertEquals("", FunctionInterface.action("getPackageName", params()));
        assertEquals("", apps("0", "2"));
        assertEquals("0", FunctionInterface.action("getInstalledAppNum", params()));
    }

    @Test
    public void buglySetUserDataOnly() {
        Activity activity = activityWithFiveApps();
        CrashReport.initCrashReport(activity, "test", false);

        // Only setUserData takes effect, so "level" was never set and reads null while "role"
        // holds "mage".
        FunctionInterface.action("bugly", params("action", "setUserData", "userkey", "role", "uservalue", "mage"));
        FunctionInterface.action("bugly", params("action", "removeUserData", "userkey", "level", "uservalue", "9"));

        assertEquals("mage", CrashReport.getUserData(activity, "role"));
        assertNull(CrashReport.getUserData(activity, "level"));
    }
}
