package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

public class ListTypesActivityTest extends AppTestBase {
	private static final String PROMOTE = "[{\"package\":\"com.promo.one\",\"title\":\"Học ngữ pháp\",\"image\":\"/a.png\",\"groups\":[]},"
			+ "{\"package\":\"com.promo.two\",\"title\":\"Xem tử vi\",\"image\":\"/b.png\",\"groups\":[]},{\"adrate\":5,\"key_startapp\":\"\"}]";
	private ActivityController<ListTypesActivity> controller;

	private ListTypesActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(ListTypesActivity.class).setup();
		ListTypesActivity activity = controller.get();
		waitFor(() -> rows(activity).getChildCount() > 1);
		return activity;
	}

	private static ViewGroup rows(ListTypesActivity activity) {
		return activity.findViewById(R.id.txtrung);
	}

	@Test
	public void firstLaunchAsksTheLanguageAndListsItsCategories() throws Exception {
		ListTypesActivity activity = launch();
		assertEquals(Arrays.asList("Truyện đã tải", "Truyện tình yêu", "Truyện cười", "Truyện đời sống"), texts(rows(activity), R.id.label));
		assertEquals("vi", prefs().getString("lang", null));

		AlertDialog language = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) language = (AlertDialog) dialog;
		}
		language.getListView().performItemClick(null, 0, 0);
		assertEquals("en", prefs().getString("lang", null));
		assertEquals(Arrays.asList("Truyện đã tải", "Funny stories", "Love stories"), texts(rows(activity), R.id.label));
		assertEquals(View.GONE, activity.findViewById(R.id.promoteApp).getVisibility());
	}

	@Test
	public void storedCategoriesAreReadFromTheDatabaseAndRowsOpenTheirScreens() throws Exception {
		launch().finish();
		ListTypesActivity activity = Robolectric.buildActivity(ListTypesActivity.class).setup().get();
		assertEquals(4, rows(activity).getChildCount());

		rows(activity).getChildAt(2).performClick();
		Intent stories = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListStoriesActivity.class.getName(), stories.getComponent().getClassName());
		assertEquals("3", stories.getStringExtra("id"));
		assertEquals("Truyện cười", stories.getStringExtra("title"));

		rows(activity).getChildAt(0).performClick();
		Intent mine = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyStoriesActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("Truyện đã tải", mine.getStringExtra("title"));
	}

	@Test
	public void menuRefreshesRatesAndOpensOtherApps() throws Exception {
		prefs().edit().putString("lang", "vi").commit();
		ListTypesActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(0, rows(activity).getChildCount());
		waitFor(() -> rows(activity).getChildCount() == 4);
		assertEquals(4, rows(activity).getChildCount());

		shadowOf(activity).clickMenuItem(R.id.rate_app);
		assertEquals("market://details?id=com.belravel.story", startedUri(activity).toString());
		shadowOf(activity).clickMenuItem(R.id.other_app);
		assertEquals("market://details?id=com.exampledev.photodic", startedUri(activity).toString());
		assertEquals(0, rows(activity).getChildCount());
		// the refresh ends here, so its reply does not reach the next test
		waitFor(() -> rows(activity).getChildCount() == 4);

		goOffline();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(string(R.string.please_connect_internet), lastToast());
	}

	@Test
	public void storedPromotionFillsThePromotedRowAndAppButtonsOpenTheirStorePages() throws Exception {
		prefs().edit().putString("lang", "vi").putString("promote", PROMOTE).commit();
		ListTypesActivity activity = launch();
		assertEquals("Xem tử vi", ((TextView) activity.findViewById(R.id.cung_hoang_dao)).getText().toString());
		// the promote service is out of reach, so the stored config stays
		assertEquals(PROMOTE, prefs().getString("promote", null));

		View promote = activity.findViewById(R.id.promoteApp);
		promote.performClick();
		assertEquals("market://details?id=com.promo.two", startedUri(activity).toString());
		ViewGroup buttons = (ViewGroup) ((ViewGroup) promote.getParent()).getChildAt(3);
		String[] apps = {"com.exampledev.medical", "com.demoapps.ieltsvocabularies", "com.demoapps.envidic"};
		for (int i = 0; i < apps.length; i++) {
			buttons.getChildAt(i).performClick();
			assertEquals("market://details?id=" + apps[i], startedUri(activity).toString());
		}
	}

	@Test
	public void backShowsTheDefaultPopupWhoseButtonsOpenAppsOrFinish() throws Exception {
		prefs().edit().putString("lang", "vi").putBoolean("rated_5_star", true).commit();
		ListTypesActivity activity = launch();
		activity.onBackPressed();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals("market://details?id=com.samplelearn.englishgrammarfree", startedUri(activity).toString());
		popup.findViewById(R.id.englishlistening).performClick();
		assertEquals("market://details?id=com.samplelearn.dailyvoc", startedUri(activity).toString());
		popup.findViewById(R.id.dialogButtonCancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithStoredPromotionShowsThePromotedApps() throws Exception {
		prefs().edit().putString("lang", "vi").putBoolean("rated_5_star", true).putString("promote", PROMOTE).commit();
		ListTypesActivity activity = launch();
		activity.onBackPressed();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Học ngữ pháp", ((TextView) popup.findViewById(R.id.text)).getText().toString());
		assertEquals("Xem tử vi", ((TextView) popup.findViewById(R.id.textlsn)).getText().toString());
		popup.findViewById(R.id.englishlistening).performClick();
		assertEquals("market://details?id=com.promo.two", startedUri(activity).toString());
		goOffline();
		popup.findViewById(R.id.dialogButtonCancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(instrumentedPackages = "com.belravel.story") // so that the app's clock follows Robolectric's
	public void ratingFromTheBackPromptIsRecordedOnReturn() throws Exception {
		prefs().edit().putString("lang", "vi").commit();
		ListTypesActivity activity = launch();
		Dialog prompt = null;
		// the prompt comes at random, about one back press in two
		for (int i = 0; i < 60 && !(prompt instanceof AlertDialog); i++) {
			activity.onBackPressed();
			prompt = ShadowDialog.getLatestDialog();
		}
		((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.belravel.story", startedUri(activity).toString());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
		controller.pause().resume();
		assertTrue(prefs().getBoolean("rated_5_star", false));
		assertTrue(activity.isFinishing());
	}
}
