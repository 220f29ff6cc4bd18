package com.belravel.story;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LessonDataSourceTest {
	private LessonDataSource datasource;

	@Before
	public void open() {
		datasource = new LessonDataSource(RuntimeEnvironment.getApplication()).createDatabase();
		datasource.open();
	}

	@Test
	public void updateStoryInsertsANewIdUpdatesAKnownOneAndEmptyContentKeepsTheText() {
		datasource.updateStory(5, "Cũ", "a.png", "Văn bản", 3, 0, null);
		datasource.updateStory(5, "Mới", "b.png", "", 4, 1, null);
		Story story = datasource.getStoryById(5L);
		assertEquals("Mới", story.getTitle());
		assertEquals("b.png", story.getIntroImg());
		assertEquals("Văn bản", story.getContent());
		assertEquals(4, story.getVote());
		assertEquals(1, story.getIs_voted());
		assertEquals(1, datasource.getAllLesson().size());
	}

	@Test
	public void unknownStoryHasIdZero() {
		assertEquals(0, datasource.getStoryById(42L).getId());
		assertEquals("", datasource.getStoryById(42L).getTitle());
	}

	@Test
	public void updateStoryTypeKeepsAPairOnce() {
		datasource.updateStoryType("3", "5");
		datasource.updateStoryType("3", "5");
		datasource.updateStoryType("2", "5");
		assertArrayEquals(new String[] {"3", "2"}, datasource.getTypesStory("5"));
	}

	@Test
	public void storiesOfATypeArePagedInTheGivenOrder() {
		String[] titles = {"C", "A", "D", "B"};
		for (int i = 0; i < titles.length; i++) {
			datasource.updateStory(i + 1, titles[i], "", "x", i, 0, null);
			datasource.updateStoryType("3", Integer.toString(i + 1));
		}
		datasource.updateStory(9, "AA", "", "x", 0, 0, null);
		datasource.updateStoryType("2", "9");
		List<String> page = new ArrayList<String>();
		for (Story story : datasource.getAllStoriesType("3", " title ASC", 2, 1)) {
			page.add(story.getTitle());
		}
		assertEquals(List.of("B", "C"), page);
	}

	@Test
	public void maxDateAddsTheUpdatedColumnWhenMissing() {
		assertEquals("", datasource.getMaxDate());
		assertNull(datasource.getMaxDate());
		datasource.addUpdatedColumn();
		datasource.updateStory(1, "A", "", "x", 0, 0, "2026-01-02 08:00:00");
		datasource.updateStory(2, "B", "", "x", 0, 0, "2026-03-04 08:00:00");
		assertEquals("2026-03-04 08:00:00", datasource.getMaxDate());
	}

	@Test
	public void keptStoriesAreTheOnesWithTextLikedOrNot() {
		datasource.updateStory(1, "A", "", "x", 0, 1, null);
		datasource.updateStory(2, "B", "", "x", 0, 0, null);
		datasource.updateStory(3, "C", "", null, 0, 1, null);
		assertEquals(2, datasource.getAllStories(null).size());
		assertEquals("B", datasource.getAllStories(null).get(1).getTitle());
	}
}
