package com.belravel.story;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.story.helper.BelravelHelper;

import java.io.File;

/**
 * Common base of the screens: the application for ads, and preferences kept through
 * BelravelHelper, so every preference lives in the one file the helper uses.
 */
public class BaseActivity extends AppCompatActivity {
	protected StoryApplication app;
	private BelravelHelper baseHelper = new BelravelHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (StoryApplication) getApplication();
	}

	public boolean getBoolPreference(String key, boolean defaultValue) {
		return baseHelper.getBooleanPref(key, defaultValue);
	}

	public void setBoolPreference(String key, boolean value) {
		baseHelper.setBooleanPref(key, value);
	}

	public Long getCPreference(String key) {
		return baseHelper.getLongPref(key);
	}

	public void setPreference(String key, Long value) {
		baseHelper.setLongPref(key, value);
	}

	public File getFileDir(Context context) {
		return new File(BelravelHelper.getFileDir(context));
	}

	public void gotoApp(String packageName) {
		baseHelper.gotoApp(packageName);
	}

	public boolean is_show_ad() {
		return baseHelper.isShowAd();
	}
}
