package com.belravel.story;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StoriesServer;

/**
 * The start: runs the stories-service stand-in, then launches the categories screen as the
 * launcher does and prints its title and rows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StoriesServer.start();
		// A fixed ANDROID_ID, set before the screen starts, means anything the app reads from it
		// is the same on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "start-device");
		ListTypesActivity activity = Robolectric.buildActivity(ListTypesActivity.class).setup().get();
		LinearLayout rows = activity.findViewById(R.id.txtrung);
		// Waits up to about 10 s (100 rounds of 100 ms) for two rows, idling the main looper each
		// round so tasks posted to it run. If time runs out, whatever rows exist are printed.
		for (int i = 0; i < 100 && rows.getChildCount() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("Screen: " + activity.getTitle());
		for (int i = 0; i < rows.getChildCount(); i++) {
			System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.label)).getText());
		}
	}
}
