package com.galnovik.physician.assistants;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galnovik.physician.assistants.service.NeweService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Does the host's part in tests: launches the activities the app starts, waits, takes screenshots. */
public class Screens {

	private static Application hosted;

	/**
	 * The host's part for the app's service: Android creates NeweService on the first bind and hands
	 * its binder to every bindService (Robolectric does neither by itself).
	 */
	private static void hostService() {
		Application app = RuntimeEnvironment.getApplication();
		if (hosted == app) {
			return;
		}
		hosted = app;
		NeweService service = Robolectric.buildService(NeweService.class).create().get();
		ComponentName name = new ComponentName(app, NeweService.class);
		Intent login = new Intent(app, NeweService.class).setAction("com.selrelio.action.LOGIN");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(login, name, service.onBind(login));
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, NeweService.class)));
	}

	/** Launches the activity an Intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		hostService();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the given one started, launched; null when none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	/** Lets the main looper run, and background work post back to it, for the given time. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Writes the activity's window as a PNG under target/screens. */
	public static File shot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
