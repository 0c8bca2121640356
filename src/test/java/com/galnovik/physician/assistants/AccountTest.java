/*
 * Robolectric end-to-end tests of the account flows against a live backend and XMPP server,
 * located through system properties and the BACKEND_DATA directory. Each test launches a screen
 * with Screens, clicks real views, and moves on with next, which waits until an activity has been
 * started and then launches it. await polls the main looper until a condition holds. Tests share
 * the stored account in PreVals and the backend's data, so accounts come from fresh phone numbers,
 * and changed properties or settings are restored in finally blocks.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovik.physician.assistants.activity.ForgetPasswordActivity;
import com.galnovik.physician.assistants.activity.LoginActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.RegisterActivity;
import com.galnovik.physician.assistants.activity.RegisterFinalActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.physician.assistants.wxapi.WXEntryActivity;
import com.galvino.config.PreVals;
import com.selrelio.ui.view.AshCustomDialog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** J3 register, J4 reset password, J5 WeChat login and share, J6 login from another device, J8 settings/about/update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void mounted() {
		// Reports external storage as mounted before each test, so app code that checks the
		// storage state goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** J3: Login → Register (code from the backend's log) → RegisterFinal → main window, logged in to Prosody, named by the nickname. */
	@Test
	public void registerByPhoneEndsLoggedIn() throws Exception {
		Activity login = start();
		login.findViewById(R.id.login_register).performClick();
		Activity reg = next(login);
		// A fresh number per test keeps earlier runs from having registered this phone already.
		String phone = Stubs.newPhone();
		// Returns once the submit button is visible, that is, once the code request was accepted.
		requestCode(reg, phone, R.id.get_ver_code, R.id.submit_code);
		type(reg, R.id.ver_code_input, Stubs.smsCode(phone));
		Screens.shot(reg, "register_code");
		reg.findViewById(R.id.submit_code).performClick();
		Activity fin = next(reg);
		assertEquals(RegisterFinalActivity.class, fin.getClass());
		type(fin, R.id.user_nick_input, "李医生");
		type(fin, R.id.user_email_input, "li@mail.example");
		type(fin, R.id.user_pass_input, "pw-li-1");
		type(fin, R.id.user_passconf_input, "pw-li-1");
		Screens.shot(fin, "register_final");
		fin.findViewById(R.id.accpt_register).performClick();
		// The cast fails the test if registration lands anywhere but the main window.
		NeweActivity main = (NeweActivity) next(fin);
		assertTrue(await(main::isConnected));
		// The flag on the main window's intent shows the task was cleared, so back does not return
		// to the login or register screens.
		assertTrue("login screen left below", (main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		Screens.shot(main, "register_main");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		// Polled rather than read once, so the nickname may arrive after the page switch.
		assertTrue("nickname on the Me page",
				await(() -> "李医生".equals(((TextView) main.findViewById(R.id.My_logintoast)).getText().toString())));
		// The stored account is a backend-assigned name starting with yk, not the phone number;
		// the password is stored as typed.
		assertTrue(PreVals.getString(app, "account", "").startsWith("yk"));
		assertEquals("pw-li-1", PreVals.getString(app, "password", ""));
	}

	/** J3: a wrong phone code is refused and the second step does not open. */
	@Test
	public void wrongCodeIsRefused() throws Exception {
		Activity reg = Screens.launch(new Intent(app, RegisterActivity.class));
		String phone = Stubs.newPhone();
		requestCode(reg, phone, R.id.get_ver_code, R.id.submit_code);
		String code = Stubs.smsCode(phone);
		// Picks a code certain to differ: if the real code is 000000 it types 000001, otherwise
		// 000000.
		type(reg, R.id.ver_code_input, code.equals("000000") ? "000001" : "000000");
		reg.findViewById(R.id.submit_code).performClick();
		assertTrue(await(() -> toast().equals("验证码错误")));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	/** J3: a phone that already has an account gets no code; the phone field can be edited again. */
	@Test
	public void usedPhoneIsRefused() throws Exception {
		String phone = Stubs.newPhone();
		// Makes the account straight through the backend, so only the code request runs in the UI.
		register(phone, "pw-used");
		Activity reg = Screens.launch(new Intent(app, RegisterActivity.class));
		type(reg, R.id.phone_num_input, phone);
		reg.findViewById(R.id.get_ver_code).performClick();
		assertTrue(await(() -> toast().equals("该手机号已注册")));
		// Still on step one: the phone field is editable and the code submit is hidden.
		assertTrue(reg.findViewById(R.id.phone_num_input).isEnabled());
		assertEquals(View.GONE, reg.findViewById(R.id.submit_code).getVisibility());
	}

	/** J4: Login → forgot password: code, check, new password; the new one logs in, the old one no more. */
	@Test
	public void resetPasswordThenLogIn() throws Exception {
		String phone = Stubs.newPhone();
		String acc = register(phone, "pw-old");
		Activity login = start();
		login.findViewById(R.id.login_forget).performClick();
		Activity forget = next(login);
		assertEquals(ForgetPasswordActivity.class, forget.getClass());
		requestCode(forget, phone, R.id.get_vacode_btn, R.id.find_pass_btn);
		type(forget, R.id.ver_code_input, Stubs.smsCode(phone));
		forget.findViewById(R.id.find_pass_btn).performClick();
		// The new-password section only appears after the code check passes.
		assertTrue(await(() -> forget.findViewById(R.id.reset_pass_layout).getVisibility() == View.VISIBLE));
		type(forget, R.id.user_pass_input, "pw-new");
		Screens.shot(forget, "forget_password");
		forget.findViewById(R.id.reset_pass_btn).performClick();
		// Finishing returns to the login screen, and that same activity is reused below.
		assertTrue(await(forget::isFinishing));
		// the new password went in a form body, not in a URL that logs keep
		assertTrue(Files.readString(new File(System.getenv("BACKEND_DATA"), "../backend.log").toPath())
				.contains("api POST DoUpdatePassword"));
		type(login, R.id.login_account, acc);
		type(login, R.id.login_password, "pw-new");
		login.findViewById(R.id.login_btn).performClick();
		NeweActivity main = (NeweActivity) next(login);
		assertTrue(await(main::isConnected));
		// Logging in with the old password must throw XMPPException. If it succeeds, the session
		// is closed and the AssertionError, which the catch does not match, fails the test.
		try {
			Stubs.xmpp(acc, "pw-old").disconnect();
			throw new AssertionError("old password still logs in");
		} catch (XMPPException expected) {
		}
	}

	/** J5: WeChat login through the SDK and the weixin API stand-ins, Wxlogin, main window; then a share. */
	@Test
	public void wechatLoginAndShare() throws Exception {
		// A new WeChat user id per run, passed through a system property.
		System.setProperty("wx.user", "wx" + System.nanoTime());
		Activity login = start();
		login.findViewById(R.id.login_wechat).performClick();
		Activity wx = next(login);
		assertEquals(WXEntryActivity.class, wx.getClass());
		Screens.shot(wx, "wechat_entry");
		// The entry screen starts the main window by itself; no click is needed.
		NeweActivity main = (NeweActivity) next(wx);
		assertTrue(await(main::isConnected));
		assertTrue("login screen left below", (main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		String acc = PreVals.getString(app, "account", "");
		assertTrue(acc.startsWith("yk"));

		// Shares with a title and a picture URL under files.url; the reply must come back through
		// the entry screen, which then finishes.
		main.wechatShare(0, "一例胸片", System.getProperty("files.url") + "/none.png");
		Activity share = next(main);
		assertEquals(WXEntryActivity.class, share.getClass());
		assertEquals("分享成功", toast());
		assertTrue(share.isFinishing());
		// Sharing must not change the stored account.
		assertEquals(acc, PreVals.getString(app, "account", ""));
	}

	/** J5: a WeChat login the user cancels goes back to the start, logged out. */
	@Test
	public void wechatLoginCancelled() throws Exception {
		// Setting errcode to -2 makes the WeChat step end as cancelled; since system properties
		// are JVM-wide, the finally block clears it so later tests log in normally.
		System.setProperty("wx.errcode", "-2");
		try {
			Activity login = Screens.launch(new Intent(app, LoginActivity.class));
			login.findViewById(R.id.login_wechat).performClick();
			Activity wx = next(login);
			// A cancel goes to the splash screen, not back to login.
			assertEquals(SplashActivity.class, next(wx).getClass());
			assertEquals("登入取消", toast());
			assertEquals("", PreVals.getString(app, "account", ""));
		} finally {
			System.clearProperty("wx.errcode");
		}
	}

	/** J6: the same account logs in on another device: dialog naming it, confirm logs out to the splash. */
	@Test
	public void loginFromOtherDeviceLogsOut() throws Exception {
		String acc = register(Stubs.newPhone(), "pw-dev");
		// This device reports imei-A. The backend is then told of imei-B, named Phone B, and the
		// dialog must name that device.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-A");
		NeweActivity main = mainWindow(acc, "pw-dev");

		Stubs.post("FigureCheckDoc", "checktype", "4", "useracc", acc, "p_device", "imei-B", "p_mode", "Phone B");
		// A second XMPP session for the same account, without TLS against the test server, using
		// resource newe.
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("xmpp.host"),
				Integer.parseInt(System.getProperty("xmpp.port")), "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		other.login(acc, "pw-dev", "newe");
		try {
			assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AshCustomDialog && ShadowDialog.getLatestDialog().isShowing()));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) dialog.findViewById(R.id.message_text)).getText().toString().contains("Phone B"));
			// Confirming logs out: the splash screen opens and the stored account is empty.
			dialog.findViewById(R.id.confirm_btn).performClick();
			assertEquals(SplashActivity.class, next(main).getClass());
			assertEquals("", PreVals.getString(app, "account", ""));
		} finally {
			// Disconnects even on failure, so the second session does not outlive the test.
			other.disconnect();
		}
	}

	/** J8: the menu's settings write the keys others read, About shows the backend's texts, the update check. */
	@Test
	public void settingsAboutAndUpdate() throws Exception {
		NeweActivity main = mainWindow(register(Stubs.newPhone(), "pw-set"), "pw-set");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3); // the Me page shows these menu items
		// RoboMenu collects the items that onCreateOptionsMenu adds, so the test can check that
		// both are visible on this page.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_settings).isVisible() && menu.findItem(R.id.action_update).isVisible());
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Activity settings = next(main);
		settings.findViewById(R.id.setting_ringtone).performClick();
		settings.findViewById(R.id.setting_ring_3).performClick();
		Screens.shot(settings, "settings");
		// The defaults passed, false and 1, differ from the expected values, so the checks pass
		// only if the settings screen wrote the keys.
		assertTrue(PreVals.getBoolean(app, "ringtone", false));
		assertEquals(3, PreVals.getInt(app, "ringtype", 1));

		shadowOf(main).clickMenuItem(R.id.my_guild_btn);
		Activity about = next(main);
		// The help text is fetched from the backend's Aboutus action directly and compared with
		// what the About screen shows.
		String help = Stubs.post("Aboutus").getString("help");
		assertTrue(await(() -> ((TextView) about.findViewById(R.id.about_help)).getText().toString().equals(help)));
		Screens.shot(about, "about");

		shadowOf(main).clickMenuItem(R.id.action_update);
		// With the backend's stored version unchanged, the check must report that the app is up to
		// date.
		assertTrue(await(() -> "当前已是最新版本".equals(toast())));
		// Publishing 1.1 makes the next check offer an update; the finally block restores 1.0 for
		// other tests.
		newestVersion("1.1");
		try {
			shadowOf(main).clickMenuItem(R.id.action_update);
			assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			// Accepting the offer must queue exactly one download, of the apk under files.url.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
			assertTrue(await(() -> shadowOf(downloads).getRequestCount() == 1));
			assertEquals(System.getProperty("files.url") + "/apps/yiku.apk",
					shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		} finally {
			newestVersion("1.0");
		}
	}

	// ---- helpers -----------------------------------------------------------------------------------

	/** The app's start with no account stored: Splash, then the login screen. */
	private Activity start() throws Exception {
		// Started as the launcher would start it, with a MAIN intent naming SplashActivity; with
		// no account stored, the splash screen moves on to login.
		Activity login = next(Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(app, SplashActivity.class.getName())));
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	/** The main window, reached from the start with the account stored. */
	private NeweActivity mainWindow(String acc, String password) throws Exception {
		// Stored before launch so the splash screen goes straight to the main window, which must
		// then connect.
		PreVals.setString(app, "account", acc);
		PreVals.setString(app, "password", password);
		NeweActivity main = (NeweActivity) next(Screens.launch(new Intent(app, SplashActivity.class)));
		assertTrue(await(main::isConnected));
		return main;
	}

	/** Publishes a version on the backend: the newest version it keeps in its settings. */
	private static void newestVersion(String version) {
		// Edits the backend's SQLite file directly; the version is bound as a parameter of the
		// update.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(System.getenv("BACKEND_DATA"), "backend.sqlite3").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE app_settings SET value = ? WHERE key = 'version'", new Object[] { version });
		db.close();
	}

	/** Waits (bounded) for the activity to start another, and launches that one. */
	private static Activity next(Activity from) throws Exception {
		// peek checks without taking the intent, leaving it for Screens.next.
		assertTrue("nothing started from " + from, await(() -> shadowOf(from).peekNextStartedActivity() != null));
		return Screens.next(from);
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each 200 ms idle and once more at the end, so a late
		// success still returns true.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Screens.idle(200);
		}
		return condition.getAsBoolean();
	}

	private static void requestCode(Activity a, String phone, int getButton, int nextButton) throws Exception {
		// The button ids are parameters because the register and forgot-password screens use
		// different ones for getting a code and for the next step.
		type(a, R.id.phone_num_input, phone);
		a.findViewById(getButton).performClick();
		assertTrue(await(() -> a.findViewById(nextButton).getVisibility() == View.VISIBLE));
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the latest toast (the app's toasts carry a custom view). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// With no toast shown yet it returns an empty string, which no expected text equals.
		if (t == null) {
			return "";
		}
		View text = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		// Falls back to the shadow's recorded text when the toast has no custom view or the view
		// lacks toast_text.
		return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
	}

	/** An account made through the backend's register actions with the given phone; returns its name. */
	private static String register(String phone, String password) throws Exception {
		// Three backend actions in order: request a code for the phone, check it, then create the
		// account.
		Stubs.post("SendMessage", "checktype", "1", "useracc", "", "phonenum", phone);
		Stubs.post("CheckMesCode", "code", Stubs.smsCode(phone), "phonenum", phone);
		JSONObject reply = Stubs.post("RegFiguresAccount", "nickname", "赵医生", "password", password,
				"email", phone + "@mail.example", "phonenum", phone);
		// Status 1 is required, with the whole reply as the failure message; wxacc holds the new
		// account name.
		assertEquals(reply.toString(), 1, reply.getInt("status"));
		return reply.getString("wxacc");
	}
}
