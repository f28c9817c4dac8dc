package com.drarovex.koreatech.tools.flashnotif.main;

import android.app.Application;

/**
 * The app's Application. MainActivity reports here whether the main screen is visible.
 */
public class MagicFlashApplication extends Application {

    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
