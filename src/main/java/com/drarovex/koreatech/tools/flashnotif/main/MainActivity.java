/*
 * Main settings screen of a flash-notification app. It keeps switches, seek bars and labels in
 * step with user options stored as keys in one private SharedPreferences file, and it starts or
 * stops a charging service through a command factory and sender. onCreate finds and wires the
 * views through a fixed series of init methods, then picks ad sources at random; failed MAX native
 * and interstitial loads fall back to AdMob ones. A test button runs a background thread that
 * toggles the camera torch with the stored on and off lengths until a shared flag is cleared. Back
 * press shows a ready interstitial and then a rating dialog whose "not now" button runs the
 * default back handling.
 */
package com.drarovex.koreatech.tools.flashnotif.main;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.suke.widget.SwitchButton;
import com.drarovex.koreatech.tools.flashnotif.R;
import com.drarovex.koreatech.tools.flashnotif.main.charge.ChargingCommandFactory;
import com.drarovex.koreatech.tools.flashnotif.main.charge.ChargingCommandSender;
import com.drarovex.koreatech.tools.flashnotif.main.charge.ChargingService;
import com.drarovex.koreatech.tools.flashnotif.main.notif.NotifChoosenActivity;

import java.util.Random;

/**
 * The activity is the click listener for every row, text and button registered in the init
 * methods, and the drawer's item listener, so user actions reach onClick and
 * onNavigationItemSelected and are dispatched by view id or menu item id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Name of the private preferences file that holds every key below. Each read and write reopens
     * it with getSharedPreferences rather than caching an instance, so a value written by one
     * handler is what the next reader sees; any reader of these keys needs this same file name.
     */
    public static final String DEFAULT_PREF = "com.drarovex.koreatech.tools.flashnotif.defaultvalues";
    /**
     * Blink count written by the sbTime seek bar as progress + 1, so the smallest stored value is
     * 1; readers in this class default to 5.
     */
    public static final String BLINKING_TIME = "com.drarovex.koreatech.tools.flashnotif.blinking.time";
    /**
     * On-phase length in milliseconds, written by sbOnLength as progress * 50 + 50 and read by the
     * blink thread at the start of each on-phase, with 300 as the default.
     */
    public static final String ON_LENGTH = "com.drarovex.koreatech.tools.flashnotif.on.length";
    public static final String OFF_LENGTH = "com.drarovex.koreatech.tools.flashnotif.off.length";
    /**
     * Incoming-call flash flag, default true; the row click in onClick and the swIncomingCall
     * switch both write it.
     */
    public static final String IS_CALL_FLASH_TURN_ON = "com.drarovex.koreatech.tools.flashnotif.led.turn.on";
    /**
     * Master flag flipped by btnEnableAll; its default of true shows the Stop label and hides
     * viewOnOffAll.
     */
    public static final String IS_ALL_TURN_ON = "com.drarovex.koreatech.tools.flashnotif.all.turn.on";
    public static final String NORMAL_MODE_ENABLE = "com.drarovex.koreatech.tools.flashnotif.normal.mode";
    public static final String VIBRATE_MODE_ENABLE = "com.drarovex.koreatech.tools.flashnotif.vibrate.mode";
    public static final String SILENT_MODE_ENABLE = "com.drarovex.koreatech.tools.flashnotif.silent.mode";
    /**
     * True until onCreate has run once; the notice dialog shows only while it is still true.
     */
    public static final String IS_FIRST_LAUNCH = "com.drarovex.koreatech.tools.flashnotif.first.launch";
    /**
     * DND flag, default false; it decides whether the start and stop time rows are visible.
     */
    public static final String DND_ENABLE = "com.drarovex.koreatech.tools.flashnotif.dnd.mode";
    /**
     * DND start and stop times stored as "HH:mm" text, default "23:00" and "07:00". setStartTime
     * and setStopTime read the labels back by splitting on the colon, so the stored form has to
     * keep that shape.
     */
    public static final String DND_ON = "com.drarovex.koreatech.tools.flashnotif.dnd.mode.on";
    public static final String DND_OFF = "com.drarovex.koreatech.tools.flashnotif.dnd.mode.off";
    /**
     * Battery percentage, default 5, saved from the battery dialog's OK button; the seek bar
     * progress is stored as the percent with no scaling.
     */
    public static final String BATERRY_THRES = "com.drarovex.koreatech.tools.flashnotif.battery.threshold";
    /**
     * Charging flag. Its default is true, so on a fresh install initSmartCharge checks the switch
     * and starts the charging service.
     */
    public static final String CHARGE_ENABLE = "com.drarovex.koreatech.tools.flashnotif.charge.enable";
    /**
     * Call assistant flag, default true, written by both the row and its switch.
     */
    public static final String IS_ASSISTANT_ON = "com.drarovex.koreatech.tools.flashnotif.assistant.turn.on";
    /**
     * App-notification flag, default false; the row only sets it after notification listener
     * access is confirmed.
     */
    public static final String IS_APP_NOTIF_ON = "com.drarovex.koreatech.tools.flashnotif.app.notif.on";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private View viewOnOffAll;
    private View rlCallOnOff;
    private View btnNormalMode;
    /**
     * Guards tvTestOn so a second tap does not start another blink thread while one is running;
     * only tvTestOff clears it.
     */
    private boolean isTestOn = false;
    private View btnSilentMode;
    private View btnVibrateMode;
    /**
     * Legacy Camera handle used below API 23. turnOnFlashLightApiBefore23 opens a new instance
     * each on-phase and turnOffFlashLightApiBefore23 releases it, so it refers to a live camera
     * only during an on-phase.
     */
    Camera camera;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    private SeekBar sbTime;
    private TextView tvOnLength;
    private TextView tvOffLength;
    private TextView tvTime;
    private TextView tvTestOn;
    private TextView tvTestOff;

    private SwitchButton swNormalMode;
    private SwitchButton swVibrateMode;
    private SwitchButton swSilentMode;
    private SwitchButton swIncomingCall;

    /**
     * Both are built at field initialization with this activity as context; startChargingService
     * and stopChargingService use them together, the factory to make the START or STOP intent and
     * the sender to deliver it.
     */
    ChargingCommandFactory chargingCommandFactory = new ChargingCommandFactory(this);
    ChargingCommandSender chargingCommandSender = new ChargingCommandSender(this);

    /**
     * Loop condition of the blink thread. It is set by blink and cleared on the UI thread by
     * tvTestOff and onDestroy, while the blink thread reads it once per cycle.
     */
    private boolean isBlinking = false;
    /**
     * Latest blink thread, kept only so blink can interrupt it before starting a new one.
     */
    private Thread blinkThread;
    /**
     * Star image that runs the blinking_efffect animation from initToolBarnDrawer onward.
     */
    private ImageView im_blinking_star;
    private Button btnEnableAll;
    private View rlCharging;
    private SwitchButton swCharge;
    private View rlBattery;
    private TextView tvBatteryPercent;
    private View myAds;
    private View rlCallAssistant;
    private SwitchButton swCallAssist;
    private View layout_AppNotif;
    private SwitchButton swAppNotif;

    private SwitchButton swDND;
    private View rlDNDSetting;
    private TextView tv_DND_start_time;
    private TextView tv_DND_stop_time;
    private View rl_DND_start;
    private View rl_DND_stop;

    private View adViewLayout1;
    private View adViewLayout2;
    private View adFbViewLayout1;
    private View adFbViewLayout2;
    /**
     * Native ad views for the two AdMob slots; their asset views are bound in loadNativeAds1 and
     * loadNativeAds2 before any ad arrives.
     */
    private UnifiedNativeAdView adView1;
    private UnifiedNativeAdView adView2;
    private AdLoader adLoader1;
    private AdLoader adLoader2;
    /**
     * AdMob interstitial used by showAds as the last fallback; initAdsExitApp creates it and
     * reloads it after each close.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd2AppList;
    /**
     * Audience Network interstitial built by initFbAds with one of five placements.
     */
    private InterstitialAd fbInterstitialAd;
    /**
     * MAX interstitial. loadMaxInterstitial replaces it with a new instance and listener, and
     * showAdsExitApp swaps its listener just before showing it.
     */
    private MaxInterstitialAd interstitialAd;
    private MaxNativeAdLoader nativeAdLoader1;
    private MaxNativeAdLoader nativeAdLoader2;
    /**
     * MAX native ads currently shown in the two containers, kept so the matching loader can
     * destroy the previous ad once a new one replaces it.
     */
    private MaxAd nativeAdMax1;
    private MaxAd nativeAdMax2;

    /**
     * Starts a background thread that alternates torch on and off, sleeping for ON_LENGTH and then
     * OFF_LENGTH, both read fresh from preferences so a seek bar change applies at the next phase.
     * With the defaults of 300 and 300 the torch flashes once every 600 ms. Every iteration ends
     * with the torch off, so when isBlinking is cleared mid-cycle the thread finishes that cycle
     * and exits with the flash dark.
     */
    private void blink() {

        // After a quick Stop and Start the last thread may still be in its final cycle. It is
        // interrupted, so only the new thread toggles the torch.
        if (blinkThread != null)
            blinkThread.interrupt();
        // Set before the thread starts, since the while loop tests it first and would exit at once
        // if it were still false.
        isBlinking = true;

        // API 23 and later switch the torch through CameraManager; older devices use the legacy
        // Camera in torch flash mode with a running preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            blinkThread = new Thread() {
                public void run() {
                    try {
                        while (isBlinking) {

                            turnOnFlashLightApiOver23();
                            Thread.sleep(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(ON_LENGTH, 300));

                            turnOffFlashLightApiOver23();
                            Thread.sleep(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(OFF_LENGTH, 300));
                        }
                    } catch (Exception e) {
                        // An interrupt from blink arrives in one of the sleeps as
                        // InterruptedException and lands here, which ends this thread's loop
                        // without touching isBlinking.
                        e.printStackTrace();
                    }
                }
            };
        } else {
            blinkThread = new Thread() {
                public void run() {
                    try {
                        while (isBlinking) {

                            turnOnFlashLightApiBefore23();
                            Thread.sleep(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(ON_LENGTH, 300));

                            turnOffFlashLightApiBefore23();
                            Thread.sleep(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(OFF_LENGTH, 300));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // The loop runs on this new thread, so the UI thread returns at once; the camera calls and
        // sleeps never run on it.
        blinkThread.start();
    }

    /**
     * Reads the secure setting that lists the enabled notification listener components and reports
     * access when this package name appears anywhere in that string as a substring. A null setting
     * is treated as no access.
     */
    private boolean checkNotifPermission() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    /**
     * Starts the frame animation set as the beacon image's background and makes a tap show an
     * interstitial through showMopubAds. The cast needs the background to be an AnimationDrawable.
     */
    private void initAdsBeacon() {
        View imBeacon = findViewById(R.id.imBeacon);
        if (imBeacon != null) {
            // A view's findViewById matches the view itself before its children, so this returns
            // imBeacon again, now typed as an ImageView.
            ImageView imageBg = imBeacon.findViewById(R.id.imBeacon);
            if (imageBg != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageBg.getBackground();
                animationDrawable.start();
            }
        }

        imBeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMopubAds();
            }
        });
    }

    /**
     * Creates and loads the AdMob interstitial that showAds displays. The MAX and Audience Network
     * failure callbacks call this, and each call replaces the previous instance with a fresh one.
     */
    private void initAdsExitApp() {
        mInterstitialAd2AppList = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd2AppList.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd2AppList.loadAd(adRequest);
        // The close listener starts a new request so another ad can be ready the next time showAds
        // runs.
        mInterstitialAd2AppList.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd2AppList.loadAd(adRequest);
            }
        });
    }

    /**
     * Shows the stored threshold with a percent sign, e.g. 5 becomes "5%". tvBatteryPercent is
     * assigned here, and showBatteryDlg's OK handler writes to it later, so this has to run first.
     */
    private void initAdvanceView() {

        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        int batteryThreshold = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(BATERRY_THRES, 5);
        tvBatteryPercent.setText(batteryThreshold + "%");

        rlBattery = findViewById(R.id.rlBattery);
        rlBattery.setOnClickListener(this);
    }

    /**
     * IS_ASSISTANT_ON can change from two places: the switch listener persists each change made on
     * the switch, and the row click in onClick flips the switch and writes the preference itself.
     */
    private void initCallAssistant() {
        boolean isTurnOn = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(IS_ASSISTANT_ON, true);

        rlCallAssistant = findViewById(R.id.rlCallAssistant);
        rlCallAssistant.setOnClickListener(this);

        swCallAssist = findViewById(R.id.swCallAssist);
        swCallAssist.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_ASSISTANT_ON, isChecked).apply();
            }
        });

        // Restores the switch to the stored value; both branches amount to setChecked(isTurnOn).
        if (isTurnOn) {
            swCallAssist.setChecked(true);
        } else {
            swCallAssist.setChecked(false);
        }
    }

    /**
     * The start and stop rows are looked up before setShowHideDnD runs, because that method
     * changes their visibility. Both time labels show the stored text as it is.
     */
    private void initDnDMode() {
        rlDNDSetting = findViewById(R.id.rlDNDSetting);
        rlDNDSetting.setOnClickListener(this);

        rl_DND_start = findViewById(R.id.rl_DND_start);
        rl_DND_start.setOnClickListener(this);

        rl_DND_stop = findViewById(R.id.rl_DND_stop);
        rl_DND_stop.setOnClickListener(this);

        swDND = findViewById(R.id.swDND);

        tv_DND_start_time = findViewById(R.id.tv_DND_start_time);
        String dndOn = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getString(DND_ON, "23:00");
        tv_DND_start_time.setText(dndOn);

        tv_DND_stop_time = findViewById(R.id.tv_DND_stop_time);
        String dndOff = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getString(DND_OFF, "07:00");
        tv_DND_stop_time.setText(dndOff);

        // Visibility follows the stored flag before the listener is attached; after that each
        // change on the switch both shows or hides the rows and saves the new flag.
        boolean dndEnable = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(DND_ENABLE, false);
        setShowHideDnD(dndEnable);

        swDND.setChecked(dndEnable);
        swDND.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                setShowHideDnD(isChecked);
                if (isChecked) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(DND_ENABLE, true).apply();
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(DND_ENABLE, false).apply();
                }
            }
        });
    }

    /**
     * Chooses one of five placements with equal odds: nextInt(5) returns 0 to 4, so id runs from 1
     * to 5 and the final else handles 5. The ad is loaded with a listener that reloads after
     * dismissal and falls back to the AdMob interstitial on error.
     */
    private void initFbAds() {
        Random random = new Random();
        int id = random.nextInt(5) + 1;

        if (id == 1)
            this.fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_1");
        else if (id == 2)
            this.fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_2");
        else if (id == 3)
            this.fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_3");
        else if (id == 4)
            this.fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_4");
        else
            this.fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_5");

        this.fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                if (fbInterstitialAd != null)
                                    fbInterstitialAd.loadAd();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                                // On any Audience Network error an AdMob interstitial is prepared,
                                // so showFbAds can still fall back to showAds.
                                initAdsExitApp();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        })
                        .build());
    }

    /**
     * The switch saves IS_APP_NOTIF_ON on every change. The row is handled in onClick, which first
     * checks notification listener access.
     */
    private void initNotifApps() {

        layout_AppNotif = findViewById(R.id.layout_AppNotif);
        layout_AppNotif.setOnClickListener(this);

        swAppNotif = findViewById(R.id.swAppNotif);
        swAppNotif.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_APP_NOTIF_ON, true).apply();
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_APP_NOTIF_ON, false).apply();
                }
            }
        });

        // Restored after the listener is attached; the stored default is false.
        boolean isTurnOn = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(IS_APP_NOTIF_ON, false);
        swAppNotif.setChecked(isTurnOn);
    }

    /**
     * Each of the three modes has a row button and a switch over the same key, all defaulting to
     * true. Switch changes are saved by the listeners below, and row taps are handled in onClick.
     */
    private void initPhoneModeView() {

        btnNormalMode = findViewById(R.id.btnNormalMode);
        btnVibrateMode = findViewById(R.id.btnVibrateMode);
        btnSilentMode = findViewById(R.id.btnSilentMode);

        swNormalMode = findViewById(R.id.swNormalMode);
        boolean normalMode = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(NORMAL_MODE_ENABLE, true);
        swNormalMode.setChecked(normalMode);

        swVibrateMode = findViewById(R.id.swVibrateMode);
        boolean vibrateMode = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(VIBRATE_MODE_ENABLE, true);
        swVibrateMode.setChecked(vibrateMode);

        swSilentMode = findViewById(R.id.swSilentMode);
        boolean silentMode = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(SILENT_MODE_ENABLE, true);
        swSilentMode.setChecked(silentMode);

        btnNormalMode.setOnClickListener(this);
        btnVibrateMode.setOnClickListener(this);
        btnSilentMode.setOnClickListener(this);

        swNormalMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(NORMAL_MODE_ENABLE, true).apply();
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(NORMAL_MODE_ENABLE, false).apply();
                }
            }
        });

        swVibrateMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(VIBRATE_MODE_ENABLE, true).apply();
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(VIBRATE_MODE_ENABLE, false).apply();
                }
            }
        });

        swSilentMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(SILENT_MODE_ENABLE, true).apply();
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(SILENT_MODE_ENABLE, false).apply();
                }
            }
        });
    }

    /**
     * Turning the switch on or off saves CHARGE_ENABLE and sends the matching start or stop
     * command. After the switch state is restored, a true flag also starts the service explicitly,
     * whether or not setChecked notified the listener.
     */
    private void initSmartCharge() {
        rlCharging = findViewById(R.id.rlCharging);
        rlCharging.setOnClickListener(this);

        swCharge = findViewById(R.id.swCharge);
        swCharge.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(CHARGE_ENABLE, true).apply();
                    startChargingService();

                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(CHARGE_ENABLE, false).apply();
                    stopChargingService();

                }
            }
        });

        boolean charge = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(CHARGE_ENABLE, true);

        if (charge) {
            swCharge.setChecked(true);
        } else {
            swCharge.setChecked(false);
        }

        if (charge) {
            startChargingService();
        }
    }

    /**
     * Each seek bar maps its progress to a stored value and shows that value in its label. Only
     * changes made by the user are saved, so the setProgress calls that restore the bars do not
     * write back to preferences.
     */
    private void initSpeedView() {
        tvOnLength = findViewById(R.id.tvOnLength);
        tvOffLength = findViewById(R.id.tvOffLength);
        tvTime = findViewById(R.id.tvTime);
        tvTestOn = findViewById(R.id.tvTestOn);
        tvTestOn.setOnClickListener(this);
        tvTestOff = findViewById(R.id.tvTestOff);
        tvTestOff.setOnClickListener(this);

        tvOnLength.setText(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(ON_LENGTH, 300) + " ms");
        tvOffLength.setText(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(OFF_LENGTH, 300) + " ms");
        tvTime.setText(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(BLINKING_TIME, 5) + " time(s)");

        sbOnLength = findViewById(R.id.sbOnLength);

        int onLengh = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(ON_LENGTH, 300);
        // Inverse of the ms = progress * 50 + 50 mapping. A stored 300 ms gives (300 - 50) / 50 =
        // 5, and 50 ms gives progress 0.
        sbOnLength.setProgress((onLengh - 50) / 50);

        sbOnLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 5 stores 300 ms, and progress 0 stores 50 ms, the shortest phase.
                    // The label is then read back from preferences rather than taken from
                    // progress.
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putInt(ON_LENGTH, progress * 50 + 50).apply();
                    tvOnLength.setText(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(ON_LENGTH, 300) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbOffLength = findViewById(R.id.sbOffLength);

        int offLengh = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(OFF_LENGTH, 300);
        sbOffLength.setProgress((offLengh - 50) / 50);

        sbOffLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same 50 ms steps as the on-length bar: progress 3 stores 200 ms.
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putInt(OFF_LENGTH, progress * 50 + 50).apply();
                    tvOffLength.setText(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(OFF_LENGTH, 300) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbTime = findViewById(R.id.sbTime);

        int time = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(BLINKING_TIME, 5);
        // The count is progress + 1, so the default of 5 sets progress 4; the division by 1
        // changes nothing.
        sbTime.setProgress((time - 1) / 1);

        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 stores 1 time, and progress 4 stores 5.
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putInt(BLINKING_TIME, progress * 1 + 1).apply();
                    tvTime.setText(getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(BLINKING_TIME, 5) + " time(s)");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The switch lookup is null-checked, so a layout without swIncomingCall skips the restore and
     * the listener while the row click still toggles the preference.
     */
    private void initStatusView() {
        rlCallOnOff = findViewById(R.id.rlCallOnOff);
        rlCallOnOff.setOnClickListener(this);

        swIncomingCall = findViewById(R.id.swIncomingCall);
        boolean isCallFlashTurnOn = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(IS_CALL_FLASH_TURN_ON, true);

        if (swIncomingCall != null) {
            swIncomingCall.setChecked(isCallFlashTurnOn);
            swIncomingCall.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(@NonNull SwitchButton view, boolean isChecked) {
                    if (isChecked) {
                        getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_CALL_FLASH_TURN_ON, true).apply();
                    } else {
                        getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_CALL_FLASH_TURN_ON, false).apply();
                    }
                }
            });
        }
    }

    /**
     * Sets the toolbar as the action bar, which makes getSupportActionBar non-null for the two
     * calls below. The drawer toggle also needs syncState in onPostCreate and forwarded
     * configuration changes. setOnOffBtn touches viewOnOffAll, which onCreate looks up before
     * calling this method.
     */
    private void initToolBarnDrawer() {
        NavigationView navigationView;
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        im_blinking_star = findViewById(R.id.im_blinking_star);
        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blinking_efffect);
        im_blinking_star.startAnimation(animation);

        initAdsBeacon();

        btnEnableAll = findViewById(R.id.btnEnableAll);

        boolean isEnableAll = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(IS_ALL_TURN_ON, true);
        // The master button's label and the overlay visibility come from the stored flag before
        // the click listener is attached.
        setOnOffBtn(isEnableAll);

        btnEnableAll.setOnClickListener(this);
    }

    /**
     * Binds the layout's asset views to the AdMob native view before loading, because
     * populateNativeAdView reads them back through the view's getters. The outer container is made
     * visible only when an ad arrives; on failure nothing changes. This runs directly from
     * randomNative1 or as the fallback when loadMaxNativeAd1 fails.
     */
    private void loadNativeAds1() {

        adViewLayout1 = findViewById(R.id.adView1);
        adView1 = findViewById(R.id.ad_view1);
        adView1.setMediaView(adView1.findViewById(R.id.ad_media1));

        adView1.setHeadlineView(adView1.findViewById(R.id.ad_headline1));
        adView1.setBodyView(adView1.findViewById(R.id.ad_body1));
        adView1.setCallToActionView(adView1.findViewById(R.id.ad_call_to_action1));
        adView1.setIconView(adView1.findViewById(R.id.ad_icon1));
        adView1.setPriceView(adView1.findViewById(R.id.ad_price1));
        adView1.setStarRatingView(adView1.findViewById(R.id.ad_stars1));
        adView1.setStoreView(adView1.findViewById(R.id.ad_store1));


        AdLoader.Builder builder1 = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_ID_1");
        adLoader1 = builder1.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        adViewLayout1.setVisibility(View.VISIBLE);
                        populateNativeAdView(unifiedNativeAd, adView1);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        adLoader1.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Second AdMob native slot, set up the same way as loadNativeAds1 with its own ids. It runs
     * from randomNative2 or after loadMaxNativeAd2 fails.
     */
    private void loadNativeAds2() {

        adViewLayout2 = findViewById(R.id.adView2);
        adView2 = findViewById(R.id.ad_view2);
        adView2.setMediaView(adView2.findViewById(R.id.ad_media2));

        adView2.setHeadlineView(adView2.findViewById(R.id.ad_headline2));
        adView2.setBodyView(adView2.findViewById(R.id.ad_body2));
        adView2.setCallToActionView(adView2.findViewById(R.id.ad_call_to_action2));
        adView2.setIconView(adView2.findViewById(R.id.ad_icon2));
        adView2.setPriceView(adView2.findViewById(R.id.ad_price2));
        adView2.setStarRatingView(adView2.findViewById(R.id.ad_stars2));
        adView2.setStoreView(adView2.findViewById(R.id.ad_store2));


        AdLoader.Builder builder2 = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_ID_2");
        adLoader2 = builder2.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        adViewLayout2.setVisibility(View.VISIBLE);
                        populateNativeAdView(unifiedNativeAd, adView2);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        adLoader2.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens the developer page with ACTION_VIEW, or shows a toast when no activity can handle it.
     * It is reached from the drawer's "more" item.
     */
    private void openPlaystore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper"));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(MainActivity.this, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same behavior as openPlaystore, reached from a tap on myAds.
     */
    private void openPlaystoreAll() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper"));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(MainActivity.this, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Headline, body and call to action are copied unconditionally. Icon, price, store and star
     * rating are each hidden when null and shown otherwise, so an ad with a missing asset leaves
     * no empty slot. setNativeAd comes last, after the assets are in place, and ties the ad to
     * this view for the SDK's click and impression handling.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);
    }

    /**
     * nextInt(5) + 1 yields 1 to 5. Values 1 to 4 pick the MAX loader, a 4-in-5 chance, and 5 goes
     * straight to AdMob. A MAX failure still ends up in AdMob through that loader's listener.
     */
    private void randomNative1() {

        Random random = new Random();
        int id = random.nextInt(5) + 1;

        if (id == 1 || id == 2 || id == 3 || id == 4)
            loadMaxNativeAd1();
        else
            loadNativeAds1();
    }

    /**
     * Same 4-in-5 split as randomNative1, applied to the second ad slot.
     */
    private void randomNative2() {

        Random random = new Random();
        int id = random.nextInt(5) + 1;

        if (id == 1 || id == 2 || id == 3 || id == 4)
            loadMaxNativeAd2();
        else
            loadNativeAds2();
    }

    /**
     * b is the master flag. True shows the Stop label on the off-styled background and hides
     * viewOnOffAll; false shows Start on the on-styled background and makes the overlay visible.
     * Both btnEnableAll and viewOnOffAll must already be assigned.
     */
    private void setOnOffBtn(boolean b) {
        if (b) {
            btnEnableAll.setBackground(getResources().getDrawable(R.drawable.btn_off));
            btnEnableAll.setText(getResources().getString(R.string.btnStop));

            viewOnOffAll.setVisibility(View.GONE);
        } else {
            btnEnableAll.setBackground(getResources().getDrawable(R.drawable.btn_on));
            btnEnableAll.setText(getResources().getString(R.string.btnStart));

            viewOnOffAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The start and stop time rows are shown only while DND is enabled and removed from the layout
     * with GONE otherwise.
     */
    private void setShowHideDnD(boolean isEnable) {
        if (isEnable) {
            rl_DND_start.setVisibility(View.VISIBLE);
            rl_DND_stop.setVisibility(View.VISIBLE);
        } else {
            rl_DND_start.setVisibility(View.GONE);
            rl_DND_stop.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a 24-hour picker at the time currently shown, parsed from the label by splitting on
     * ":", so "23:00" gives hour 23 and minute 0. The label must stay in "H:MM" form for the parse
     * to work.
     */
    private void setStartTime() {
        String[] timeOn = tv_DND_start_time.getText().toString().split(":");
        int hourOn = Integer.parseInt(timeOn[0].trim());
        int minutesOn = Integer.parseInt(timeOn[1].trim());

        TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero padding keeps the stored form stable: 7 and 5 become "07:05". The
                // preference is then saved from the label, so the two always match.
                tv_DND_start_time.setText(String.format("%02d:%02d", hourOfDay, minute));
                getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putString(DND_ON, tv_DND_start_time.getText().toString()).apply();
            }
        }, hourOn, minutesOn, true);

        timePickerDialog.show();
    }

    /**
     * Works like setStartTime but for the stop label and the DND_OFF key, defaulting to "07:00".
     */
    private void setStopTime() {
        String[] timeOff = tv_DND_stop_time.getText().toString().split(":");
        int hourOff = Integer.parseInt(timeOff[0].trim());
        int minutesOff = Integer.parseInt(timeOff[1].trim());

        TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                tv_DND_stop_time.setText(String.format("%02d:%02d", hourOfDay, minute));
                getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putString(DND_OFF, tv_DND_stop_time.getText().toString()).apply();
            }
        }, hourOff, minutesOff, true);

        timePickerDialog.show();
    }

    /**
     * Sends plain text made of the share message, a blank line and the store link for this
     * package. If no app accepts ACTION_SEND, a toast is shown; a BadTokenException from that
     * toast, raised when the window is no longer valid, is caught and ignored.
     */
    private void share2Friends() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String link = "http://play.google.com/store/apps/details?id=" + getPackageName();
        // The extra name is the literal value of Intent.EXTRA_TEXT.
        sendIntent.putExtra("android.intent.extra.TEXT", getText(R.string.try_this_app_now) + "\n\n" + link);
        try {
            startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                Toast.makeText(this, getText(R.string.no_app_to_share), Toast.LENGTH_LONG).show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * Shows the AdMob interstitial only when one exists and has finished loading; otherwise
     * nothing happens.
     */
    private void showAds() {
        if (mInterstitialAd2AppList != null && mInterstitialAd2AppList.isLoaded())
            mInterstitialAd2AppList.show();
    }

    /**
     * The threshold lives in a one-element array because the anonymous listeners below can only
     * capture effectively final locals, yet must update the value. Drag changes are kept in memory
     * until OK saves them, and Cancel discards them. Example: dragging to 20 and tapping OK stores
     * 20 and sets the main label to "20%".
     */
    private void showBatteryDlg() {
        int[] batteryThreshold = new int[1];
        batteryThreshold[0] = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getInt(BATERRY_THRES, 5);

        Dialog batterydlg = new Dialog(MainActivity.this);
        batterydlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        batterydlg.setContentView(R.layout.battery_threshold_dlg);
        batterydlg.show();

        TextView tvNum = batterydlg.findViewById(R.id.btr_tv_num);
        tvNum.setText(batteryThreshold[0] + "%");

        SeekBar thresholdSeekBar = batterydlg.findViewById(R.id.btr_seekbar);
        // When the layout has no seek bar, the dialog still opens and OK saves the unchanged
        // stored value.
        if (thresholdSeekBar != null) {
            thresholdSeekBar.setProgress(batteryThreshold[0]);
            thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        tvNum.setText(progress + "%");
                        batteryThreshold[0] = progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        TextView btnCancel = batterydlg.findViewById(R.id.battery_setting_bt_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                batterydlg.dismiss();
            }
        });

        TextView btnOk = batterydlg.findViewById(R.id.battery_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putInt(BATERRY_THRES, batteryThreshold[0]).apply();
                tvBatteryPercent.setText(batteryThreshold[0] + "%");

                batterydlg.dismiss();
            }
        });
    }

    /**
     * Builds the rating dialog shown on exit. The threshold of 4 is the rating library's cut-off
     * that decides whether a rating leads to the store URL or to the feedback form.
     */
    private void showDialog() {

        final RatingDialog mRatingDialog = new RatingDialog.Builder(this)
                .threshold(4)
                .title(getString(R.string.rate_title))
                .titleTextColor(R.color.colorRate)
                .positiveButtonText(getString(R.string.may_be_later))
                .positiveButtonTextColor(R.color.colorRate)
                .negativeButtonTextColor(R.color.grey_500)
                .formTitle(getString(R.string.feedback_form))
                .formHint(getString(R.string.feedback_detail))
                .formSubmitText(getString(R.string.submit_btn))
                .formCancelText(getString(R.string.dialog_cancel))
                .ratingBarColor(R.color.colorRate)
                .playstoreUrl("http://play.google.com/store/apps/details?id=" + getPackageName())
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    // Submitting the feedback form opens a mail chooser with the typed feedback as
                    // the message body.
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Magic Flash Feedback");
                        intent.putExtra(Intent.EXTRA_TEXT, feedback);
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    }
                }).build();

        mRatingDialog.show();

        // MainActivity.super runs the default back handling directly and skips this class's
        // onBackPressed, so the exit-ad path does not start again.
        mRatingDialog.setNotNowListener(new RatingDialog.NotNowListener() {
            @Override
            public void onNotNowClick() {
                MainActivity.super.onBackPressed();
            }
        });

    }

    /**
     * Shows the Audience Network interstitial only when it is loaded and not invalidated; in every
     * other case it falls back to the AdMob interstitial through showAds.
     */
    private void showFbAds() {

        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            if (fbInterstitialAd.isAdInvalidated()) {
                showAds();
            } else {
                fbInterstitialAd.show();
            }
        } else {
            showAds();
        }
    }

    /**
     * Shows the MAX interstitial when it is ready, otherwise falls back to showAds.
     */
    private void showMopubAds() {
        if (interstitialAd != null && interstitialAd.isReady())
            interstitialAd.showAd();
        else
            showAds();
    }

    /**
     * Shown only on first launch from onCreate; the OK text just dismisses it.
     */
    private void showNoticeDlg() {
        Dialog noticeDialog = new Dialog(MainActivity.this);
        noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noticeDialog.setContentView(R.layout.notice_uninstall_layout);

        noticeDialog.show();

        TextView tvOK = noticeDialog.findViewById(R.id.notice_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
            }
        });
    }

    /**
     * Tries the market: URI first. NO_HISTORY keeps the store page out of the back stack, and
     * NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own. If no app handles market:,
     * the web details page opens instead.
     */
    private void showRate() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void startChargingService() {
        // START and STOP are the only two commands this class sends.
        Intent intent = chargingCommandFactory.createCommand(ChargingService.CHARGE_SERVICE_COMMAND_START);
        chargingCommandSender.send(intent);
    }

    /**
     * Mirror of startChargingService with the STOP command.
     */
    private void stopChargingService() {
        Intent intent = chargingCommandFactory.createCommand(ChargingService.CHARGE_SERVICE_COMMAND_STOP);
        chargingCommandSender.send(intent);
    }

    /**
     * Creates a new MAX interstitial with one of five ids at equal odds, since nextInt(5) + 1
     * gives 1 to 5, and starts loading it. The listener reloads after the ad is hidden or fails to
     * display, and prepares the AdMob fallback when loading fails.
     */
    void loadMaxInterstitial() {

        Random random = new Random();
        int id = random.nextInt(5) + 1;

        if (id == 1)
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_ID_1", this);
        else if (id == 2)
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_ID_2", this);
        else if (id == 3)
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_ID_3", this);
        else if (id == 4)
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_ID_4", this);
        else
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_ID_5", this);

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {

                // A load failure prepares the AdMob interstitial, so showMopubAds and the exit
                // path still have something to fall back to.
                initAdsExitApp();
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (interstitialAd != null)
                    interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                interstitialAd.loadAd();
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Picks one of four MAX native ids: nextInt(4) + 1 gives 1 to 4, and the final else handles 4.
     * The ad goes into the adViewFb1 container. A failed load falls back to the AdMob native slot
     * 1.
     */
    void loadMaxNativeAd1() {

        FrameLayout adContainer = findViewById(R.id.adViewFb1);

        Random random = new Random();
        int id = random.nextInt(4) + 1;

        if (id == 1)
            nativeAdLoader1 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_A_ID_1", this);
        else if (id == 2)
            nativeAdLoader1 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_A_ID_2", this);
        else if (id == 3)
            nativeAdLoader1 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_A_ID_3", this);
        else
            nativeAdLoader1 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_A_ID_4", this);

        nativeAdLoader1.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                adContainer.setVisibility(View.VISIBLE);
                // The ad previously shown in this slot is destroyed before the new one is stored,
                // so only one MAX ad per slot is held.
                if (nativeAdMax1 != null) {
                    nativeAdLoader1.destroy(nativeAdMax1);
                }

                nativeAdMax1 = ad;

                // Clearing the container first leaves only the newest ad view in it.
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                loadNativeAds1();
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {

            }
        });

        nativeAdLoader1.loadAd();
    }

    /**
     * Same steps as loadMaxNativeAd1 for the second slot, with its own ids, container, stored ad
     * and AdMob fallback.
     */
    void loadMaxNativeAd2() {

        FrameLayout adContainer = findViewById(R.id.adViewFb2);

        Random random = new Random();
        int id = random.nextInt(4) + 1;

        if (id == 1)
            nativeAdLoader2 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_B_ID_1", this);
        else if (id == 2)
            nativeAdLoader2 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_B_ID_2", this);
        else if (id == 3)
            nativeAdLoader2 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_B_ID_3", this);
        else
            nativeAdLoader2 = new MaxNativeAdLoader("YOUR_MAX_NATIVE_B_ID_4", this);

        nativeAdLoader2.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                adContainer.setVisibility(View.VISIBLE);
                if (nativeAdMax2 != null) {
                    nativeAdLoader2.destroy(nativeAdMax2);
                }

                nativeAdMax2 = ad;

                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                loadNativeAds2();
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {

            }
        });

        nativeAdLoader2.loadAd();
    }

    /**
     * Permission list checked by the two test buttons before they start or stop blinking.
     */
    String[] cameraPermission =
            {
                    Manifest.permission.CAMERA
            };

    /**
     * Returns true only when each listed permission is granted. A null or empty argument returns
     * true, and any exception during the check returns false. Nothing here requests a permission,
     * so without CAMERA the test buttons do nothing.
     */
    public boolean hasFlashPermission(String... permissions) {
        try {
            if (permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, permission)
                            != PackageManager.PERMISSION_GRANTED) {

                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Runs for any returning activity without looking at requestCode. It re-checks notification
     * listener access and shows a toast if access is still missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!checkNotifPermission()) {
            Toast toast = Toast.makeText(this, getResources().getText(R.string.missing_permission), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Closes an open drawer first. Otherwise it takes the exit-ad path, which ends in the rating
     * dialog instead of finishing the screen directly.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showAdsExitApp();
        }
    }

    /**
     * Most toggle cases read the stored boolean, write its negation and mirror it onto the switch,
     * null-checking the switch where it may be absent. rlCharging and rlCallAssistant take the
     * switch's checked state as the current value instead of preferences. isCallFlashTurnOn is
     * read for every click, though only rlCallOnOff uses it.
     */
    @Override
    public void onClick(View view) {

        boolean isCallFlashTurnOn = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE)
                .getBoolean(IS_CALL_FLASH_TURN_ON, true);
        switch (view.getId()) {
            case R.id.btnEnableAll:
                boolean isAllLightOn = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE)
                        .getBoolean(IS_ALL_TURN_ON, true);
                // The new flag is saved before setOnOffBtn updates the label and overlay.
                if (isAllLightOn) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_ALL_TURN_ON, false).apply();
                    setOnOffBtn(false);
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_ALL_TURN_ON, true).apply();
                    setOnOffBtn(true);
                }
                break;

            case R.id.rlCallOnOff:
                if (isCallFlashTurnOn) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_CALL_FLASH_TURN_ON, false).apply();
                    if (swIncomingCall != null)
                        swIncomingCall.setChecked(false);
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_CALL_FLASH_TURN_ON, true).apply();
                    if (swIncomingCall != null)
                        swIncomingCall.setChecked(true);
                }
                break;

            case R.id.rlDNDSetting:
                boolean isDNDEnable = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(DND_ENABLE, false);
                if (isDNDEnable) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(DND_ENABLE, false).apply();
                    if (swDND != null)
                        swDND.setChecked(false);
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(DND_ENABLE, true).apply();
                    if (swDND != null)
                        swDND.setChecked(true);
                }
                // isDNDEnable is the old value, so its negation is the state just saved.
                setShowHideDnD(!isDNDEnable);
                break;

            case R.id.btnNormalMode:
                boolean normalMode = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(NORMAL_MODE_ENABLE, true);
                if (normalMode) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(NORMAL_MODE_ENABLE, false).apply();
                    if (swNormalMode != null)
                        swNormalMode.setChecked(false);
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(NORMAL_MODE_ENABLE, true).apply();
                    if (swNormalMode != null)
                        swNormalMode.setChecked(true);
                }
                break;

            case R.id.btnVibrateMode:
                boolean vibrateMode = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(VIBRATE_MODE_ENABLE, true);
                if (vibrateMode) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(VIBRATE_MODE_ENABLE, false).apply();
                    if (swVibrateMode != null)
                        swVibrateMode.setChecked(false);
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(VIBRATE_MODE_ENABLE, true).apply();
                    if (swVibrateMode != null)
                        swVibrateMode.setChecked(true);
                }
                break;

            case R.id.btnSilentMode:
                boolean silentMode = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(SILENT_MODE_ENABLE, true);
                if (silentMode) {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(SILENT_MODE_ENABLE, false).apply();
                    if (swSilentMode != null)
                        swSilentMode.setChecked(false);
                } else {
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(SILENT_MODE_ENABLE, true).apply();
                    if (swSilentMode != null)
                        swSilentMode.setChecked(true);
                }
                break;

            case R.id.rl_DND_start:
                setStartTime();
                break;

            case R.id.rl_DND_stop:
                setStopTime();
                break;

            case R.id.rlCharging:
                // The switch state stands for the stored flag here; the preference and the service
                // command then follow the new switch state.
                if (swCharge.isChecked()) {
                    swCharge.setChecked(false);
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(CHARGE_ENABLE, false).apply();
                    stopChargingService();
                } else {
                    swCharge.setChecked(true);
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(CHARGE_ENABLE, true).apply();
                    startChargingService();
                }
                break;

            case R.id.rlBattery:
                showBatteryDlg();
                break;

            case R.id.rlCallAssistant:
                if (swCallAssist.isChecked()) {
                    swCallAssist.setChecked(false);
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_ASSISTANT_ON, false).apply();
                } else {
                    swCallAssist.setChecked(true);
                    getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_ASSISTANT_ON, true).apply();
                }
                break;

            case R.id.tvTestOn:
                // Starts only when no test is running and CAMERA is granted. A device without a
                // camera flash gets a toast instead of a blink thread, and isTestOn is still set,
                // so only tvTestOff clears it. Exceptions from the animation or the feature check
                // are swallowed.
                if (!isTestOn && hasFlashPermission(cameraPermission)) {
                    isTestOn = true;

                    try {
                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blinking_efffect);
                        tvTestOn.startAnimation(animation);

                        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            blink();
                        } else {
                            Toast.makeText(MainActivity.this, "No Hardware Flash", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.tvTestOff:
                // Clearing isBlinking does not stop the torch at once: the thread finishes its
                // current on/off cycle and then exits with the torch off.
                if (isTestOn && hasFlashPermission(cameraPermission)) {
                    tvTestOn.clearAnimation();
                    isTestOn = false;
                    isBlinking = false;
                }
                break;

            case R.id.layout_AppNotif:
                // With listener access, the row toggles the flag, and turning it on also opens
                // NotifChoosenActivity. Without access, it opens the system notification listener
                // settings, and onActivityResult checks access again on return.
                if (checkNotifPermission()) {
                    if (swAppNotif.isChecked()) {
                        swAppNotif.setChecked(false);
                        getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_APP_NOTIF_ON, false).apply();
                    } else {
                        swAppNotif.setChecked(true);
                        getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_APP_NOTIF_ON, true).apply();
                        startActivity(new Intent(MainActivity.this, NotifChoosenActivity.class));
                    }
                } else {
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), SplashActivity.REQ_PERMISSION_NOTIF);
                }
                break;
        }
    }

    /**
     * The drawer toggle receives configuration changes so its indicator stays consistent, as
     * ActionBarDrawerToggle requires.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    /**
     * The fullscreen flag and layout are set first, and the ads SDK is initialized before any
     * AdMob request. viewOnOffAll is found before initToolBarnDrawer because setOnOffBtn uses it.
     * Ads are loaded last, after every view they fill has been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this);

        myAds = findViewById(R.id.myAds);
        myAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaystoreAll();
            }
        });

        viewOnOffAll = findViewById(R.id.viewOnOffAll);

        initToolBarnDrawer();
        initStatusView();
        initSpeedView();
        initPhoneModeView();
        initDnDMode();
        initAdvanceView();
        initSmartCharge();
        initCallAssistant();
        initNotifApps();


        // The flag is cleared right after the check, so the notice appears only on the first
        // creation after install or data clear.
        boolean isFirstLaunch = getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).getBoolean(IS_FIRST_LAUNCH, true);
        if (isFirstLaunch)
            showNoticeDlg();

        getSharedPreferences(DEFAULT_PREF, MODE_PRIVATE).edit().putBoolean(IS_FIRST_LAUNCH, false).apply();

        // Each slot picks its source independently, so the two slots can come from different
        // networks.
        randomNative1();
        randomNative2();
        loadMaxInterstitial();
    }

    /**
     * Called from onClick through view ids set in the init methods only when the user taps;
     * stopping blinking here only clears the flag, so the thread's current cycle still runs to its
     * end.
     */
    @Override
    protected void onDestroy() {
        // Ends a running flash test, which would otherwise keep blinking after the screen is gone.
        isBlinking = false;
        // Releases the interstitials that were created.
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Every item, including unknown ones, returns true, so each selection counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_item_share:
                share2Friends();
                break;
            case R.id.nav_item_rate:
                showRate();
                break;
            case R.id.nav_item_more:
                openPlaystore();
                break;
            // Opens the privacy page in a viewer, or shows a toast when no app can open it.
            case R.id.nav_item_privacy:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://privacy.example/policy"));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, R.string.no_app_to_view, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Paired with the activityResumed call in onResume, so the application class is told when this
     * screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MagicFlashApplication.activityPaused();
    }

    /**
     * Syncs the drawer indicator with the drawer state once restored state has been applied.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MagicFlashApplication.activityResumed();
    }

    /**
     * With a ready MAX interstitial, it replaces the listener and shows the ad; the rating dialog
     * opens once the ad is displayed or fails. Once the ad is hidden, loadMaxInterstitial builds a
     * new instance whose listener has no dialog. With no ready ad, the dialog opens at once.
     */
    public void showAdsExitApp() {

        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    showDialog();
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    showDialog();
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    // A fresh interstitial with the usual listener, so later ads reload and show
                    // no rating dialog.
                    loadMaxInterstitial();
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    showDialog();
                }
            });
        } else
            showDialog();
    }

    /**
     * Stops the preview and releases the legacy camera at the end of each on/off cycle, so the
     * next on-phase opens it again. Any exception is printed and swallowed, including the case
     * where the on-phase failed and camera is null.
     */
    public void turnOffFlashLightApiBefore23() {
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the torch off on the first id from getCameraIdList. An empty list throws an index
     * exception that the generic catch prints; a CameraAccessException is silently ignored.
     */
    public void turnOffFlashLightApiOver23() {
        CameraManager camManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = camManager.getCameraIdList()[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                camManager.setTorchMode(cameraId, false);
            }
        } catch (CameraAccessException e) {
            ;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Camera.open with no argument opens the first back-facing camera. "torch" is the value of
     * Camera.Parameters.FLASH_MODE_TORCH, and the preview has to run for the torch to stay lit.
     * Failures are printed, and the blink loop carries on to the off-phase.
     */
    public void turnOnFlashLightApiBefore23() {
        try {
            this.camera = Camera.open();
            Camera.Parameters p = this.camera.getParameters();
            p.setFlashMode("torch");
            this.camera.setParameters(p);
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lights the torch on the first camera id through setTorchMode, guarded by the API 23 check
     * because that call does not exist on older versions.
     */
    public void turnOnFlashLightApiOver23() {
        CameraManager camManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        try {
            String cameraId = camManager.getCameraIdList()[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                camManager.setTorchMode(cameraId, true);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
