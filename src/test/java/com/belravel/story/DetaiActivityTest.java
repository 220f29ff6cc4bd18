package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DetaiActivityTest extends AppTestBase {

	private DetaiActivity read(String id) {
		Intent intent = new Intent(context, DetaiActivity.class).putExtra("id", id).putExtra("title", "");
		return Robolectric.buildActivity(DetaiActivity.class, intent).setup().get();
	}

	private static String page(DetaiActivity activity) {
		WebView webView = activity.findViewById(R.id.content);
		return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private static String text(DetaiActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private LessonDataSource keep(String content) {
		LessonDataSource datasource = new LessonDataSource(context).createDatabase();
		datasource.open();
		datasource.updateStory(20, "Chiếc ô xanh", "img/tinhyeu.png", content, 21, 0, null);
		return datasource;
	}

	@Test
	public void storyNotStoredIsFetchedFromTheServiceWithABanner() throws Exception {
		DetaiActivity activity = read("19");
		waitFor(() -> page(activity).contains("Cô giữ lá thư"));
		assertTrue(page(activity).contains("file:///android_asset/style.css"));
		assertEquals("50", text(activity, R.id.vote_text));
		assertTrue(((ViewGroup) activity.findViewById(R.id.adFrame)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void storedStoryIsReadFromTheDatabaseAndMenuRefreshDownloadsItAgain() throws Exception {
		LessonDataSource datasource = keep("<p>Văn bản đã lưu</p>");
		DetaiActivity activity = read("20");
		assertTrue(page(activity).contains("Văn bản đã lưu"));
		assertEquals("Chiếc ô xanh", activity.getTitle().toString());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> page(activity).contains("Trời mưa"));
		assertTrue(datasource.getStoryById(20L).getContent().contains("Trời mưa"));
	}

	@Test
	public void offlineTheStoredStoryIsReadAndAStoryWithoutTextAsksForARefresh() {
		keep("<p>Văn bản đã lưu</p>");
		goOffline();
		DetaiActivity activity = read("20");
		assertTrue(page(activity).contains("Văn bản đã lưu"));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adFrame)).getChildCount());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(string(R.string.please_connect_to_read), lastToast());

		keep(null);
		assertTrue(page(read("20")).contains(string(R.string.please_refresh)));

		read("19");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void likeIsCountedOnceAndKept() throws Exception {
		LessonDataSource datasource = keep("<p>Văn bản</p>");
		DetaiActivity activity = read("20");
		activity.findViewById(R.id.vote).performClick();
		waitFor(() -> text(activity, R.id.vote_text).equals("22"));
		assertEquals(String.format(string(R.string.like_str), "21"), lastToast());
		ImageView icon = activity.findViewById(R.id.vote_icon);
		assertEquals(R.drawable.liked, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(1, datasource.getStoryById(20L).getIs_voted());
		assertEquals(22, datasource.getStoryById(20L).getVote());

		activity.findViewById(R.id.vote).performClick();
		assertEquals(string(R.string.liked_str), lastToast());
	}

	@Test
	public void nightModeSwitchesColoursAndIsKept() {
		keep("<p>Văn bản</p>");
		DetaiActivity activity = read("20");
		activity.findViewById(R.id.read_night).performClick();
		assertEquals(string(R.string.read_date), text(activity, R.id.read_night));
		assertTrue(page(activity).contains("#000000"));

		DetaiActivity next = read("20");
		assertEquals(string(R.string.read_date), text(next, R.id.read_night));
		assertTrue(page(next).contains("#000000"));
		next.findViewById(R.id.read_night).performClick();
		assertFalse(page(next).contains("#000000"));
		assertFalse(prefs().getBoolean("read_night", true));
	}

	@Test
	public void shareSendsTitleAndStoryAndMenuOpensStorePages() {
		keep("<p>Văn bản đã lưu</p>");
		DetaiActivity activity = read("20");
		activity.findViewById(R.id.sync_story).performClick();
		shadowOf(activity).clickMenuItem(R.id.share_face);
		for (int i = 0; i < 2; i++) {
			Intent share = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			String text = share.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.startsWith("Chiếc ô xanh") && text.contains("Văn bản đã lưu"));
		}
		shadowOf(activity).clickMenuItem(R.id.rate_app);
		assertEquals("market://details?id=com.belravel.story", startedUri(activity).toString());
		shadowOf(activity).clickMenuItem(R.id.other_app);
		assertEquals("market://developer?id=Sample+Studio", startedUri(activity).toString());
	}
}
