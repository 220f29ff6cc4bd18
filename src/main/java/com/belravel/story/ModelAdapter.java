/*
 * Adapts a list of Story objects to row_story rows. Each row shows the story title and an image
 * that ImageLoader loads from a fixed base URL followed by getIntroImg.
 */
package com.belravel.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ModelAdapter extends BaseAdapter {

	private List<Story> arrayLesson;
	LayoutInflater inflater;
	public ImageLoader imageLoader;

	public ModelAdapter(Context context, List<Story> arrayLesson) {
		inflater = LayoutInflater.from(context);
		this.arrayLesson = arrayLesson;
		// getView, getItemId, getCount and getItem all read the list passed in, so changes to it show
		// once the adapter is notified.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    Story story = arrayLesson.get(position);
	    // A new row is inflated on every call and convertView is ignored, so rows are never
	    // reused.
	    View row = inflater.inflate(R.layout.row_story, parent, false);
	   
	    ImageView icon = (ImageView) row.findViewById(R.id.icon);
	    String url = "http://stories-cdn.example/android/truyen_ngan/"+story.getIntroImg();
	    imageLoader.DisplayImage(url, icon);
	    
	    TextView textView = (TextView) row.findViewById(R.id.label);
	    textView.setText(story.getTitle());
	    
	    return row;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if (arrayLesson != null) {
			return arrayLesson.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns Integer 0 instead of a Story when the list is null or empty.
		if (arrayLesson != null && arrayLesson.size() > 0)
			return arrayLesson.get(position);
		else
			return 0;
	}

	@Override
	public long getItemId(int position) {
		// Reads the list directly, with no null check, and uses the story's getId as the row id.
		return arrayLesson.get(position).getId();
	}
}
