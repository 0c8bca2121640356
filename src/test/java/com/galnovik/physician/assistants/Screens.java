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
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers =
			new java.util.WeakHashMap<>();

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
		Robolectric.buildContentProvider(DeviceMedia.class).create(android.provider.MediaStore.AUTHORITY);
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
		// Android gives the new window focus once it is shown (screens bind the service then).
		org.robolectric.android.controller.ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		return controller.get();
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

	/** Waits, letting the main looper run, until the condition holds or the time is up; returns it. */
	public static boolean until(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(200);
		}
		return condition.getAsBoolean();
	}

	/** From the app's start with a stored account: the main window, once it is connected. */
	public static com.galnovik.physician.assistants.activity.NeweActivity main(String account, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		com.galvino.config.PreVals.setString(app, "account", account);
		com.galvino.config.PreVals.setString(app, "password", password);
		Activity splash = launch(new Intent(Intent.ACTION_MAIN).setClassName(app,
				com.galnovik.physician.assistants.activity.SplashActivity.class.getName()));
		until(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
		final com.galnovik.physician.assistants.activity.NeweActivity main = (com.galnovik.physician.assistants.activity.NeweActivity) next(splash);
		if (!until(main::isConnected, 20000)) {
			throw new AssertionError("main window not connected");
		}
		return main;
	}

	/** Ends an activity as Android does once it is finished or the app is left. */
	public static void close(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
	}

	/** The user leaves the activity (Home) and comes back to it after the given time. */
	public static void away(Activity activity, long millis) throws InterruptedException {
		controllers.get(activity).pause().stop();
		idle(millis);
		controllers.get(activity).restart().resume();
	}

	/** Back from the top activity: it ends and the one below it comes back (is resumed). */
	public static void back(Activity top, Activity below) {
		top.finish();
		close(top);
		controllers.get(below).pause().resume();
	}

	/** Hands the result of a finished activity back to the one that started it, as Android does. */
	public static void result(Activity caller, Activity finished) {
		close(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The device's media store, as far as the camera intent needs it (Android scans its output file). */
	public static class DeviceMedia extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle(); // the scanned file keeps its file URI
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] c, String s, String[] a, String o) { return null; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera (a device): answers the activity's capture request with a picture of one colour. */
	public static void camera(Activity caller, int color) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(caller).getNextStartedActivityForResult();
		if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction())) {
			throw new AssertionError("no camera request: " + capture.intent);
		}
		android.net.Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), color);
		shadowOf(caller).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	/** Writes a picture file of one colour, as a camera or the SD card would hold it. */
	public static File picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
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
