package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyStoriesActivityTest extends AppTestBase {

	@Test
	public void listsTheKeptStoriesAndOpensTheReader() {
		LessonDataSource datasource = new LessonDataSource(context).createDatabase();
		datasource.open();
		datasource.updateStory(19, "Lá thư cuối", "img/tinhyeu.png", "<p>Văn bản</p>", 51, 1, null);
		datasource.updateStory(20, "Chiếc ô xanh", "img/tinhyeu.png", "<p>Văn bản</p>", 21, 0, null);

		Intent intent = new Intent(context, MyStoriesActivity.class).putExtra("title", "Truyện đã tải");
		MyStoriesActivity activity = Robolectric.buildActivity(MyStoriesActivity.class, intent).setup().get();
		assertEquals("Truyện đã tải", activity.getTitle().toString());
		ListView list = activity.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("Lá thư cuối", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetaiActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("19", reader.getStringExtra("id"));
		assertEquals("Lá thư cuối", reader.getStringExtra("title"));
	}
}
