package com.ralmevia.videoplayer.Model;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.ralmevia.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads Audience Network ads for one activity, which serves as the context for creating ads and
 * inflating layouts. Each call creates its own ad object.
 */
public class FacebookAds {

    private Activity activity;

    public FacebookAds(Activity activity) {
        this.activity = activity;
    }


    /**
     * Requests a native ad and, once it loads, replaces the contents of container with it. If
     * loading fails, container is left as it was.
     */
    public void facebookNativeAd(final RelativeLayout container) {
        // Create a native ad request with the placement ID from the string resources.
        final NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.Facebook_Native));

        // Create listeners for the Native Ad
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("HHH...", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("HHH...", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("HHH...", "Native ad is loaded and ready to be displayed!");
                // Only show the ad this listener was created for
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(nativeAd, container);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("HHH...", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("HHH...", "Native ad impression logged!");
            }
        };

        nativeAd.setAdListener(nativeAdListener);

        // Request an ad
        nativeAd.loadAd();

    }

    /**
     * Builds the native ad view from layout_fb_native_ad and hands the title, button, media and
     * icon views to the SDK.
     */
    private void inflateAd(NativeAd nativeAd, RelativeLayout container) {

        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = LayoutInflater.from(activity).inflate(R.layout.layout_fb_native_ad_container, null).findViewById(R.id.native_ad_container);
        // nativeAdLayout is never added to the screen. It serves only as the layout-params parent
        // for adView and as the host passed to AdOptionsView.
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_fb_native_ad, nativeAdLayout, false);
        // Emptied first so a second load replaces the previous ad instead of adding below it.
        container.removeAllViews();
        container.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
        // Clearing and then inserting at index 0 leaves the AdChoices view as the only child.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // The other text views stay non-clickable. The media and icon views are passed to the SDK
        // as separate arguments.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Unlike AppController's shared ad, this creates a new interstitial on every call, shows it as
     * soon as it loads, and destroys it, not reloading it, once it is dismissed or fails.
     */
    public void facebookInterstitialAd() {
        // Create the interstitial unit with the placement ID from the string resources.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getString(R.string.Facebook_Interstitial));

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
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("HHH...", "Interstitial ad failed to load: " + adError.getErrorMessage());
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("HHH...", "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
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

        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }


    /**
     * Same flow as facebookNativeAd, but with the native banner placement and layout, and it logs
     * through System.out instead of Log.
     */
    public void facebookNativeBannerAd(final RelativeLayout container) {
        // Create the native banner ad
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.Facebook_Native_Banner));

        // Create a native ad listener
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                System.out.println("HHH...Native ad finished downloading all assets.");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                System.out.println("HHH...Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                System.out.println("HHH...Native ad is loaded and ready to be displayed!");
                // Only show the ad this listener was created for
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd_NativeBanner(nativeBannerAd, container);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                System.out.println("HHH...Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                System.out.println("HHH...Native ad impression logged!");
            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);

        // load the ad
        nativeBannerAd.loadAd();
    }


    /**
     * Banner version of inflateAd: it has no MediaView or body text, and the icon view is the only
     * media view passed at registration.
     */
    private void inflateAd_NativeBanner(NativeBannerAd nativeBannerAd, RelativeLayout container) {

        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = LayoutInflater.from(activity).inflate(R.layout.layout_fb_native_ad_container, null).findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_fb_native_banner_ad, nativeAdLayout, false);
        // Emptied first so a later load replaces the previous banner.
        container.removeAllViews();
        container.addView(adView);

        // Add the AdChoices icon, then create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Each findViewById result is cast to its declared type. If the layout's view is of
        // another type, the assignment throws ClassCastException.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }
}
