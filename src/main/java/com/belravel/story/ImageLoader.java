package com.belravel.story;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * Shows an image from the network in an ImageView, through Ion's cache.
 */
public class ImageLoader {
	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		Ion.with(context).load(url).withBitmap().intoImageView(imageView);
	}
}
