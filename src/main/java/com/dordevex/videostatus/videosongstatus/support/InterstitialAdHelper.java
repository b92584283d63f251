package com.dordevex.videostatus.videosongstatus.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordevex.videostatus.videosongstatus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Shows a Facebook Audience Network interstitial. The placement id comes from
 * R.string.interstital_facebook.
 */
public class InterstitialAdHelper {
    private InterstitialAd interstitialAd;
    Context context;

    public InterstitialAdHelper(Context context) {
        this.context=context;
    }

    public void loadAd() {

        // Each call destroys the previous ad object and replaces it in the field with a new one.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd=new InterstitialAd(context,context.getResources().getString(R.string.interstital_facebook));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // The ad is shown the moment it finishes loading; nothing holds it for later.
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();

    }

    // Loads and shows an ad on every sixth call, counting calls in the preferences
    public void showAdIfDue(SharedPreferences pref) {

            int current = pref.getInt("Ads",0);
            // The counter is read before it is incremented, so the first call sees 0. Ads
            // therefore load on calls 7, 13, 19 and so on, when the stored value is 6, 12 or 18.
            if (current > 0 && current % 6 == 0) {
                loadAd();
            }
            current++;
            // The counter goes up whether or not an ad loads. apply writes in the background.
            pref.edit().putInt("Ads",current).apply();

    }
}
