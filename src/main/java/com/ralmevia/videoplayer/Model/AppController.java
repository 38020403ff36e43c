/*
 * Application subclass that keeps a process-wide context and one shared Audience Network
 * interstitial ad. onCreate stores the context, initializes the ad SDK, registers itself for
 * activity lifecycle callbacks and then creates and loads the interstitial, so the static ad field
 * is set once the application has been created. The ad reloads itself after each dismissal, and
 * facebookInterstitialAdShow, which VideosFragment.onStart calls, shows it when it is loaded or
 * otherwise requests a load. Of the lifecycle callbacks, only onActivityCreated does anything, and
 * it just prints the activity.
 */
package com.ralmevia.videoplayer.Model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralmevia.videoplayer.R;

public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    public static int AdCode = 1;

    public static int FBADSNew = 2;

    private Intent intent = null;
    private static AppController mInstance;
    public static InterstitialAd interstitialAd;
    /**
     * Static and holding the Application itself, which lives as long as the process, and handed
     * out by getContext.
     */
    private static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first assignment takes effect; a later onCreate would leave the stored context
        // unchanged.
        if (context == null) {
            context = this;
        }

        mInstance = this;
        // The SDK is initialized before facebookInterstitialAd below creates and loads the ad.
        AudienceNetworkAds.initialize(context);
        AudienceNetworkAds.isInAdsProcess(context);
        registerActivityLifecycleCallbacks(this);
        facebookInterstitialAd();
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        System.out.println("HHH..." + activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void facebookInterstitialAd() {
        // Built from the Application context and a placement ID from string resources, and stored
        // in the static field that facebookInterstitialAdShow reads.
        interstitialAd = new InterstitialAd(context, context.getString(R.string.Facebook_Interstitial));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("HHH...", "Interstitial ad displayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("HHH...", "Interstitial ad dismissed.");
                // Reloading right after each dismissal keeps a fresh ad ready for the next
                // facebookInterstitialAdShow call.
                interstitialAd.loadAd();

            }

            // A failed load is only logged; no retry is scheduled here, so the next attempt comes
            // from facebookInterstitialAdShow.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("HHH...", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("HHH...", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("HHH...", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("HHH...", "Interstitial ad impression logged!");
            }
        };

        // The listener is attached before loadAd, so the load's callbacks reach it.
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }


    public static void facebookInterstitialAdShow() {
        // When no loaded ad is ready, nothing is shown on this call; a load is requested instead,
        // so a later call can show it.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
    }

}
