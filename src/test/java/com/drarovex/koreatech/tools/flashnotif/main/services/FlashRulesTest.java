/*
 * Tests each condition that decides whether a flash happens, running each one through both a
 * ringing call and a chosen app's notification with the same expectation. setUp prepares the torch
 * with withTorch(), stores a ten-minute on phase, turns app notifications on and saves one chosen
 * package. Each test then changes preferences or device state and calls flashes(), which switches
 * the torch off, triggers one service and waits for the torch to light. Two tests check the
 * blinking itself: its on and off phases, that a repeated start adds no thread, and how many times
 * one notification blinks.
 */
package com.drarovex.koreatech.tools.flashnotif.main.services;

import static com.drarovex.koreatech.tools.flashnotif.main.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.drarovex.koreatech.tools.flashnotif.main.MainActivity;
import com.drarovex.koreatech.tools.flashnotif.main.notif.NotifChoosenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

/**
 * The rules both flash services share, tried on each: a ringing call (CallService) and a posted
 * notification of a chosen app (CustomNotificationService).
 */
@RunWith(RobolectricTestRunner.class)
public class FlashRulesTest {
    private static final String CHOSEN = "com.example.mail";

    @Before
    public void setUp() throws Exception {
        withTorch();
        // A long on phase keeps the torch lit from the first flash until the test looks.
        prefs().edit().putInt(MainActivity.ON_LENGTH, 600000).putBoolean(MainActivity.IS_APP_NOTIF_ON, true).commit();
        // This is the same JSON array form the app list screen saves, so CHOSEN counts as a chosen
        // app.
        app().getSharedPreferences(NotifChoosenActivity.APP_LIST_PREF, Context.MODE_PRIVATE).edit()
                .putString(NotifChoosenActivity.APP_LIST_DB, "[\"" + CHOSEN + "\"]").commit();
    }

    private static StatusBarNotification posted(String pack) {
        // Only the package varies; the rest is a fixed id of 1, an empty Notification and the
        // current user.
        return new StatusBarNotification(pack, pack, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
    }

    /**
     * Whether the torch lights for a call (true) or a chosen app's notification (false): waited
     * for up to 3 s where a flash is expected, else 200 ms, which is ample for a blink to start.
     */
    private static boolean flashes(boolean call, boolean expected) throws Exception {
        // The torch is switched off first, so a lit torch can only come from this try.
        camera().setTorchMode("0", false);
        ServiceController<CallService> callService = null;
        if (call) {
            // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
            callService = Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        } else {
            // The notification path is driven by calling onNotificationPosted directly on a
            // created service.
            Robolectric.buildService(CustomNotificationService.class).create().get().onNotificationPosted(posted(CHOSEN));
        }
        boolean lit = torch(true, expected ? 3000 : 200);
        if (callService != null) {
            // The call service is destroyed so it is not left running into the next check.
            callService.destroy();
        }
        return lit;
    }

    private static void assertFlashes(boolean expected, String rule) throws Exception {
        assertEquals(rule + " (call)", expected, flashes(true, expected));
        assertEquals(rule + " (notification)", expected, flashes(false, expected));
    }

    private static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    @Test
    public void ringingCallBlinksUntilTheServiceStops() throws Exception {
        // With 50 ms on and 50 ms off, the torch changes about every 50 ms, so each 3 s wait below
        // is ample.
        prefs().edit().putInt(MainActivity.ON_LENGTH, 50).putInt(MainActivity.OFF_LENGTH, 50).commit();
        long threads = blinkThreads(CallService.class);
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        // A repeated ringing broadcast starts the service again; one thread still blinks.
        service.startCommand(0, 2);
        // Two starts of the same service must together add exactly one blinking thread.
        assertEquals(threads + 1, blinkThreads(CallService.class));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Lit, then dark, then lit again shows that the torch turns on and off repeatedly rather
        // than staying on.
        assertTrue(torch(true, 3000));
        assertTrue(torch(false, 3000));
        assertTrue(torch(true, 3000));
        service.destroy();
        // The pause gives the blinking time to stop after destroy, before the torch is watched for
        // 300 ms.
        Thread.sleep(200);
        assertFalse(torch(true, 300));
    }

    @Test
    public void masterAndFeatureSwitchesGateFlashes() throws Exception {
        // Each switch is turned off alone and back on afterwards. The master switch stops both
        // paths, the call flash switch only calls, and the app notification switch only
        // notifications.
        assertFlashes(true, "all on");
        set(MainActivity.IS_ALL_TURN_ON, false);
        assertFlashes(false, "master off");
        set(MainActivity.IS_ALL_TURN_ON, true);
        set(MainActivity.IS_CALL_FLASH_TURN_ON, false);
        assertFalse(flashes(true, false));
        assertTrue(flashes(false, true));
        set(MainActivity.IS_CALL_FLASH_TURN_ON, true);
        set(MainActivity.IS_APP_NOTIF_ON, false);
        assertTrue(flashes(true, true));
        assertFalse(flashes(false, false));
    }

    @Test
    public void ringerModeFlagsApplyOnlyInTheirOwnMode() throws Exception {
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
        String[] flags = {MainActivity.NORMAL_MODE_ENABLE, MainActivity.VIBRATE_MODE_ENABLE, MainActivity.SILENT_MODE_ENABLE};
        AudioManager audio = app().getSystemService(AudioManager.class);
        // For each mode, every flag except that mode's own is turned on first, and nothing
        // flashes; then only that mode's flag is on, and both paths flash. In vibrate mode, for
        // example, normal and silent being on does not help, while vibrate alone is enough.
        for (int i = 0; i < modes.length; i++) {
            audio.setRingerMode(modes[i]);
            for (int j = 0; j < flags.length; j++) {
                set(flags[j], i != j);
            }
            assertFlashes(false, flags[i] + " off in its mode");
            for (int j = 0; j < flags.length; j++) {
                set(flags[j], i == j);
            }
            assertFlashes(true, "only " + flags[i] + " on in its mode");
        }
    }

    private static String minutesFromNow(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        // Gives hour and minute in 24-hour HH:mm after adding the offset. Calendar carries over
        // midnight, so at 23:58 an offset of 5 gives "00:03".
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private static void window(int fromMinutes, int toMinutes) {
        prefs().edit().putString(MainActivity.DND_ON, minutesFromNow(fromMinutes))
                .putString(MainActivity.DND_OFF, minutesFromNow(toMinutes)).commit();
    }

    /** DND_ON starts the window and DND_OFF ends it; a start later than the end wraps midnight. */
    @Test
    public void doNotDisturbWindowBlocksFlashesInsideIt() throws Exception {
        set(MainActivity.DND_ENABLE, true);
        // With now at 12:00, the windows below are: 11:55-12:05, which is inside; 12:05-12:10, not
        // yet started; 11:55-11:50, which wraps midnight and now is past its start; 12:10-12:05,
        // which wraps and now is before its end; and 12:10-11:50, which wraps but leaves now
        // between its end and start, so outside.
        window(-5, 5);
        assertFlashes(false, "inside a same-day window");
        window(5, 10);
        assertFlashes(true, "before a same-day window");
        window(-5, -10);
        assertFlashes(false, "after the start of a window that wraps midnight");
        window(10, 5);
        assertFlashes(false, "before the end of a window that wraps midnight");
        window(10, -10);
        assertFlashes(true, "outside a window that wraps midnight");
        set(MainActivity.DND_ENABLE, false);
        // The same window that blocked before lets flashes through once the DND switch is off.
        window(-5, 5);
        assertFlashes(true, "inside the window with DND off");
    }

    @Test
    public void batteryMustBeAboveThreshold() throws Exception {
        prefs().edit().putInt(MainActivity.BATERRY_THRES, 30).commit();
        // A level equal to the threshold still blocks, so the level must be strictly above it.
        battery(30);
        assertFlashes(false, "battery at the threshold");
        battery(31);
        assertFlashes(true, "battery above the threshold");
    }

    @Test
    public void needsCameraPermissionAndFlashUnit() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        assertFlashes(false, "no camera permission");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Permission is granted back first, so only the missing flash unit can explain the second
        // refusal.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertFlashes(false, "no flash unit");
    }

    /** Counts the flashes of a notification, as the torch shows them. */
    public static class CountingNotificationService extends CustomNotificationService {
        /**
         * Incremented on each on-phase, so it counts blinks rather than notifications.
         */
        int flashes;

        @Override
        public void turnOnFlashLightApiOver23() {
            flashes++;
            super.turnOnFlashLightApiOver23();
        }
    }

    @Test
    public void notificationsBlinkTheStoredTimesForChosenAppsOnly() throws Exception {
        // Three blinks of 50 ms on and 50 ms off take about 300 ms, well inside the 1 s wait
        // below.
        prefs().edit().putInt(MainActivity.ON_LENGTH, 50).putInt(MainActivity.OFF_LENGTH, 50)
                .putInt(MainActivity.BLINKING_TIME, 3).commit();
        CountingNotificationService service = Robolectric.buildService(CountingNotificationService.class).create().get();
        // A package that is not in the saved list gives no flash within 200 ms.
        service.onNotificationPosted(posted("com.example.other"));
        Thread.sleep(200);
        assertEquals(0, service.flashes);
        service.onNotificationPosted(posted(CHOSEN));
        // One that comes while the first still blinks adds no flashes of its own.
        service.onNotificationPosted(posted(CHOSEN));
        Thread.sleep(1000);
        // The count is three, not six, because the second notification came while the first was
        // blinking; the torch is checked at once and must already be off.
        assertEquals(3, service.flashes);
        assertFalse(torch(true, 0));
    }
}
