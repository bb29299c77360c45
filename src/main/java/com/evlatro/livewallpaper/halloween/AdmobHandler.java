/*
 * Loads a banner into the given AdView and, when asked, a full-screen interstitial, both from one
 * shared AdRequest, then shows interstitials under a rate limit. The limit's state is static, so
 * every AdmobHandler instance counts toward the same window.
 */
package com.evlatro.livewallpaper.halloween;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobHandler {
	public static final boolean sIsEnableAdmob = true;
	public static final boolean sIsTestingMode = false;
	public static String sFullScreenAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * Shared by all instances: -1 means no window is running, otherwise the uptime at which the
	 * current five-minute window began.
	 */
	private static long prevTime = -1;
	private static int count = 0;
	
	private InterstitialAd mInterstitial = null;
    private AdRequest adRequest = null;

    public AdmobHandler(AdView adView, Context context, boolean needFullscreenAd) {
        adView.setVisibility(View.VISIBLE);

        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(sFullScreenAdId);

        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (needFullscreenAd) {
        	mInterstitial.loadAd(adRequest);
        }
    }

    public void showInterstitial() {
		// at most one pair of interstitials every five minutes
		if (prevTime != -1 && Math.abs(SystemClock.uptimeMillis() - prevTime) < 5 * 60 * 1000)
			return;
		// count toggles so that interstitials come in pairs. The first call leaves prevTime at -1,
		// so the next call also passes. The second call stamps prevTime. For example, calls at 0 s
		// and 10 s both proceed, a call at 60 s returns, and calls are allowed again from about
		// 310 s.
		switch (count) {
		case 0:
			count = 1;
			prevTime = -1;
			break;
		default:
			prevTime = SystemClock.uptimeMillis();
			count = 0;
			break;
		}
        if (mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
        } else {
        	mInterstitial.loadAd(adRequest);
		    // When no ad is ready, a load is requested and the ad is shown as soon as it arrives.
		    mInterstitial.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		        	if (mInterstitial.isLoaded()) {
	                    mInterstitial.show();
		        	}
		        }
		    });
		}
    }
}
