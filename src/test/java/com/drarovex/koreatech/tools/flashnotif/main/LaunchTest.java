/*
 * Runs the launch path in Robolectric. With all three permissions granted, the splash screen
 * starts MainActivity straight away, and that activity is laid out at 1080 by 1920, drawn into a
 * bitmap and saved as a PNG. A second test starts with no permissions. It checks that the splash
 * screen requests all three, opens MainActivity only once the answer comes back, whatever was
 * granted, and then finishes itself.
 */
package com.drarovex.koreatech.tools.flashnotif.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would: the launcher with its permissions granted, then the main screen
 * it opens. Also writes target/screen.png, a picture of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class that the manifest names, so this checks the
        // manifest's application entry.
        assertTrue(app instanceof MagicFlashApplication);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // setup() runs create, start and resume. With nothing missing, onCreate calls openMain
        // directly, so the next started intent is already queued when setup returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View screen = main.getWindow().getDecorView();
        // A decor view that was never attached has no size. Measuring and laying it out at exactly
        // 1080 by 1920 gives draw a frame that matches the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // A relative path, so the file lands under the test run's working directory. The
        // try-with-resources closes the stream even if compress throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png.getAbsolutePath());
    }

    @Test
    public void launcherAsksForMissingPermissionsBeforeOpeningMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG}, request.requestedPermissions);
        // The system's permission screen opens, and MainActivity only after the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // The permission screen was the only activity started, so MainActivity has not opened
        // before the answer.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The results grant only the camera (0 is PERMISSION_GRANTED, -1 PERMISSION_DENIED), which
        // shows that MainActivity opens even when the other two are refused.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, -1});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
