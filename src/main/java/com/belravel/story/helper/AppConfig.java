package com.belravel.story.helper;

/**
 * App settings: the start-app key (replaced by the promote config) and the ad unit ids, which are
 * Google's published sample ids.
 */
public class AppConfig {
	public static String KEY_STARTAPP = "";
	public static final String ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
	public static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
}
