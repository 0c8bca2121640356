package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovik.physician.assistants.activity.LoginActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.service.NeweService;
import com.galvino.config.PreVals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The core issue: the XMPP service, password login and the main window (J1 stored account, J2, J7, J10, J11, J18, J22, J23). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWindowTest {

	private static final String DEVICE = "861234567890123";
	private Context app;

	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
	}

	/** J1: with an account stored, the launcher opens the main window, connected. */
	@Test
	public void storedAccountOpensMainWindowConnected() throws Exception {
		String acc = Stubs.register("王医生", "secret1");
		NeweActivity main = startLoggedIn(acc, "secret1");
		Screens.shot(main, "main");
	}

	/** J2: account and password on the login screen: stored, device recorded, main window connected. */
	@Test
	public void passwordLoginOpensMainWindowConnected() throws Exception {
		String acc = Stubs.register("张医生", "secret2");
		Activity login = login(acc, "secret2");
		Activity main = next(login, 20000);
		assertEquals(NeweActivity.class, main.getClass());
		assertEquals(acc, PreVals.getString(app, "account", ""));
		assertEquals("secret2", PreVals.getString(app, "password", ""));
		JSONObject device = Stubs.post("FigureCheckConflict", "useracc", acc);
		assertEquals(DEVICE, device.getString("device"));
		waitFor(() -> ((NeweActivity) main).isConnected(), 20000);
	}

	/** J2: a wrong password is refused and said so; nothing is stored and the login screen stays. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String acc = Stubs.register("刘医生", "secret3");
		Activity login = login(acc, "wrong");
		waitFor(() -> "账号或密码错误".equals(toast()), 20000);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", PreVals.getString(app, "account", ""));
	}

	/** J7: log out from the main menu: credentials and local data cleared, login screen, service stopped. */
	@Test
	public void logoutFromMenu() throws Exception {
		String acc = Stubs.register("赵医生", "secret4");
		NeweActivity main = startLoggedIn(acc, "secret4");
		waitFor(() -> rows(RosterProvider.CONTENT_URI) > 0, 10000);
		logout(main);
		assertTrue(main.getService() == null || !main.getService().isAuthenticated());
	}

	/**
	 * J7: logging out of a session whose login never got through (the stored password no longer valid).
	 * Smack lets go of its room-invitation monitor when that connection closes; after a garbage
	 * collection the logout must still work.
	 */
	@Test
	public void logoutWithoutConnection() throws Exception {
		String acc = Stubs.register("钱医生", "secret5");
		PreVals.setString(app, "account", acc);
		PreVals.setString(app, "password", "changed");
		NeweActivity main = (NeweActivity) next(launcher(), 20000);
		Screens.idle(3000);
		System.gc();
		logout(main);
	}

	private void logout(NeweActivity main) throws Exception {
		NeweService service = main.getService();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		shadowOf(main).clickMenuItem(R.id.action_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Screens.idle(500);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", PreVals.getString(app, "account", ""));
		assertEquals("", PreVals.getString(app, "password", ""));
		assertEquals(0, rows(RosterProvider.CONTENT_URI));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(service.isAuthenticated());
	}

	/* ---------------- helpers ---------------- */

	private int rows(Uri uri) {
		Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Launcher → (stored account) main window, waits until it is connected. */
	private NeweActivity startLoggedIn(String acc, String password) throws Exception {
		PreVals.setString(app, "account", acc);
		PreVals.setString(app, "password", password);
		Activity main = next(launcher(), 20000);
		assertEquals(NeweActivity.class, main.getClass());
		waitFor(() -> ((NeweActivity) main).isConnected(), 20000);
		return (NeweActivity) main;
	}

	/** Launcher → login screen, fills in account and password and presses the login button. */
	private Activity login(String acc, String password) throws Exception {
		Activity login = next(launcher(), 10000);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_account)).setText(acc);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	private Activity launcher() throws Exception {
		return Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(app, SplashActivity.class.getName()));
	}

	/** Waits until the activity starts another, then launches that one. */
	private static Activity next(Activity from, long millis) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
		return Screens.next(from);
	}

	private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Screens.idle(200);
		}
	}

	/** Text of the latest (custom) toast. */
	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
