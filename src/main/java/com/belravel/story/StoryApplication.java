package com.belravel.story;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.belravel.story.helper.AppConfig;
import com.belravel.story.helper.BelravelHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: keeps one interstitial ad for all screens and puts the banner into a screen.
 */
public class StoryApplication extends Application {
	private InterstitialAd interstitialAd;

	public void loadAdmobInterstitialAd() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(AppConfig.ADMOB_INTERSTITIAL_ID);
		}
		if (!interstitialAd.isLoaded()) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	public void showAdmobInterstitialAd(Activity activity, BelravelHelper helper) {
		if (helper.isShowAd() && interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	public void _loadBanner(Activity activity, BelravelHelper helper) {
		if (!helper.isShowAd()) {
			return;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppConfig.ADMOB_BANNER_ID);
		LinearLayout adFrame = (LinearLayout) activity.findViewById(R.id.adFrame);
		adFrame.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
