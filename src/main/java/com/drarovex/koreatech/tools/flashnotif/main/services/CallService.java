/*
 * Foreground service that blinks the camera flash while it runs; the call listener starts it on
 * ringing and stops it on off-hook or idle. Each start command rereads the switches in the
 * default-values preferences. It then checks flash hardware, camera permission, the current ringer
 * mode, the quiet-hours window and the battery level, and only when all of these pass does it
 * start a background blink thread. That thread loops on the volatile isBlinking flag, which
 * onDestroy clears, so stopping the service ends blinking after the current on/off cycle.
 */
package com.drarovex.koreatech.tools.flashnotif.main.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.drarovex.koreatech.tools.flashnotif.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallService extends Service {

    /**
     * Inclusive bounds, 0 to 2, of the command values FilterCommandFactory accepts.
     */
    public static final int VALID_COMMAND_START = 0;
    public static final int VALID_COMMAND_END = 2;
    /**
     * Intent extra key under which FilterCommandFactory stores the command and FilterCommandParser
     * reads it.
     */
    public static final String BUNDLE_KEY_COMMAND = "ulsan.koreatech.flashnotif.key.COMMAND";
    private Thread blinkThread;
    Camera camera;
    /**
     * Written on the main thread and read by blinkThread, hence volatile; it is true from blink()
     * until onDestroy.
     */
    private volatile boolean isBlinking = false;
    private NotificationManager mNotifyManager;
    private NotificationChannel mChannel;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Posts the foreground notification as early as possible, since a service started with
        // startForegroundService must call startForeground soon after.
        startServiceOreoCondition();

    }

    @Override
    public void onDestroy() {
        isBlinking = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated here so that every start, including a sticky restart, runs in the foreground on
        // API 26 and later. The intent and its extras are not read, so a null intent takes the
        // same path.
        startServiceOreoCondition();
        // Both switches default to on when unset.
        boolean isFlashCallOn = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getBoolean("com.drarovex.koreatech.tools.flashnotif.led.turn.on", true);
        boolean isFlashAllOn = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getBoolean("com.drarovex.koreatech.tools.flashnotif.all.turn.on", true);
        boolean isFlashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        boolean isCameraPermitted = hasFlashPermission(cameraPermissions);
        // Example: with the phone in vibrate mode and the vibrate.mode preference false, the
        // second ringer test fails and nothing blinks. Since the ringer has one mode at a time,
        // only the preference for the current mode matters in the three nested tests.
        if(isFlashCallOn && isFlashAllOn && isCameraPermitted && isFlashAvailable){
            //Check ringer mode, do-not-disturb time and battery level before blinking
            if(getPhoneMode()!=AudioManager.RINGER_MODE_NORMAL ||
                    getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                            .getBoolean("com.drarovex.koreatech.tools.flashnotif.normal.mode", true)){
                if(getPhoneMode()!=AudioManager.RINGER_MODE_VIBRATE ||
                        getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                .getBoolean("com.drarovex.koreatech.tools.flashnotif.vibrate.mode", true)){
                    if(getPhoneMode()!=AudioManager.RINGER_MODE_SILENT ||
                            getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                    .getBoolean("com.drarovex.koreatech.tools.flashnotif.silent.mode", true)){
                        // Blinking is skipped inside the quiet-hours window and when the battery
                        // is at or below the threshold.
                        if(!checkDNDMode()){
                            if(checkBatteryThresHold()){

                                try {
                                    blink();
                                } catch (Exception e){

                                }
                            }
                        }

                    }
                }
            }


        }



        // Asks the system to recreate the service if it is killed; onStartCommand then runs again
        // with a null intent.
        return START_STICKY;
    }
    /**
     * Registers the low-importance channel used by the foreground notification and returns its id.
     * Calling it on every start does not add a second channel, because creating a channel whose id
     * already exists only updates it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String createChannel(NotificationManager notificationManager){
        String channelName="Magic_Flash";
        String channelDescription = "my_flash_background_service";
        mChannel = new NotificationChannel("my_flash_service", channelName, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(channelDescription);
        mChannel.enableLights(true);
        mChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
        notificationManager.createNotificationChannel(mChannel);
        return "my_flash_service";

    }
    private void startServiceOreoCondition(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channel = createChannel(mNotifyManager);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notify_099");
            mBuilder.setSmallIcon(R.drawable.ic_assis_call_btn);
            mBuilder.setContentTitle("Magic Flash");
            mBuilder.setContentText("Magic Flash");
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // Replaces the id given to the builder's constructor with the id that createChannel
            // registered.
            mBuilder.setChannelId(channel);
            // The same id, 101, is used on each call, so repeated starts update one notification
            // rather than adding more.
            startForeground(101, mBuilder.build());
        }
    }
    /**
     * Reads the charge percentage from the sticky battery broadcast; a null receiver fetches it
     * without registering anything. Example: level 50 on scale 100 gives 0.5 × 100 = 50. With no
     * broadcast the result is -1 / 1 × 100 = -100, which fails any threshold of zero or more.
     */
    public int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = 1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        }
        return (int) (((float) level / scale) * 100.0f);
    }
    String [] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Returns false as soon as one permission is not granted or the check throws; a null or empty
     * list passes.
     */
    public boolean hasFlashPermission(@Nullable String... requiredPermissions) {
        if (requiredPermissions != null) {

            try {
                for (String perm : requiredPermissions) {

                    if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {

                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }
    private int getPhoneMode() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode();

    }

    /**
     * Returns true, meaning suppress blinking, only when the dnd.mode switch is on and the current
     * minute lies inside the quiet window. The window starts at the time stored under dnd.mode.on
     * (offTime) and ends at the time stored under dnd.mode.off (onTime).
     */
    private boolean checkDNDMode(){
        boolean dndMode = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getBoolean("com.drarovex.koreatech.tools.flashnotif.dnd.mode", false);
        String offTime = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getString("com.drarovex.koreatech.tools.flashnotif.dnd.mode.on", "23:00");
        String onTime = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getString("com.drarovex.koreatech.tools.flashnotif.dnd.mode.off", "07:00");


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date dateOff = sdf.parse(offTime);
            Date dateOn = sdf.parse(onTime);
            // All three times are parsed from HH:mm onto the same base day, so only the time of
            // day is compared.
            Date now = sdf.parse(sdf.format(Calendar.getInstance().getTime()));

            // A window within one day, e.g. 13:00 to 15:00, needs now strictly between the two
            // ends, so 13:00 itself is outside.
            if (dateOff.before(dateOn)) {

                if(dateOff.before(now) && now.before(dateOn))
                    return dndMode;
                else
                    return false;
            } else {
                // A window crossing midnight: with the defaults 23:00 to 07:00, 23:30 matches the
                // first test, 03:00 the second, and 12:00 neither. Exactly 23:00 also falls
                // through to false. Equal ends, such as 10:00 to 10:00, put every minute except
                // 10:00 in the window.
                if(now.after(dateOff))
                    return dndMode;
                else if(now.before(dateOff) && now.before(dateOn))
                    return dndMode;
                else
                    return false;
            }
        } catch (ParseException e) {
            // An unparsable stored time disables the quiet window rather than blocking blinks.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when the level is strictly above the threshold, default 5, so at exactly 5 percent
     * the flash stays off.
     */
    private boolean checkBatteryThresHold(){
        int threshold = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getInt("com.drarovex.koreatech.tools.flashnotif.battery.threshold", 5);

        int batteryLevel = getBatteryLevel();
        if(batteryLevel > threshold)
            return true;
        else
            return false;
    }

    /**
     * Sleep lengths are re-read every half-cycle, so setting changes apply mid-call. Any
     * exception, such as a negative length, ends the thread. Before API 23 the camera is opened
     * and released for every flash. A repeated start command leaves a running thread alone.
     */
    private void blink(){
        if (blinkThread != null && blinkThread.isAlive())
            return;
        // Set before the thread starts, so its first loop test sees true.
        isBlinking = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            blinkThread = new Thread(){
                public void run() {
                    try {
                        // Checked only at the top of each cycle, so after a stop the torch is
                        // switched off and the off-length sleep finishes before the thread exits.
                        while(isBlinking) {
                            turnOnFlashLightApiOver23();
                            Thread.sleep(getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                    .getInt("com.drarovex.koreatech.tools.flashnotif.on.length", 300));
                            turnOffFlashLightApiOver23();
                            Thread.sleep(getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                    .getInt("com.drarovex.koreatech.tools.flashnotif.off.length", 300));
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }
            };
        } else {
            blinkThread = new Thread(){
                public void run() {
                    try {
                        while(isBlinking) {
                            turnOnFlashLightApiBefore23();

                            Thread.sleep(getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                    .getInt("com.drarovex.koreatech.tools.flashnotif.on.length", 300));
                            turnOffFlashLightApiBefore23();
                            Thread.sleep(getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                    .getInt("com.drarovex.koreatech.tools.flashnotif.off.length", 300));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        blinkThread.start();

    }

    /**
     * Turns on the torch of the first listed camera id. The inner API check repeats the guard in
     * blink, and an empty camera list throws an index exception that the general catch prints.
     */
    public void turnOnFlashLightApiOver23() {
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        try {

            String cameraId = manager.getCameraIdList()[0];

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                manager.setTorchMode(cameraId, true);
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOffFlashLightApiOver23() {
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        try {

            String cameraId = manager.getCameraIdList()[0];

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                manager.setTorchMode(cameraId, false);

            }

        } catch (CameraAccessException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the default camera into the shared camera field and lights it through torch flash mode
     * and a preview; turnOffFlashLightApiBefore23 then stops and releases it.
     */
    public void turnOnFlashLightApiBefore23() {
        try {

            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public void turnOffFlashLightApiBefore23() {
        try {

            camera.stopPreview();
            camera.release();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
