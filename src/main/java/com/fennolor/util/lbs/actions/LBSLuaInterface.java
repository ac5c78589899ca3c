/*
 * Runs location updates for one activity, all in static state. init stores the activity; onResume,
 * or a granted location permission result, starts updates, and onPause and onDestroy stop them.
 * Each reported location, plus the provider's cached fix at start, goes into lastLocation.
 * bUpdating makes sure requestLocationUpdates is made at most once before removeUpdates, so a
 * resume or permission result while already updating does not register the listener twice.
 * onDestroy clears the activity after stopping, and start and stop then do nothing until init runs
 * again.
 */
package com.fennolor.util.lbs.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The game's location service: location updates run while the activity is resumed and a
 * location permission is granted; the last location is kept.
 */
public class LBSLuaInterface {
    /**
     * Minimum time between updates, 60 × 1000 = 60000 ms or one minute. The minimum distance
     * passed with it is 0, so only time limits updates.
     */
    private static final long MIN_TIME_MS = 60 * 1000;

    private static Activity mActivity = null;
    private static Location lastLocation = null;
    /**
     * True from a successful requestLocationUpdates until removeUpdates, so stopUpdates only
     * removes a listener that is registered.
     */
    private static boolean bUpdating = false;

    /**
     * One shared instance, so the removeUpdates call in stopUpdates unregisters the same object
     * that startUpdates registered.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }
    };

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void onCreate(Bundle savedInstanceState) {
    }

    public static void onStart() {
    }

    public static void onResume() {
        startUpdates();
    }

    public static void onPause() {
        stopUpdates();
    }

    public static void onStop() {
    }

    public static void onDestroy() {
        stopUpdates();
        mActivity = null;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays so that arrays of different lengths cannot index out of range.
        // The first granted fine or coarse entry starts updates; denied or unrelated results do
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (isLocationPermission(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                startUpdates();
                return;
            }
        }
    }

    private static boolean isLocationPermission(String permission) {
        return Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission);
    }

    private static boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GPS with the fine permission, the network provider with only the coarse one.
     */
    private static void startUpdates() {
        // Nothing to do before init, after onDestroy, or when updates already run.
        if (mActivity == null || bUpdating) {
            return;
        }
        String provider;
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // Neither permission is granted, so bUpdating stays false and a later resume or
            // permission result can try again.
            return;
        }
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // The cached fix is taken only when one exists, so a kept location is never replaced by
        // null.
        Location known = manager.getLastKnownLocation(provider);
        if (known != null) {
            lastLocation = known;
        }
        // Callbacks come on the main looper, so lastLocation is written on the main thread.
        manager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
        bUpdating = true;
    }

    private static void stopUpdates() {
        // The system service comes from mActivity, which is why onDestroy must stop updates before
        // clearing it; in the other order the listener would stay registered.
        if (mActivity == null || !bUpdating) {
            return;
        }
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(listener);
        bUpdating = false;
    }
}
