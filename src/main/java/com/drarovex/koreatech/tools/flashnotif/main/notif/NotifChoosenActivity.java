/*
 * Lets the user choose among the installed apps and runs banner and interstitial ads around that
 * screen. onCreate loads the saved selection, builds a single-column list of every installed
 * package through AppListAdapter, adds a banner, then picks one interstitial source at random.
 * Pressing back tries the MAX interstitial first and falls back to the AdMob one. Load failures in
 * the MAX and Facebook paths also fall back to setting up AdMob. onDestroy releases the Facebook,
 * banner and MAX ad objects when they exist.
 */
package com.drarovex.koreatech.tools.flashnotif.main.notif;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.drarovex.koreatech.tools.flashnotif.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotifChoosenActivity extends AppCompatActivity {
    /**
     * Preferences file and key for the JSON list of chosen packages; AppListAdapter writes it and
     * this activity reads it.
     */
    public static final String APP_LIST_PREF = "com.drarovex.koreatech.tools.flashnotif.applist.pref";
    public static final String APP_LIST_DB = "com.drarovex.koreatech.tools.flashnotif.applist.db";
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by the saved list in readAppListFromGson; the adapter keeps
     * whichever object is held here when the adapter is built.
     */
    ArrayList<String> appList = new ArrayList<>();
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd2AppList;
    private InterstitialAd fbInterstitialAd;
    private MaxInterstitialAd interstitialAd;
    private MaxAdView adView;

    /**
     * Creates the AdMob interstitial and starts loading it; when an ad is closed, the listener
     * loads the next one so showAds2AppList has one ready later.
     */
    private void initAds2AppList() {
        mInterstitialAd2AppList = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd2AppList.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd2AppList.loadAd(new AdRequest.Builder().build());

        mInterstitialAd2AppList.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd2AppList.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void initFbAds() {
        // nextInt(3) + 1 yields 1 to 3, so each of the three placements has an equal chance.
        int whichAd = new Random().nextInt(3) + 1;
        if (whichAd == 1) {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_1");
        } else if (whichAd == 2) {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_2");
        } else {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID_3");
        }


        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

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

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                initAds2AppList();
            }
        };
        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    /**
     * Leaves appList empty when nothing was saved; otherwise Gson parses the stored array into a
     * raw ArrayList, so a stored ["com.a"] becomes a one-item list holding com.a.
     */
    private void readAppListFromGson() {
        Gson json = new Gson();

        SharedPreferences appListPref = getSharedPreferences(APP_LIST_PREF, Context.MODE_PRIVATE);
        String str = appListPref.getString(APP_LIST_DB, null);
        if (str != null) {
            appList = json.fromJson(str, ArrayList.class);
        }
    }

    private void showAds2Main() {
        showMopubAds();
    }

    /**
     * Shows the Facebook interstitial only when it is loaded and still valid; every other case
     * falls back to showAds2AppList.
     */
    private void showFbAds() {
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            if (fbInterstitialAd.isAdInvalidated()) {
                showAds2AppList();
            } else {
                fbInterstitialAd.show();
            }
        } else {
            showAds2AppList();
        }
    }

    /**
     * Shows the MAX interstitial when it is ready; otherwise it tries the AdMob one.
     */
    private void showMopubAds() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            showAds2AppList();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is requested before super.onBackPressed finishes the activity.
        showAds2Main();
        super.onBackPressed();
    }

    void loadBannerAd() {
        // nextInt(4) + 1 yields 1 to 4, so each of the four banner units has an equal chance.
        int whichAd = new Random().nextInt(4) + 1;
        if (whichAd == 1) {
            adView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID_1", this);
        } else if (whichAd == 2) {
            adView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID_2", this);
        } else if (whichAd == 3) {
            adView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID_3", this);
        } else {
            adView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID_4", this);
        }
        MaxAdViewAdListener adViewAdListener = new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            }
        };
        adView.setListener(adViewAdListener);
        // The banner spans the parent's width at the height given by R.dimen.banner_height.
        int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        // The banner needs R.id.bannerParentView in the layout; without it findViewById returns
        // null and addView throws.
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        ViewGroup parentView = findViewById(R.id.bannerParentView);
        parentView.addView(adView);
        adView.loadAd();
    }

    void loadInterstitialAd() {
        // Picks one of three MAX interstitial units with equal chance, then starts loading it.
        int whichAd = new Random().nextInt(3) + 1;
        if (whichAd == 1) {
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_1", this);
        } else if (whichAd == 2) {
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_2", this);
        } else {
            interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_3", this);
        }


        MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // Loading again after the ad is hidden keeps one ready for the next back press.
                if (interstitialAd != null) {
                    interstitialAd.loadAd();

                }
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // A failed MAX load sets up AdMob, which showMopubAds falls back to while the MAX
                // ad is not ready.
                initAds2AppList();
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                // After a failed display, the MAX ad is loaded again.
                interstitialAd.loadAd();

            }
        };
        interstitialAd.setListener(adListener);

        // Load the first ad
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_choosen);

        MobileAds.initialize(this);

        recyclerView = findViewById(R.id.recycler_view);

        // Must run before the adapter is built, because it may replace appList with a new object
        // and the adapter keeps the reference it is given.
        readAppListFromGson();

        // A grid with a span count of 1 lays the rows out in a single column.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        ApkInfoExtractor apk = new ApkInfoExtractor(this);
        List<String> packageNames = apk.GetAllInstalledApkInfo();
        adapter = new AppListAdapter(this, packageNames, appList);
        recyclerView.setAdapter(adapter);

        loadBannerAd();
        // nextInt(6) + 1 yields 1 to 6: a 1 (one chance in six) sets up only AdMob, and 2 to 6
        // load the MAX interstitial.
        int whichAds = new Random().nextInt(6) + 1;
        if (whichAds == 1) {
            initAds2AppList();
        } else {
            loadInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        // The Facebook ad is non-null only if initFbAds ran.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the AdMob interstitial only if it exists and has loaded; otherwise nothing is shown.
     */
    public void showAds2AppList() {
        if (mInterstitialAd2AppList != null && mInterstitialAd2AppList.isLoaded()) {
            mInterstitialAd2AppList.show();
        }
    }
}
