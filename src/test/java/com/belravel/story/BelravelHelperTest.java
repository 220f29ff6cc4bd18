package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.story.helper.AppConfig;
import com.belravel.story.helper.BelravelHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BelravelHelperTest extends AppTestBase {

	private BelravelHelper helper() {
		return new BelravelHelper(Robolectric.buildActivity(AppCompatActivity.class).create().get());
	}

	@Test
	public void adsShowOnlyOnlineInTheFreeVersion() {
		BelravelHelper helper = helper();
		assertTrue(helper.isShowAd());
		helper.setProVersion(true);
		assertFalse(helper.isShowAd());
		helper.setProVersion(false);
		goOffline();
		assertFalse(helper.isShowAd());
	}

	@Test
	public void popupWaitsForItsTimeAndStopsOnceRated() {
		BelravelHelper helper = helper();
		assertTrue(helper.isShowPopup());
		helper.setLongPref("nextShowAd", System.currentTimeMillis() + 60000);
		assertFalse(helper.isShowPopup());
		helper.setLongPref("nextShowAd", 0L);
		helper.setBooleanPref("rated_5_star", true);
		assertFalse(helper.isShowPopup());
	}

	@Test
	public void startAppKeyFallsBackToAppConfig() {
		BelravelHelper helper = helper();
		assertEquals(AppConfig.KEY_STARTAPP, helper.getKeyStartApp());
		helper.setPrefString("key_startapp", "");
		assertEquals(AppConfig.KEY_STARTAPP, helper.getKeyStartApp());
		helper.setPrefString("key_startapp", "stored-key");
		assertEquals("stored-key", helper.getKeyStartApp());
	}
}
