package com.galnovik.physician.assistants;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.galnovik.physician.assistants.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start (README): launches the manifest's launcher activity under Robolectric, as Android
 * would (Application first), follows each screen the app opens and writes a screenshot of each.
 * Run with -Dtest=AppStart; -Dstart.wait=millis sets how long each screen is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its SD card
		long wait = Long.getLong("start.wait", 3000);
		Activity activity = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(
				"com.galnovik.physician.assistants", SplashActivity.class.getName()));
		for (int i = 1; activity != null && i <= 5; i++) {
			System.out.println("screen " + i + ": " + activity.getClass().getSimpleName() + " -> "
					+ Screens.shot(activity, i + "-" + activity.getClass().getSimpleName()));
			Screens.idle(wait);
			activity = Screens.next(activity);
		}
	}
}
