package com.belravel.story;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * The stories kept on the device; tapping one opens the reader.
 */
public class MyStoriesActivity extends BaseActivity {
	LessonDataSource datasource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_stories);
		setTitle(getIntent().getStringExtra("title"));

		datasource = new LessonDataSource(this);
		datasource.open();
		final List<Story> stories = datasource.getAllStories(null);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ModelAdapter(this, stories));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Story story = stories.get(position);
				Intent intent = new Intent(MyStoriesActivity.this, DetaiActivity.class);
				intent.putExtra("id", Long.toString(story.getId()));
				intent.putExtra("title", story.getTitle());
				startActivity(intent);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		datasource.close();
	}
}
