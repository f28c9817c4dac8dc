/*
 * Notification listener that flashes the camera a set number of times when an app on the user's
 * list posts a notification. Each posting reloads the app list, stored as JSON in its own
 * preferences file. It then runs the same gates as the call flash: the master and app-notification
 * switches, flash hardware, camera permission, ringer mode, quiet hours and battery level, and
 * finally whether the posting package is listed. Passing all of them starts one counted blink
 * thread. Removals do nothing, and the start command only asks to be restarted.
 */
package com.drarovex.koreatech.tools.flashnotif.main.services;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomNotificationService extends NotificationListenerService {

    /**
     * Package names allowed to trigger a flash; the list is empty until a stored list is loaded
     * and is kept unchanged when none is stored.
     */
    ArrayList<String> appList = new ArrayList<>();

    private Thread blinkThread;
    Camera camera;
    /**
     * Set when a blink starts; only the pre-API-23 loop reads it.
     */
    private volatile boolean isBlinking = false;
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        //When notification comes, the service starts and check condition of flash and blink light
        readAppListFromGson();
        String pack = sbn.getPackageName();
        // App-notification flashing defaults to off, unlike the master switch.
        boolean isAppNotifOn = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getBoolean("com.drarovex.koreatech.tools.flashnotif.app.notif.on", false);
        boolean isFlashAllOn = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getBoolean("com.drarovex.koreatech.tools.flashnotif.all.turn.on", true);
        boolean isFlashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        boolean isCameraPermitted = hasFlashPermission(cameraPermissions);
        // Example: in silent mode with silent.mode false, the third ringer test fails; otherwise
        // only the preference for the current mode decides.
        if(isAppNotifOn && isFlashAllOn && isCameraPermitted && isFlashAvailable){
            //Check ringer mode, do-not-disturb time, battery level and app selection before blinking
            if(getPhoneMode()!=AudioManager.RINGER_MODE_NORMAL ||
                    getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                            .getBoolean("com.drarovex.koreatech.tools.flashnotif.normal.mode", true)){
                if(getPhoneMode()!=AudioManager.RINGER_MODE_VIBRATE ||
                        getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                .getBoolean("com.drarovex.koreatech.tools.flashnotif.vibrate.mode", true)){
                    if(getPhoneMode()!=AudioManager.RINGER_MODE_SILENT ||
                            getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                                    .getBoolean("com.drarovex.koreatech.tools.flashnotif.silent.mode", true)){
                        if(!checkDNDMode()){
                            if(checkBatteryThresHold()){
                                // The package name must appear in the loaded list; with no stored
                                // list the list is empty and no app passes.
                                if(isAppEnabled(pack)){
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


        }


    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
    /**
     * True means suppress blinking; the default window of 23:00 to 07:00 crosses midnight, and
     * both ends are exclusive. Example with 08:00 to 18:00: 12:00 is inside, while 18:00 and 19:00
     * are outside.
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
            // Formatting then parsing the current time drops the date, matching the base day of
            // the stored times.
            Date now = sdf.parse(sdf.format(Calendar.getInstance().getTime()));

            if (dateOff.before(dateOn)) {

                if(dateOff.before(now) && now.before(dateOn))
                    return dndMode;
                else
                    return false;
            } else {
                if(now.after(dateOff))
                    return dndMode;
                else if(now.before(dateOff) && now.before(dateOn))
                    return dndMode;
                else
                    return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Asks to be recreated if killed; no work is done per start command.
        return START_STICKY;
    }
    String [] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Fails on the first permission not granted or on any check error; a null or empty list
     * passes.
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
    @SuppressLint("ServiceCast")
    private int getPhoneMode() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode();

    }
    /**
     * Passes only strictly above the threshold, default 5 percent; a missing battery broadcast
     * gives -100 and fails.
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
     * Example: level 150 on scale 200 gives 0.75 × 100 = 75.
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

    /**
     * Exact, case-sensitive match through List.contains against the loaded names.
     */
    private boolean isAppEnabled(String packageName){
        if(appList.contains(packageName)){
            return true;
        } else
            return false;
    }
    /**
     * Gson parses into a raw ArrayList, so a stored JSON array of strings yields String elements
     * that contains() can match; an absent key leaves the previous list in place.
     */
    private void readAppListFromGson(){
        Gson gson = new Gson();
        String gsonAppList = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.applist.pref", Context.MODE_PRIVATE)
                .getString("com.drarovex.koreatech.tools.flashnotif.applist.db", null);
        if(gsonAppList!=null){
            appList = gson.fromJson(gsonAppList, ArrayList.class);
        }
    }
    /**
     * Runs timeBlink cycles: the defaults give 5 × (300 + 300) ms = 3 s. Zero or a negative count
     * blinks nothing. A notification that comes while a thread still blinks starts no other.
     */
    private void blink(){
        if (blinkThread != null && blinkThread.isAlive())
            return;
        isBlinking = true;
        // Read once per blink, so a changed count applies from the next notification; the lengths
        // inside are read every half-cycle.
        int timeBlink = getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE)
                .getInt("com.drarovex.koreatech.tools.flashnotif.blinking.time", 5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            blinkThread = new Thread(){
                public void run() {
                    try {
                        // Runs by count alone on API 23 and later; example: timeBlink 3 with 200
                        // ms on and 400 ms off lasts 3 × 600 = 1800 ms.
                        for(int i = 1; i<=timeBlink; i++) {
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
                        // Stops at the count or as soon as isBlinking is false, whichever comes
                        // first.
                        for(int i = 1; isBlinking && i<=timeBlink; i++) {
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
     * Lights the torch of the first listed camera id; an empty id list throws an index exception
     * caught below.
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

    /**
     * Turns that torch off; access errors are dropped without printing.
     */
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
     * Opens the default camera into the camera field, which the matching off call stops and
     * releases, so each flash pairs one open with one release.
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

    /**
     * Requires a prior successful on call; otherwise the failure is caught and printed.
     */
    public void turnOffFlashLightApiBefore23() {
        try {

            camera.stopPreview();
            camera.release();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
