/*
 * Drives MainActivity's controls under Robolectric and checks, for each one, what it writes to the
 * preferences from TestDevice and what the screen then shows. The controls covered are setting
 * rows and switches, sliders, the torch test, do-not-disturb times, the battery threshold,
 * charging commands, listener access, drawer links and the back and rating flow. Helpers build a
 * fresh activity into main, find views by id and push seek bar changes straight to the registered
 * listener. Tests that need other defaults write preferences before launching.
 */
package com.drarovex.koreatech.tools.flashnotif.main;

import static com.drarovex.koreatech.tools.flashnotif.main.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.drarovex.koreatech.tools.flashnotif.R;
import com.drarovex.koreatech.tools.flashnotif.main.charge.ChargingService;
import com.drarovex.koreatech.tools.flashnotif.main.notif.NotifChoosenActivity;
import com.drarovex.koreatech.tools.flashnotif.main.services.CustomNotificationService;
import com.google.android.material.navigation.NavigationView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    /**
     * Each call builds a new activity through create, start and resume and replaces main, so later
     * view lookups go to the newest instance.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        return screen;
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A missing key reads as false here, so a true result proves the value was written.
     */
    private boolean pref(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * The listener is called by hand with fromUser set to true, so code that reacts only to user
     * changes runs as it would for a drag.
     */
    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * The notice dialog appears on the first launch. After OK closes it, a second launch opens no
     * new dialog, so the latest dialog is still the same object.
     */
    @Test
    public void noticeShowsOnFirstLaunchOnly() {
        launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.notice_ok).performClick();
        assertFalse(notice.isShowing());
        launch();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    /**
     * The master setting starts on. The first click stores false, shows Start over the btn_on
     * background and makes viewOnOffAll visible. The second click stores true, shows Stop and
     * hides viewOnOffAll again.
     */
    @Test
    public void masterButtonTurnsEverythingOffAndOn() {
        launch();
        Button button = view(R.id.btnEnableAll);
        button.performClick();
        // Reading with a default of true proves that false was actually stored, not merely absent.
        assertFalse(prefs().getBoolean(MainActivity.IS_ALL_TURN_ON, true));
        assertEquals("Start", button.getText().toString());
        assertEquals(R.drawable.btn_on, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.viewOnOffAll).getVisibility());
        button.performClick();
        assertTrue(pref(MainActivity.IS_ALL_TURN_ON));
        assertEquals("Stop", button.getText().toString());
        assertEquals(View.GONE, view(R.id.viewOnOffAll).getVisibility());
    }

    /** Each row flips its setting and its switch; a touch on the switch flips it back. */
    @Test
    public void rowsAndSwitchesStoreTheirSettings() {
        launch();
        // Each pair is a clickable row and its switch, matched by index with the preference key in
        // keys below. Every one of these settings starts enabled.
        int[][] rows = {{R.id.rlCallOnOff, R.id.swIncomingCall}, {R.id.btnNormalMode, R.id.swNormalMode},
                {R.id.btnVibrateMode, R.id.swVibrateMode}, {R.id.btnSilentMode, R.id.swSilentMode},
                {R.id.rlCallAssistant, R.id.swCallAssist}};
        String[] keys = {MainActivity.IS_CALL_FLASH_TURN_ON, MainActivity.NORMAL_MODE_ENABLE,
                MainActivity.VIBRATE_MODE_ENABLE, MainActivity.SILENT_MODE_ENABLE, MainActivity.IS_ASSISTANT_ON};
        for (int i = 0; i < rows.length; i++) {
            SwitchButton sw = view(rows[i][1]);
            view(rows[i][0]).performClick();
            // A row click toggles the switch, which reports through its listener only when its
            // animation ends, so the main looper is idled before the preference is read.
            settle();
            assertFalse(keys[i], prefs().getBoolean(keys[i], true));
            assertFalse(keys[i], sw.isChecked());
            // A touch on the switch itself turns the setting back on, proving both the row and the
            // switch write the same key.
            touch(sw);
            assertTrue(keys[i], pref(keys[i]));
            assertTrue(keys[i], sw.isChecked());
        }
    }

    @Test
    public void slidersStoreMillisecondsAndCounts() {
        // The pairs checked are a stored 320 ms shown as step 5, step 9 stored as 500 ms, off step
        // 0 stored as 50 ms, and count step 0 stored as one blink. Each label shows the stored
        // value with its unit.
        prefs().edit().putInt(MainActivity.ON_LENGTH, 320).commit();
        launch();
        assertEquals(5, ((SeekBar) view(R.id.sbOnLength)).getProgress());
        slide(view(R.id.sbOnLength), 9);
        slide(view(R.id.sbOffLength), 0);
        slide(view(R.id.sbTime), 0);
        assertEquals(500, prefs().getInt(MainActivity.ON_LENGTH, 0));
        assertEquals(50, prefs().getInt(MainActivity.OFF_LENGTH, 0));
        assertEquals(1, prefs().getInt(MainActivity.BLINKING_TIME, 0));
        assertEquals("500 ms", text(R.id.tvOnLength));
        assertEquals("50 ms", text(R.id.tvOffLength));
        assertEquals("1 time(s)", text(R.id.tvTime));
    }

    @Test
    public void flashTestBlinksTheTorchUntilStopped() throws Exception {
        // Gives the device a torch on camera 0 that starts off, so torch() can poll its mode.
        withTorch();
        prefs().edit().putInt(MainActivity.ON_LENGTH, 100).putInt(MainActivity.OFF_LENGTH, 100).commit();
        ActivityController<MainActivity> screen = launch();
        // Baseline count of live anonymous threads declared inside MainActivity, taken before any
        // test blink starts, so leftovers from earlier tests do not count.
        long threads = blinkThreads(MainActivity.class);
        view(R.id.tvTestOn).performClick();
        assertTrue(torch(true, 3000));
        // A quick Stop and Start leaves a single thread blinking.
        view(R.id.tvTestOff).performClick();
        view(R.id.tvTestOn).performClick();
        // 300 ms spans a full blink cycle of 100 ms on plus 100 ms off before the threads are
        // counted.
        Thread.sleep(300);
        assertEquals(threads + 1, blinkThreads(MainActivity.class));
        view(R.id.tvTestOff).performClick();
        Thread.sleep(300);
        // false here means the torch stayed off for 400 ms, which is two full cycles without a
        // blink.
        assertFalse(torch(true, 400));
        // Leaving the screen ends a running test as well.
        view(R.id.tvTestOn).performClick();
        assertTrue(torch(true, 3000));
        // Pausing, stopping and destroying the activity is what the user leaving the screen looks
        // like.
        screen.pause().stop().destroy();
        Thread.sleep(300);
        assertFalse(torch(true, 400));
    }

    @Test
    public void flashTestNeedsPermissionAndFlashUnit() throws Exception {
        withTorch();
        // First the camera is denied, and a click lights nothing within 200 ms. Then the camera is
        // granted but the flash feature is removed, and the click shows the no-hardware toast
        // instead.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        launch();
        view(R.id.tvTestOn).performClick();
        assertFalse(torch(true, 200));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        view(R.id.tvTestOn).performClick();
        assertEquals("No Hardware Flash", ShadowToast.getTextOfLatestToast());
        assertFalse(torch(true, 200));
    }

    /** Issue 4: the row and the switch both show the time rows exactly while DND is enabled. */
    @Test
    public void dndRowAndSwitchShowTimeRowsWhileEnabled() {
        // The time rows start hidden. A row click turns DND on and shows both rows. A second click
        // turns it off and hides them. A touch on the switch turns it on again and shows them.
        launch();
        SwitchButton sw = view(R.id.swDND);
        assertEquals(View.GONE, view(R.id.rl_DND_start).getVisibility());
        view(R.id.rlDNDSetting).performClick();
        settle();
        assertTrue(pref(MainActivity.DND_ENABLE));
        assertTrue(sw.isChecked());
        assertEquals(View.VISIBLE, view(R.id.rl_DND_start).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_DND_stop).getVisibility());
        view(R.id.rlDNDSetting).performClick();
        assertFalse(pref(MainActivity.DND_ENABLE));
        assertEquals(View.GONE, view(R.id.rl_DND_start).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_DND_stop).getVisibility());
        touch(sw);
        assertTrue(pref(MainActivity.DND_ENABLE));
        assertEquals(View.VISIBLE, view(R.id.rl_DND_stop).getVisibility());
    }

    @Test
    public void dndTimesAreStoredZeroPadded() {
        launch();
        int[][] rows = {{R.id.rl_DND_start, R.id.tv_DND_start_time}, {R.id.rl_DND_stop, R.id.tv_DND_stop_time}};
        String[] keys = {MainActivity.DND_ON, MainActivity.DND_OFF};
        for (int i = 0; i < 2; i++) {
            view(rows[i][0]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(7, 5 + i);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("07:0" + (5 + i), prefs().getString(keys[i], null));
            assertEquals("07:0" + (5 + i), text(rows[i][1]));
        }
    }

    @Test
    public void batteryDialogStoresOnOkOnly() {
        launch();
        // The dialog opens twice, closing first with cancel and then with OK, each time after
        // sliding to 20. The live label reads 20% and the dialog closes either way.
        for (int button : new int[]{R.id.battery_setting_bt_cancel, R.id.battery_ok}) {
            view(R.id.rlBattery).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            slide(dialog.findViewById(R.id.btr_seekbar), 20);
            assertEquals("20%", ((TextView) dialog.findViewById(R.id.btr_tv_num)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // After OK, both the stored threshold and the main screen's label hold 20.
        assertEquals(20, prefs().getInt(MainActivity.BATERRY_THRES, 0));
        assertEquals("20%", text(R.id.tvBatteryPercent));
    }

    /**
     * Takes the next started service intent, checks that it targets ChargingService, and returns
     * its command extra, or -1 if it has none.
     */
    private int nextChargingCommand() {
        Intent command = nextService();
        assertEquals(ChargingService.class.getName(), command.getComponent().getClassName());
        return command.getIntExtra(ChargingService.CHARGE_SERVICE_COMMAND_EXTRAS, -1);
    }

    @Test
    public void smartChargeSendsStartAndStopToChargingService() {
        // Charging is on by default, so launching already sends START. A touch on the switch
        // stores false and sends STOP. A click on the row turns it back on and sends START again.
        launch();
        assertEquals(ChargingService.CHARGE_SERVICE_COMMAND_START, nextChargingCommand());
        touch(view(R.id.swCharge));
        assertFalse(prefs().getBoolean(MainActivity.CHARGE_ENABLE, true));
        assertEquals(ChargingService.CHARGE_SERVICE_COMMAND_STOP, nextChargingCommand());
        view(R.id.rlCharging).performClick();
        settle();
        assertTrue(pref(MainActivity.CHARGE_ENABLE));
        assertTrue(((SwitchButton) view(R.id.swCharge)).isChecked());
        assertEquals(ChargingService.CHARGE_SERVICE_COMMAND_START, nextChargingCommand());
    }

    @Test
    public void appNotificationRowAsksForListenerAccessFirst() {
        // Without listener access, the row opens the listener settings for a result and leaves
        // both the switch and the setting off. Coming back with RESULT_CANCELED shows the
        // missing-permission toast.
        launch();
        view(R.id.layout_AppNotif).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertEquals(SplashActivity.REQ_PERMISSION_NOTIF, settings.requestCode);
        assertFalse(((SwitchButton) view(R.id.swAppNotif)).isChecked());
        assertFalse(pref(MainActivity.IS_APP_NOTIF_ON));
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.missing_permission), ShadowToast.getTextOfLatestToast());

        // The secure setting lists enabled listeners as flattened package/class component names.
        // Writing the app's service there grants access, so the next click turns the setting on
        // and opens NotifChoosenActivity.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/" + CustomNotificationService.class.getName());
        view(R.id.layout_AppNotif).performClick();
        assertTrue(pref(MainActivity.IS_APP_NOTIF_ON));
        assertEquals(NotifChoosenActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsShareRateAndOpenPages() {
        // Each drawer item starts one activity: a send intent whose text ends with the app's store
        // details query, the market details URI, a developer page on the store, and the privacy
        // page.
        launch();
        Menu menu = ((NavigationView) view(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_item_share, 0);
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
        menu.performIdentifierAction(R.id.nav_item_rate, 0);
        assertEquals("market://details?id=" + main.getPackageName(), nextActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_item_more, 0);
        assertTrue(nextActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        menu.performIdentifierAction(R.id.nav_item_privacy, 0);
        assertEquals("https://privacy.example/policy", nextActivity().getDataString());
    }

    /**
     * Depth-first search from root. It returns the first view of the given type whose text equals
     * text, or the first of that type when text is null. A text match casts to TextView, so it is
     * only asked for TextView subtypes.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * With the drawer closed, back opens the RatingDialog, which is then the latest dialog.
     */
    private RatingDialog exitDialog() {
        main.onBackPressed();
        return (RatingDialog) ShadowDialog.getLatestDialog();
    }

    /** Back closes the drawer, else the rating dialog: feedback form, store page or leave. */
    @Test
    public void backClosesDrawerThenRatingDialogLeadsOn() {
        launch();
        DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it instead of showing the dialog.
        main.onBackPressed();
        // The drawer slides shut; no rating dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        drawer.closeDrawer(GravityCompat.START, false);

        // A rating of 2, typed feedback and submit start a chooser. The wrapped mail intent
        // carries the typed text and the feedback address.
        View form = exitDialog().getWindow().getDecorView();
        find(form, RatingBar.class, null).setRating(2);
        EditText feedback = find(form, EditText.class, null);
        feedback.setText("too bright");
        find(form, Button.class, main.getString(R.string.submit_btn)).performClick();
        Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("too bright", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A rating of 5 opens the store page directly and leaves the activity running.
        find(exitDialog().getWindow().getDecorView(), RatingBar.class, null).setRating(5);
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(), nextActivity().getDataString());
        assertFalse(main.isFinishing());

        // The later button dismisses the dialog and finishes the activity, so back then leaves the
        // app.
        find(exitDialog().getWindow().getDecorView(), Button.class, main.getString(R.string.may_be_later)).performClick();
        assertTrue(main.isFinishing());
    }

    /** Without network no ad fills: both native slots stay hidden and a beacon tap shows nothing. */
    @Test
    public void unfilledAdsLeaveTheScreenAsItIs() {
        launch();
        // settle lets queued load callbacks run before the ad slots are checked.
        settle();
        for (int slot : new int[]{R.id.adView1, R.id.adView2, R.id.adViewFb1, R.id.adViewFb2}) {
            assertEquals(View.GONE, view(slot).getVisibility());
        }
        // With nothing loaded, the beacon click starts no activity.
        view(R.id.imBeacon).performClick();
        assertNull(nextActivity());
    }
}
