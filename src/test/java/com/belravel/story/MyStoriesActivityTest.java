/*
 * Checks with Robolectric that the kept-stories screen shows the title passed in its Intent, lists
 * stories saved through LessonDataSource, and starts DetaiActivity with the tapped story's id and
 * title. It also checks that ModelAdapter picks up rows added to its backing list after
 * notifyDataSetChanged.
 */
package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyStoriesActivityTest extends AppTestBase {

	@Test
	public void listsTheKeptStoriesAndOpensTheReader() {
		LessonDataSource datasource = new LessonDataSource(context).createDatabase();
		datasource.open();
		// Two stories are saved, and the test expects them as rows in this order: id 19 first,
		// then 20.
		datasource.updateStory(19, "Lá thư cuối", "img/tinhyeu.png", "<p>Văn bản</p>", 51, 1, null);
		datasource.updateStory(20, "Chiếc ô xanh", "img/tinhyeu.png", "<p>Văn bản</p>", 21, 0, null);

		Intent intent = new Intent(context, MyStoriesActivity.class).putExtra("title", "Truyện đã tải");
		MyStoriesActivity activity = Robolectric.buildActivity(MyStoriesActivity.class, intent).setup().get();
		assertEquals("Truyện đã tải", activity.getTitle().toString());
		ListView list = activity.findViewById(R.id.list);
		// Robolectric does not lay out the ListView on its own, so populateItems builds the row
		// views that getChildCount and getChildAt read.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Lá thư cuối", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
		assertEquals("Chiếc ô xanh", ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText().toString());

		// getNextStartedActivity returns the Intent that the item-click handler passed to
		// startActivity. The id extra is expected as the string "19", not a number.
		shadowOf(list).performItemClick(0);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetaiActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("19", reader.getStringExtra("id"));
		assertEquals("Lá thư cuối", reader.getStringExtra("title"));
	}

	@Test
	public void rowsAddedToTheListShowOnceTheAdapterIsNotified() {
		List<Story> stories = new ArrayList<Story>();
		// The adapter is given the same list that is filled below, so this test passes only if the
		// adapter reads that list.
		ModelAdapter adapter = new ModelAdapter(context, stories);
		Story story = new Story();
		story.setId(19L);
		story.setTitle("Lá thư cuối");
		stories.add(story);
		adapter.notifyDataSetChanged();
		// A null convertView asks for a new row.
		View row = adapter.getView(0, null, new FrameLayout(context));
		assertEquals("Lá thư cuối", ((TextView) row.findViewById(R.id.label)).getText().toString());
		// getItemId must return the story's id (19), not the row position (0).
		assertEquals(19L, adapter.getItemId(0));
	}
}
