/*
 * Checks ChargingService and its neighbours in Robolectric. Commands built by
 * ChargingCommandFactory put the service in the foreground and later stop it. A power connection
 * opens ChargingActivity, which shows the sticky battery level and follows later changes. The boot
 * broadcast starts charging only while the setting is on, and leaves CustomNotificationService
 * enabled. Each command goes to a new service instance built by command().
 */
package com.drarovex.koreatech.tools.flashnotif.main.charge;

import static com.drarovex.koreatech.tools.flashnotif.main.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.drarovex.koreatech.tools.flashnotif.R;
import com.drarovex.koreatech.tools.flashnotif.main.MainActivity;
import com.drarovex.koreatech.tools.flashnotif.main.services.CustomNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

    /**
     * Builds a new service with the intent and runs onCreate, then onStartCommand with flags 0 and
     * start id 1. Each call makes a separate instance.
     */
    private static ServiceController<ChargingService> command(Intent intent) {
        return Robolectric.buildService(ChargingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void chargingServiceRunsInTheForegroundUntilStop() {
        ChargingCommandFactory factory = new ChargingCommandFactory(app());
        ChargingService service = command(factory.createCommand(ChargingService.CHARGE_SERVICE_COMMAND_START)).get();
        // START promotes the service to the foreground under the FOREGROUND_SERVICE notification
        // id.
        assertEquals(ChargingService.NOTIFICATION_ID.FOREGROUND_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // An intent with no command extra does not make the service stop itself.
        service = command(new Intent(app(), ChargingService.class)).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        // STOP makes the service stop itself and leave the foreground state.
        service = command(factory.createCommand(ChargingService.CHARGE_SERVICE_COMMAND_STOP)).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void powerConnectedOpensTheChargingScreenWithTheLevel() {
        // Sends a sticky battery-changed broadcast at 42 of 100, which the charging screen reads
        // back when it registers in onResume.
        battery(42);
        command(new ChargingCommandFactory(app()).createCommand(ChargingService.CHARGE_SERVICE_COMMAND_START));
        // Sent after START, so the service is running when power connects. settle then delivers
        // the broadcast on the main looper.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        settle();
        Intent screen = nextActivity();
        assertEquals(ChargingActivity.class.getName(), screen.getComponent().getClassName());
        ChargingActivity activity = Robolectric.buildActivity(ChargingActivity.class, screen).setup().get();
        TextView level = activity.findViewById(R.id.tvBatteryLevel);
        assertEquals("Battery: 42%", level.getText().toString());
        // A new sticky broadcast at 43 reaches the receiver the resumed activity registered, and
        // the label changes to match.
        battery(43);
        settle();
        assertEquals("Battery: 43%", level.getText().toString());
    }

    @Test
    public void bootRestartsChargingWhenEnabledAndRebindsTheListener() {
        // An unrelated action starts nothing, which shows the receiver reacts only to
        // BOOT_COMPLETED.
        app().sendBroadcast(new Intent("com.example.NOT_BOOT"));
        settle();
        assertNull(nextService());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        Intent start = nextService();
        assertEquals(ChargingService.class.getName(), start.getComponent().getClassName());
        assertEquals(ChargingService.CHARGE_SERVICE_COMMAND_START, start.getIntExtra(ChargingService.CHARGE_SERVICE_COMMAND_EXTRAS, -1));
        // After boot, the notification listener component is set to explicitly enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), CustomNotificationService.class)));

        // The earlier boot ran with no stored value, so a missing setting counts as on. With false
        // stored, boot starts no service.
        prefs().edit().putBoolean(MainActivity.CHARGE_ENABLE, false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertNull(nextService());
    }
}
