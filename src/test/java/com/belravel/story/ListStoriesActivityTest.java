package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.story.helper.BelravelHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stub.StoriesServer;

public class ListStoriesActivityTest extends AppTestBase {

	private ActivityController<ListStoriesActivity> open(String id, String title) {
		Intent intent = new Intent(context, ListStoriesActivity.class).putExtra("id", id).putExtra("title", title);
		return Robolectric.buildActivity(ListStoriesActivity.class, intent).setup();
	}

	private ListStoriesActivity openAndWait(String id, int rows) throws InterruptedException {
		ListStoriesActivity activity = open(id, "Truyện").get();
		waitFor(() -> rows(activity).getChildCount() == rows);
		return activity;
	}

	private static ViewGroup rows(ListStoriesActivity activity) {
		return activity.findViewById(R.id.list_stories);
	}

	@Test
	public void categoryShowsFifteenStoriesAndLoadMoreAddsTheRest() throws Exception {
		// story 7 was liked on this device before
		Intent reader = new Intent(context, DetaiActivity.class).putExtra("id", "7").putExtra("title", "");
		DetaiActivity detail = Robolectric.buildActivity(DetaiActivity.class, reader).setup().get();
		detail.findViewById(R.id.vote).performClick();
		waitFor(() -> lastToast() != null);

		ListStoriesActivity activity = openAndWait("3", 15);
		assertEquals("Hàng xóm ồn ào", texts(rows(activity), R.id.label).get(0));
		assertEquals("42", texts(rows(activity), R.id.vote_text).get(0));
		ImageView liked = rows(activity).getChildAt(0).findViewById(R.id.vote_icon);
		assertEquals(R.drawable.liked, shadowOf(liked.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sync).getVisibility());
		File image = new File(activity.getFileDir(activity), "cuoi.png");
		waitFor(image::exists);
		assertTrue(image.exists());

		activity.findViewById(R.id.sync).performClick();
		waitFor(() -> rows(activity).getChildCount() == 18);
		assertEquals("Quả táo", texts(rows(activity), R.id.label).get(17));
		assertEquals(View.GONE, activity.findViewById(R.id.sync).getVisibility());
	}

	@Test
	public void offlineWithNothingStoredShowsTheConnectMessage() {
		goOffline();
		ListStoriesActivity activity = open("3", "Truyện cười").get();
		assertEquals(string(R.string.please_connect_internet), ((TextView) activity.findViewById(R.id.fullscreen_content)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.sync).getVisibility());
	}

	@Test
	public void serviceFailingLeavesLoadMoreReadyToTryAgain() throws Exception {
		((HttpServer) System.getProperties().get(StoriesServer.class.getName())).stop(0);
		ListStoriesActivity activity = open("3", "Truyện cười").get();
		Button loadMore = activity.findViewById(R.id.sync);
		waitFor(() -> loadMore.isClickable());
		assertEquals(string(R.string.load_more), loadMore.getText().toString());
		assertTrue(loadMore.isClickable());
	}

	@Test
	public void cachedImagesWithAQueryStringKeepTheirOwnNames() throws Exception {
		LessonDataSource datasource = new LessonDataSource(context).createDatabase();
		datasource.open();
		datasource.updateStory(31, "A", "http://stories.example/truyen_ngan/img/a.png?v=1", "x", 5, 0, null);
		datasource.updateStory(32, "B", "http://stories.example/truyen_ngan/img/b.png?v=1", "x", 4, 0, null);
		datasource.updateStoryType("3", "31");
		datasource.updateStoryType("3", "32");
		File dir = new File(BelravelHelper.getFileDir(context));
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a.png"));
		ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "b.png"));
		goOffline();
		ListStoriesActivity activity = open("3", "Truyện cười").get();
		for (int i = 0; i < 2; i++) {
			ImageView icon = rows(activity).getChildAt(i).findViewById(R.id.icon);
			assertEquals(3 + 2 * i, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void sortingReordersTheListAndIsKeptForNextTime() throws Exception {
		ListStoriesActivity activity = openAndWait("2", 2);
		assertEquals(Arrays.asList("Lá thư cuối", "Chiếc ô xanh"), texts(rows(activity), R.id.label));
		shadowOf(activity).clickMenuItem(R.id.sort_by_title_a_z);
		assertEquals(Arrays.asList("Chiếc ô xanh", "Lá thư cuối"), texts(rows(activity), R.id.label));
		assertEquals(" title ASC", prefs().getString("inOrderString", null));

		ListStoriesActivity next = open("2", "Truyện tình yêu").get();
		assertEquals(Arrays.asList("Chiếc ô xanh", "Lá thư cuối"), texts(rows(next), R.id.label));
	}

	@Test
	public void hidingReadStoriesSwitchesTheMenuAndIsSentToTheService() throws Exception {
		Intent reader = new Intent(context, DetaiActivity.class).putExtra("id", "21").putExtra("title", "");
		DetaiActivity detail = Robolectric.buildActivity(DetaiActivity.class, reader).setup().get();
		waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL() != null);

		ListStoriesActivity activity = openAndWait("2", 2);
		shadowOf(activity).clickMenuItem(R.id.hide_read_story);
		assertEquals(1L, prefs().getLong("hide_read_story", 0));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(string(R.string.show_read_story), menu.findItem(R.id.hide_read_story).getTitle().toString());

		ListStoriesActivity life = openAndWait("6", 1);
		assertEquals(Arrays.asList("Chuyến xe đêm"), texts(rows(life), R.id.label));
	}

	@Test
	public void comingBackOfflineRebuildsFromTheDatabaseAndRowsOpenTheReader() throws Exception {
		ActivityController<ListStoriesActivity> controller = open("3", "Truyện cười");
		waitFor(() -> rows(controller.get()).getChildCount() == 15);
		List<String> shown = texts(rows(controller.get()), R.id.label);
		goOffline();
		controller.pause().resume();
		assertEquals(shown, texts(rows(controller.get()), R.id.label));

		ListStoriesActivity again = open("3", "Truyện cười").get();
		assertEquals(shown, texts(rows(again), R.id.label));
		rows(again).getChildAt(0).performClick();
		Intent reader = shadowOf(again).getNextStartedActivity();
		assertEquals(DetaiActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("7", reader.getStringExtra("id"));
		assertEquals("Hàng xóm ồn ào", reader.getStringExtra("title"));
	}

	@Test
	public void otherAppsOpensTheStorePageAndLeavesTheListAndOrder() throws Exception {
		ListStoriesActivity activity = openAndWait("2", 2);
		shadowOf(activity).clickMenuItem(R.id.other_app);
		assertEquals("market://developer?id=Sample+Studio", startedUri(activity).toString());
		assertEquals(Arrays.asList("Lá thư cuối", "Chiếc ô xanh"), texts(rows(activity), R.id.label));
		assertNull(prefs().getString("inOrder", null));
	}
}
