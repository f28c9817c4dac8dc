/*
 * On boot, restarts the charging service when the saved setting allows it, and cycles the
 * notification listener component when the system does not list this package among enabled
 * listeners. The setting is read from a private preferences file and counts as on when it was
 * never written. The start intent is built by ChargingCommandFactory and handed to
 * ChargingCommandSender.
 */
package com.drarovex.koreatech.tools.flashnotif.main.charge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

import com.drarovex.koreatech.tools.flashnotif.main.services.CustomNotificationService;

import java.util.Set;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Matches by package name only, so any enabled listener component of this package counts as
     * enabled.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        // Check if the app have access to notification
        Set<String> enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(context);
        String myPackageName = context.getPackageName();
        return enabledListeners.contains(myPackageName);
    }

    /**
     * Switches the CustomNotificationService component off and then on again; DONT_KILL_APP keeps
     * the app's process alive across both changes.
     */
    private void toggleNotificationListenerService(Context context) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, CustomNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, CustomNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE);
        boolean isChargingEnable = prefs.getBoolean("com.drarovex.koreatech.tools.flashnotif.charge.enable", true);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if(isChargingEnable){
                ChargingCommandFactory commandFactory = new ChargingCommandFactory(context);
                ChargingCommandSender commandSender = new ChargingCommandSender(context);
                commandSender.send(commandFactory.createCommand(ChargingService.CHARGE_SERVICE_COMMAND_START));
            }
            // Any exception from the check or the toggle is dropped, so the boot broadcast still
            // finishes normally.
            try {
                if(!isNotificationListenerServiceEnabled(context)){
                    toggleNotificationListenerService(context);
                }
            } catch (Exception e){
                // do nothing
            }
        }
    }
}
