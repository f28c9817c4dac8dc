package com.drarovex.koreatech.tools.flashnotif.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The device the tests run on: a torch, the camera permission and a charged battery, the app's
 * settings, and a finger for views that toggle only on a touch.
 */
public final class TestDevice {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(MainActivity.DEFAULT_PREF, Context.MODE_PRIVATE);
    }

    public static CameraManager camera() {
        return app().getSystemService(CameraManager.class);
    }

    public static void withTorch() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(camera()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera().setTorchMode("0", false);
        battery(50);
    }

    public static void battery(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app().sendStickyBroadcast(battery);
    }

    /** Waits up to waitMs for the torch to be in the given state. */
    public static boolean torch(boolean lit, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (shadowOf(camera()).getTorchMode("0") != lit) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** The live threads that instances of owner started as its own anonymous Thread classes. */
    public static long blinkThreads(Class<?> owner) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getEnclosingClass() == owner).count();
    }

    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The switch tells its listener when its animation ends.
        settle();
    }

    /** Lets a second pass on the main looper, so animations end and posted work runs. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }
}
