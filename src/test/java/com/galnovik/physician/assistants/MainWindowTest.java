/*
 * Robolectric tests that drive the app from its launcher screen through login into the main
 * window. They use accounts from Stubs and live XMPP connections on the peer side. Each test
 * either stores credentials in PreVals before launching the splash screen (startLoggedIn) or types
 * them into the login screen (login). It then follows each started activity with next and polls
 * with waitFor until asynchronous results show up. Checks read views, content-provider rows,
 * shadow state and private service fields read by reflection. All helpers share the application
 * context set in mounted, which runs before every test.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.physician.assistants.activity.AboutActivity;
import com.galnovik.physician.assistants.activity.CertificationActivity;
import com.galnovik.physician.assistants.activity.ChatActivity;
import com.galnovik.physician.assistants.activity.CreateChatActivity;
import com.galnovik.physician.assistants.activity.FeedBackActivity;
import com.galnovik.physician.assistants.activity.FriendVcardActivity;
import com.galnovik.physician.assistants.activity.LoginActivity;
import com.galnovik.physician.assistants.activity.MutSendActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SettingActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.service.NeweService;
import com.galvino.config.PreVals;
import com.selrelio.figure.contacts.FriendsFindActivity;
import com.selrelio.figure.medstats.FigureBBSCatsActivity;
import com.selrelio.figure.notice.FigureNoticeActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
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
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The core issue: the XMPP service, password login and the main window (J1 stored account, J2, J7, J10, J11, J18, J22, J23). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWindowTest {

	/**
	 * Device ID handed to the telephony shadow; passwordLoginOpensMainWindowConnected expects the
	 * backend to have recorded exactly this value for the account.
	 */
	private static final String DEVICE = "861234567890123";
	private Context app;

	/**
	 * Runs before each test, so storage state and device ID are in place before any activity or
	 * the service starts.
	 */
	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// The app reads this ID from the telephony service; without it the device check in the
		// password-login test would have nothing to compare against.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
	}

	/** J1: with an account stored, the launcher opens the main window, connected. */
	@Test
	public void storedAccountOpensMainWindowConnected() throws Exception {
		String acc = Stubs.register("王医生", "secret1");
		// startLoggedIn already asserts the main window class and waits for the connection, so
		// those are this test's checks.
		NeweActivity main = startLoggedIn(acc, "secret1");
		Screens.shot(main, "main");
	}

	/** J2: account and password on the login screen: stored, device recorded, main window connected. */
	@Test
	public void passwordLoginOpensMainWindowConnected() throws Exception {
		String acc = Stubs.register("张医生", "secret2");
		Activity login = login(acc, "secret2");
		// The login runs asynchronously, so next polls for up to 20 s until the login screen
		// starts another activity, then launches it.
		Activity main = next(login, 20000);
		assertEquals(NeweActivity.class, main.getClass());
		// The login screen must finish itself, so Back does not return to it.
		assertTrue(login.isFinishing());
		assertEquals(acc, PreVals.getString(app, "account", ""));
		assertEquals("secret2", PreVals.getString(app, "password", ""));
		// Asks the backend which device it recorded for the account; this must equal DEVICE from
		// mounted.
		JSONObject device = Stubs.post("FigureCheckConflict", "useracc", acc);
		assertEquals(DEVICE, device.getString("device"));
		waitFor(() -> ((NeweActivity) main).isConnected(), 20000);
	}

	/** J2: a wrong password is refused and said so; nothing is stored and the login screen stays. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String acc = Stubs.register("刘医生", "secret3");
		Activity login = login(acc, "wrong");
		// The refusal arrives asynchronously, so the custom toast is polled rather than read once.
		waitFor(() -> "账号或密码错误".equals(toast()), 20000);
		// Checked only after the toast appears, so the login attempt has completed and no screen
		// was started.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", PreVals.getString(app, "account", ""));
	}

	/** J7: log out from the main menu: credentials and local data cleared, login screen, service stopped. */
	@Test
	public void logoutFromMenu() throws Exception {
		String acc = Stubs.register("赵医生", "secret4");
		NeweActivity main = startLoggedIn(acc, "secret4");
		// Waits for roster rows first, so the zero-row check in logout proves data was cleared
		// rather than never loaded.
		waitFor(() -> rows(RosterProvider.CONTENT_URI) > 0, 10000);
		logout(main);
		// After logout the activity may no longer hold a service; if it still does, that service
		// must not be authenticated.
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
		// A password other than the registered one makes the automatic login fail while an account
		// is still stored.
		PreVals.setString(app, "password", "changed");
		NeweActivity main = (NeweActivity) next(launcher(), 20000);
		waitFor(() -> main.getService() != null, 10000);
		NeweService service = main.getService();
		// Reads private service fields by reflection: it waits until a connection object exists
		// and the connecting thread field is back to null, meaning the failed attempt has ended.
		waitFor(() -> field(service, "mSmackable") != null && field(service, "mConnectingThread") == null, 20000);
		assertFalse(main.isConnected());
		// Only requests a collection; it gives logout the chance to run after weakly held objects
		// were reclaimed.
		System.gc();
		logout(main);
	}

	/**
	 * Shared logout path: it opens page 3, where the logout item is the only one visible, taps it,
	 * confirms the dialog and checks credentials, roster rows and the service.
	 */
	private void logout(NeweActivity main) throws Exception {
		// Captured before logging out, because afterwards the activity may no longer hand out the
		// service.
		NeweService service = main.getService();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		shadowOf(main).clickMenuItem(R.id.action_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// getNextStartedActivity consumes the recorded intent, so a later check sees only newer
		// starts.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", PreVals.getString(app, "account", ""));
		assertEquals("", PreVals.getString(app, "password", ""));
		assertEquals(0, rows(RosterProvider.CONTENT_URI));
		// isStoppedBySelf is true only if the service called stopSelf; a stop from outside would
		// not satisfy it.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(service.isAuthenticated());
	}

	/**
	 * J10: four pages and their tabs, per-page floating button and options items, the items and the
	 * side menu open their screens, and the status bar follows the network the service depends on.
	 */
	@Test
	public void mainWindowPagesMenusAndButtons() throws Exception {
		String acc = Stubs.register("孙医生", "secret6");
		NeweActivity main = startLoggedIn(acc, "secret6");
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The first child of the tabs view is the tab strip. Each tab's tag is a TextView array:
		// index 0 holds the title and index 1 the unread badge (see tabBadge).
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		String[] titles = { "首页", "聊天", "通讯录", "我" };
		int[] fabs = { R.id.fabbutton, R.id.fabbutton_add_friend, R.id.fabbutton_mut_send, R.id.fabbutton_setting };
		Class<?>[] fabScreens = { CertificationActivity.class, FriendsFindActivity.class, MutSendActivity.class,
				SettingActivity.class };
		// Tab i, floating button fabs[i] and screen fabScreens[i] belong together by index. Page
		// 2, for example, must show only fabbutton_mut_send and start MutSendActivity.
		for (int page = 0; page < 4; page++) {
			View tab = strip.getChildAt(page);
			assertEquals(titles[page], ((TextView[]) tab.getTag())[0].getText().toString());
			tab.performClick();
			Screens.idle(700);
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 4; i++) {
				// Exactly one floating button is visible, the one for the current page.
				assertEquals(i == page, main.findViewById(fabs[i]).getVisibility() == View.VISIBLE);
			}
			// A fresh menu is rebuilt for each page so item visibility reflects the current page:
			// search only on page 0, plus on pages 1 to 3, logout only on page 3.
			Menu menu = new RoboMenu(main);
			main.onCreateOptionsMenu(menu);
			assertEquals(page == 0, menu.findItem(R.id.action_search).isVisible());
			assertEquals(page > 0, menu.findItem(R.id.action_plus).isVisible());
			assertEquals(page == 3, menu.findItem(R.id.action_logout).isVisible());
			Screens.shot(main, "main_page" + page);
			main.findViewById(fabs[page]).performClick();
			// On page 0 the button first expands a set of type buttons, and fabtype_3 is the one
			// expected to lead to CertificationActivity.
			if (page == 0) {// 分类按钮展开, "发布病例" 需先认证
				Screens.idle(600);
				main.findViewById(R.id.fabtype_3).performClick();
			}
			// Consumes the started intent, so each loop pass checks only the start caused by its
			// own click.
			assertStarted(main, fabScreens[page]);
		}
		// items[i] must start screens[i]; the two arrays are paired by index and must stay the
		// same length.
		int[] items = { R.id.action_notice, R.id.action_plus, R.id.action_settings, R.id.my_guild_btn,
				R.id.action_add_figure, R.id.Figure_com_cbox };
		Class<?>[] screens = { FigureNoticeActivity.class, CreateChatActivity.class, SettingActivity.class,
				AboutActivity.class, CertificationActivity.class, FeedBackActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertStarted(main, screens[i]);
		}

		// 首页右滑打开侧滑菜单
		pager.setCurrentItem(0);
		Screens.idle(700);
		View decor = main.getWindow().getDecorView();
		// Drags from x = 20 to x = 600 across the middle of the window, which must open the side
		// menu on page 0.
		swipe(decor, 20, 600);
		Screens.idle(600);
		Screens.shot(main, "main_side_menu");
		// find matches the visible label and climbs to the nearest clickable ancestor, because the
		// label itself may not take clicks.
		find(decor, "MedStats").performClick();
		assertStarted(main, FigureBBSCatsActivity.class);
		find(decor, "设置").performClick();
		assertStarted(main, SettingActivity.class);
		find(decor, "医酷").performClick();
		// This entry switches the pager to page 3 instead of starting an activity.
		assertEquals(3, pager.getCurrentItem());

		View bar = main.findViewById(R.id.net_status_bar_top);
		assertEquals(View.GONE, bar.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after simulating a loss.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the broadcast must make the status bar appear; restoring the
		// network and broadcasting again must hide it.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(300);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(300);
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * J11: the contacts page lists the friends from Prosody by the first letter of their names, the
	 * letter index jumps to a letter, a tap opens the card; a request not yet accepted is no contact.
	 */
	@Test
	public void contactsPageListsRosterByLetter() throws Exception {
		String me = Stubs.register("周医生", "pw11");
		String li = Stubs.register("李医生", "pw12");
		String wang = Stubs.register("王医生", "pw13");
		String stranger = Stubs.register("陌生人", "pw14");
		Stubs.befriend(me, "pw11", "王医生", wang, "pw13", "周医生");
		Stubs.befriend(me, "pw11", "李医生", li, "pw12", "周医生");
		// The stranger only sends a subscribe request that is never accepted, so it must not
		// appear among the listed contacts.
		Stubs.presence(Stubs.xmpp(stranger, "pw14"), me + "@chat.example", Presence.Type.subscribe);
		NeweActivity main = startLoggedIn(me, "pw11");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		ListView list = (ListView) main.findViewById(R.id.selectfriends_display);
		// Waits until the list shows exactly two friends and one roster row matches subscribe = 2,
		// so the request has arrived locally but is still not listed.
		waitFor(() -> list.getAdapter().getCount() == 2 && rows(RosterProvider.CONTENT_URI, "subscribe = 2") == 1, 10000);
		Screens.idle(1000);
		Screens.shot(main, "contacts");
		// Expected rows in list order; the row for letter L comes before the row for W.
		String[][] rows = { { "L", "李医生" }, { "W", "王医生" } };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.selectfriends_item_alpha)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.selectfriends_item_name)).getText().toString());
		}
		View letters = main.findViewById(R.id.selectfriends_letter);
		// The letter index is taken as 27 equal bands, and the touch lands in the middle of band
		// 23. On a 270 px index, y = 270 × 23.5 / 27 = 235.
		float y = letters.getHeight() * (23 + 0.5f) / 27;// "W"
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
		// The application keeps a letter-to-row map; W must map to row 1, the second entry above.
		assertEquals(Integer.valueOf(1), ((XXApp) app).mMyFriendsFirstNamePosition.get("W"));// 跳到的行
		// Tapping row 0 (letter L) must open the card for that friend, whose JID is passed in the
		// Iu_JID extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendVcardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(li + "@chat.example", card.getStringExtra("Iu_JID"));
	}

	/**
	 * J18: the chats page lists a conversation with its unread count (also on the tab), opens it
	 * (which marks it read) and deletes it after a confirm.
	 */
	@Test
	public void chatsPageUnreadOpenDelete() throws Exception {
		String me = Stubs.register("冯医生", "pw18");
		String wu = Stubs.register("吴医生", "pw19");
		Stubs.befriend(me, "pw18", "吴医生", wu, "pw19", "冯医生");
		NeweActivity main = startLoggedIn(me, "pw18");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		XMPPConnection peer = Stubs.xmpp(wu, "pw19");
		say(peer, me, "在吗");
		say(peer, me, "明天的会诊改到上午");
		ListView list = (ListView) main.findViewById(R.id.recent_listview);
		// text returns null while the row or its badge is missing or hidden, so this poll is safe
		// before the conversation appears; "2" counts both messages.
		waitFor(() -> list.getCount() == 1 && "2".equals(text(list.getChildAt(0), R.id.unreadmsg)), 15000);
		View row = list.getChildAt(0);
		assertEquals("吴医生", text(row, R.id.favorites_item_name));
		assertEquals("明天的会诊改到上午", text(row, R.id.favorites_item_msg));
		// The same count must show on the badge of tab 1, the chats tab.
		assertEquals("2", tabBadge(main, 1));
		Screens.shot(main, "chats");

		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(wu + "@chat.example", chat.getDataString());
		assertEquals("吴医生", chat.getStringExtra(ChatActivity.INTENT_EXTRA_USERNAME));
		// Opening the chat marks it read, after which the tab badge must be hidden (tabBadge
		// returns null).
		Screens.launch(chat);
		waitFor(() -> tabBadge(main, 1) == null, 10000);

		// Calls the long-click listener directly, then confirms the dialog; deleting the only
		// conversation must leave ChatProvider with no rows at all.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> list.getCount() == 0, 5000);
		assertEquals(0, rows(ChatProvider.CONTENT_URI));
	}

	/**
	 * J22: a message from another account is stored unread and sounds; while the app is in the
	 * background it also posts a notification that opens the chat, and opening the chat clears it.
	 */
	@Test
	public void newMessageSoundsAndNotifies() throws Exception {
		String me = Stubs.register("陈医生", "pw22");
		String zheng = Stubs.register("郑医生", "pw23");
		Stubs.befriend(me, "pw22", "郑医生", zheng, "pw23", "陈医生");
		NeweActivity main = startLoggedIn(me, "pw22");
		// The service's private SoundPool is read by reflection; its shadow records which sound
		// resources were played.
		ShadowSoundPool sounds = shadowOf((SoundPool) field(main.getService(), "soundPool"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		XMPPConnection peer = Stubs.xmpp(zheng, "pw23");
		say(peer, me, "前台的消息");
		waitFor(() -> rows(ChatProvider.CONTENT_URI, "from_me = 0 AND read = 0") == 1, 15000);
		waitFor(() -> sounds.wasResourcePlayed(R.raw.office), 5000);
		// While the app is in the foreground, a message only sounds and posts no notification.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// A fake process entry with this app's PID and cached importance makes the app appear to
		// be in the background for the next message.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		say(peer, me, "后台的消息");
		// Only the background message posts a notification.
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1, 15000);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("郑医生", shadowOf(notification).getContentTitle().toString());
		assertEquals("后台的消息", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(zheng + "@chat.example", open.getDataString());
		// Both messages, the foreground one and the background one, stay unread until the chat is
		// opened.
		assertEquals(2, rows(ChatProvider.CONTENT_URI, "from_me = 0 AND read = 0"));
		// Polls until no notification with the same content intent remains; other notifications
		// may still exist.
		Screens.launch(open);// 打开聊天, 通知随之清除
		waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
				.noneMatch(n -> n.contentIntent == notification.contentIntent), 5000);
	}

	/**
	 * J23: the Me page shows the own header from the vCard and the verified badge the backend
	 * gives (cpass); online / invisible goes to Prosody, where a friend sees it.
	 */
	@Test
	public void mePageHeaderBadgeAndStatus() throws Exception {
		String me = Stubs.register("褚医生", "pw24");
		String kong = Stubs.register("孔医生", "pw25");
		Stubs.befriend(me, "pw24", "孔医生", kong, "pw25", "褚医生");
		// A separate connection as the same account saves the vCard and disconnects before the app
		// logs in, so the app finds the data already on the server.
		XMPPConnection self = Stubs.xmpp(me, "pw24");
		VCard vCard = new VCard();
		vCard.setNickName("褚医生");
		vCard.setField("SIGN", "擅长影像诊断");
		vCard.setField("REGION", "浙江 杭州");
		vCard.setField("PUBINFO", "杭州市第一医院 主任医师");
		// The avatar URL is built from the files.url system property and must come back unchanged
		// in the photo viewer intent.
		String avatar = System.getProperty("files.url") + "/avatar.jpg";
		vCard.setField("AVATAR", avatar);
		vCard.save(self);
		self.disconnect();
		// Sets the account as verified directly in the backend database before login, so the login
		// stores cpass = 1, which is checked below.
		SQLiteDatabase backend = SQLiteDatabase.openDatabase(System.getenv("BACKEND_DATA") + "/backend.sqlite3", null,
				SQLiteDatabase.OPEN_READWRITE);
		backend.execSQL("UPDATE accounts SET verified = 1 WHERE acc = ?", new Object[] { me });// 后台审核通过
		backend.close();
		// The friend connects before the app logs in so its roster can observe the app's presence
		// changes.
		XMPPConnection peer = Stubs.xmpp(kong, "pw25");
		String myJid = me + "@chat.example";

		NeweActivity main = startLoggedIn(me, "pw24");
		assertEquals(1, PreVals.getInt(app, "cpass", 0));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		waitFor(() -> "褚医生".equals(text(main.findViewById(R.id.My_logintoast))), 15000);
		assertEquals("擅长影像诊断", text(main.findViewById(R.id.self_signature_txt)));
		assertEquals("浙江 杭州", text(main.findViewById(R.id.My_address)));
		assertEquals("杭州市第一医院 主任医师", text(main.findViewById(R.id.invinfo)));
		// The verified badge is shown because cpass is 1.
		assertEquals(View.VISIBLE, main.findViewById(R.id.invstamp).getVisibility());
		Screens.idle(700);
		Screens.shot(main, "me");
		main.findViewById(R.id.My_head).performClick();
		Intent photo = shadowOf(main).getNextStartedActivity();
		// Tapping the header must pass the avatar URL as the first element of the pathes list
		// extra.
		assertEquals(avatar, photo.getStringArrayListExtra("pathes").get(0));

		waitFor(() -> peer.getRoster().getPresence(myJid).getMode() == Presence.Mode.chat, 10000);
		// Dialog item 1 must send mode xa and item 0 mode chat; in both cases the presence stays
		// available, so the friend still sees the account.
		for (int choice : new int[] { 1, 0 }) {// 隐身, 在线
			main.findViewById(R.id.stateicon).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			Presence.Mode mode = choice == 1 ? Presence.Mode.xa : Presence.Mode.chat;
			waitFor(() -> peer.getRoster().getPresence(myJid).getMode() == mode, 10000);
			assertTrue(peer.getRoster().getPresence(myJid).isAvailable());
		}
	}

	/* ---------------- helpers ---------------- */

	private static String text(View view) {
		// Fails with a ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	private static void say(XMPPConnection from, String to, String body) {
		// The message is addressed to the JID built from the account name and sent over the peer's
		// own connection, as another user would send it.
		Message message = new Message(to + "@chat.example", Message.Type.chat);
		message.setBody(body);
		from.sendPacket(message);
	}

	private static String text(View view, int id) {
		// Returns null when the view is null, the id is not found, or the text is not visible, so
		// polls can treat a hidden view the same as a missing one.
		TextView text = view == null ? null : (TextView) view.findViewById(id);
		return text == null ? null : text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	/** The unread badge of a tab, null when hidden. */
	private static String tabBadge(Activity main, int tab) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		// Index 1 of the tab's tag array is the badge; index 0 is the title.
		TextView badge = ((TextView[]) strip.getChildAt(tab).getTag())[1];
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private static Object field(Object owner, String name) {
		try {
			// Looks only at fields declared on the object's runtime class, not on its
			// superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// Wraps reflection failures so a renamed or missing field fails the test as an
			// assertion.
			throw new AssertionError(e);
		}
	}

	private int rows(Uri uri, String where) {
		// A null where counts every row; the cursor is closed once it has been counted.
		Cursor cursor = app.getContentResolver().query(uri, null, where, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing start is compared as null, so the failure message shows the expected class
		// name against null.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	/** A horizontal swipe across the view, as a finger would do it. */
	private static void swipe(View view, float fromX, float toX) {
		// Sends a DOWN at fromX, five MOVEs 20 ms apart at even steps, then an UP at 120 ms. From
		// 20 to 600 the moves land at 136, 252, 368, 484 and 600.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The clickable view (or its clickable parent) showing the given text. */
	private static View find(View root, String text) {
		// Depth-first search in child order, so the first matching label wins. From that label it
		// climbs parents until one is clickable.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View v = root;
			while (!v.isClickable()) {
				v = (View) v.getParent();
			}
			return v;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// No view in this subtree shows the text.
		return null;
	}

	private int rows(Uri uri) {
		return rows(uri, null);
	}

	/** Launcher → (stored account) main window, waits until it is connected. */
	private NeweActivity startLoggedIn(String acc, String password) throws Exception {
		// Credentials are stored before launching, so the splash screen takes the stored-account
		// path to the main window.
		PreVals.setString(app, "account", acc);
		PreVals.setString(app, "password", password);
		Activity main = next(launcher(), 20000);
		assertEquals(NeweActivity.class, main.getClass());
		waitFor(() -> ((NeweActivity) main).isConnected(), 20000);
		return (NeweActivity) main;
	}

	/** Launcher → login screen, fills in account and password and presses the login button. */
	private Activity login(String acc, String password) throws Exception {
		// Expects the login screen, which requires that no account is stored in PreVals at this
		// point.
		Activity login = next(launcher(), 10000);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_account)).setText(acc);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	private Activity launcher() throws Exception {
		// An explicit MAIN intent for SplashActivity, as the launcher would send it.
		return Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(app, SplashActivity.class.getName()));
	}

	/** Waits until the activity starts another, then launches that one. */
	private static Activity next(Activity from, long millis) throws Exception {
		// peekNextStartedActivity does not consume the intent, so Screens.next can still take it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
		return Screens.next(from);
	}

	/**
	 * Checks the condition before each 200 ms idle, so a condition that already holds returns at
	 * once. Once the deadline passes, the test fails with "timed out".
	 */
	private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Screens.idle(200);
		}
	}

	/** Text of the latest (custom) toast. */
	private static String toast() {
		// Reads the text from the custom toast layout; returns null when no toast has been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
