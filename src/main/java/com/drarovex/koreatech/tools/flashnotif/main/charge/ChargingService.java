/*
 * Keeps a low-importance foreground notification up while the service runs, and opens
 * ChargingActivity in a new task whenever power is connected. Setup happens once, in onCreate: the
 * notification goes up first, then the power-connected receiver is registered, and onDestroy
 * unregisters it. Commands arrive through onStartCommand as an int extra, and only STOP changes
 * anything, so a START intent just brings the service up if it is not running.
 */
package com.drarovex.koreatech.tools.flashnotif.main.charge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.safedk.android.utils.Logger;
import com.drarovex.koreatech.tools.flashnotif.R;
import com.drarovex.koreatech.tools.flashnotif.main.MainActivity;

public class ChargingService extends Service {

    public final static String CHARGE_SERVICE_COMMAND_EXTRAS = "com.drarovex.koreatech.tools.flashnotif.chargeservice.commands";
    public final static int CHARGE_SERVICE_COMMAND_START = 1;
    public final static int CHARGE_SERVICE_COMMAND_STOP = 0;
    private Context mContext;
    private NotificationManager mNotifyManager;
    private NotificationChannel mChannel;
    private NotificationCompat.Builder status;

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 608;
    }

    /**
     * A flag of 0 drops the foreground state and stops the service; 1, and the -1 returned for a
     * missing extra, fall through with no effect.
     */
    private void commandAction(Intent intent) {
        int commandFlag = parseCommandFlag(intent);
        if (commandFlag == CHARGE_SERVICE_COMMAND_STOP) {
            stopForeground(true);
            stopSelf();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(NotificationManager notifyManager) {
        CharSequence name = "chargingserice";
        String Description = "chargingservicenotif";
        int importance = NotificationManager.IMPORTANCE_LOW;
        // The same string serves as both the channel id and its visible name; the builder later
        // reads the id back from mChannel.
        mChannel = new NotificationChannel(name.toString(), name, importance);
        mChannel.setDescription(Description);
        mChannel.enableLights(false);

        notifyManager.createNotificationChannel(mChannel);
    }
    private final BroadcastReceiver receiver = new BroadcastReceiver(){


        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();

            // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, because
            // there is no calling task to join.
            if(action.equals(Intent.ACTION_POWER_CONNECTED)) {
                Intent intentCharge = new Intent(mContext, ChargingActivity.class);
                intentCharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity(mContext, intentCharge);
            }
        }


        // Logs the call through the imported Logger and then starts the activity; a null intent
        // returns without starting anything.
        public static void safedk_Context_startActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    };
    private void registerChargingBroadcast(){

        IntentFilter iF = new IntentFilter();
        iF.addAction(Intent.ACTION_POWER_CONNECTED);

        registerReceiver(receiver, iF);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        refreshForegroundNotification();
        registerChargingBroadcast();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // receiver is a final field set when the service is constructed and registered in
        // onCreate, so this removes what onCreate added.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            commandAction(intent);
        }
        // START_STICKY lets the system recreate the service after it is killed, and that restart
        // may pass a null intent, which the check above skips.
        return START_STICKY;
    }

    /**
     * Returns -1 for a null intent or for one without the extra; otherwise it returns the stored
     * flag, e.g. 0 for an intent built with CHARGE_SERVICE_COMMAND_STOP.
     */
    public int parseCommandFlag(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra(CHARGE_SERVICE_COMMAND_EXTRAS, -1);
    }

    public void refreshForegroundNotification() {
        try {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity in a fresh task and clears the app's
            // older task; FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and
            // refreshes its extras.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                createChannel(mNotifyManager);
            }

            // The channel must exist before the builder names it, so createChannel runs first on
            // Android O and later; older versions use the builder with no channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                status = new NotificationCompat.Builder(this, mChannel.getId());
            } else {
                status = new NotificationCompat.Builder(this);
            }

            status.setSmallIcon(R.drawable.ic_charging)
                    .setContentTitle(getResources().getString(R.string.app_charging_screen))
                    .setContentText(getResources().getString(R.string.app_charging_text_notif))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            startForeground(NOTIFICATION_ID.FOREGROUND_SERVICE,
                    status.build());
        }catch (Exception e){
            stopForeground(true);
            stopSelf();
        }
    }

}
