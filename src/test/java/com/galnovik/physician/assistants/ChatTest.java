/*
 * Drives the app's chat screens under Robolectric against a real XMPP server and a file server,
 * whose addresses come from system properties. Each test logs in the stored account through the
 * splash screen, walks screens with Screens.next and Screens.launch, and hands each result back by
 * hand with returnResult, since Robolectric only records started activities. Second accounts made
 * by friend act as the other side through their own Smack connections. Those connections are kept
 * in clients and disconnected after each test. me, peer and peerConn are set before each test, and
 * main is set by each test before any helper reads it; waitFor polls conditions while the looper
 * runs.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.physician.assistants.activity.ChatActivity;
import com.galnovik.physician.assistants.activity.ChatSettingActivity;
import com.galnovik.physician.assistants.activity.CreateChatActivity;
import com.galnovik.physician.assistants.activity.MutSendActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.ScrawlActivity;
import com.galnovik.physician.assistants.activity.SelectFriendsActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.physician.assistants.chatmenu.MenuInfo;
import com.galnovik.physician.assistants.chatmenu.MenuUtils;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galvino.config.PreVals;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.util.XMPPUtil;
import com.zhy.imageloader.FindImageActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

/** Chat jobs J15–J17, J19–J21, between the app's account and second XMPP clients on Prosody. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/**
	 * One password for the app's account and for every registered second account; login stores it
	 * in preferences, and friend and accounts use it for new clients.
	 */
	private static final String PW = "secret1";
	/**
	 * Connections of the second accounts opened by friend; stop disconnects each one, while the
	 * app account's short-lived connection inside friend is closed there and never added.
	 */
	private final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();
	/**
	 * The app user's account as Stubs.register returns it; it is stored as the login account, and
	 * jid turns it into a JID wherever one is needed.
	 */
	private String me;
	/**
	 * The first friend's account: the user of peerConn up to the '@'.
	 */
	private String peer;
	private XMPPConnection peerConn;
	/**
	 * The main window reached by login; openChat and createGroupWithFriend read it, so a test sets
	 * it before calling them.
	 */
	private NeweActivity main;

	/**
	 * Runs before every test with a freshly registered app account, so each test starts with
	 * exactly one mutual friend and no history.
	 */
	@Before
	public void accounts() throws Exception {
		// Mounted external storage lets picture() and the app use the SD card directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = Stubs.register("张医生", PW);
		peerConn = friend("李医生");
		// Taken from the connection rather than from register's return, so it matches the JID the
		// server gave the client.
		peer = account(peerConn);
	}

	@After
	public void stop() {
		// Only the second clients are closed here; the app's own connection belongs to its
		// service.
		for (XMPPConnection c : clients) {
			c.disconnect();
		}
	}

	/**
	 * J15: open the chat from the contacts page; the 20 newest messages show, older ones on pull;
	 * text and emoji go to the peer, and the peer's reply shows; a message written offline goes
	 * out at the next login.
	 */
	@Test
	public void oneToOneChat() throws Exception {
		// 22 messages wait before the app logs in, two more than the first page of 20, so the pull
		// must add exactly two older rows.
		for (int i = 1; i <= 22; i++) {
			send(peerConn, jid(me), "旧消息" + i);
		}
		main = login(me);
		// The collector exists before the chat opens so no outgoing message is missed;
		// nextResult(ms) returns null once that time passes with nothing.
		PacketCollector inbox = peerConn.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat();
		ListView list = chat.findViewById(R.id.msg_listView);
		// rows() leaves out the pull-to-refresh header, so the count is messages only.
		waitFor(() -> rows(list).getCount() == 20);
		// After the pull the count must go from 20 to 22.
		pull(list);
		waitFor(() -> rows(list).getCount() == 22);

		EditText input = chat.findViewById(R.id.input);
		input.setText("你好");
		chat.findViewById(R.id.face_switch_btn).performClick();
		GridView faces = chat.findViewById(R.id.emoji_keyboard_grid);
		// Grid position 0 is the first emoji; clicking it appends it to the input.
		faces.performItemClick(null, 0, 0);
		String text = input.getText().toString();
		// The typed text is two characters long, so a longer input shows the emoji was added; the
		// text is the assert message.
		assertTrue(text, text.length() > 2);
		chat.findViewById(R.id.send).performClick();
		// The peer's body must equal the whole input, text plus emoji, read before sending.
		Message got = (Message) inbox.nextResult(10000);
		assertEquals(text, got.getBody());

		chat.findViewById(R.id.emoji_keyboard_tab_big).performClick();// a big emoji goes at once
		faces.performItemClick(null, 0, 0);
		// The big emoji is told apart by its title property, not by its body.
		assertEquals("emo", ((Message) inbox.nextResult(10000)).getProperty("title"));

		send(peerConn, jid(me), "收到");
		// The wrapped adapter's last position is the newest message; its bubble text must be the
		// peer's reply.
		waitFor(() -> text(rows(list).getView(rows(list).getCount() - 1, null, list)).equals("收到"));
		Screens.shot(chat, "chat_j15");

		main.getService().logout();// 断线时的消息存起, 离开聊天后再登录时发出
		input.setText("离线消息");
		chat.findViewById(R.id.send).performClick();
		// The toast confirms the message was kept while logged out.
		assertEquals("消息已经保存随后发送", ShadowToast.getTextOfLatestToast());
		// Back to the main window first; the new login then sends the kept message.
		Screens.back(chat, main);
		main.getService().Login(me, PW);
		// 20 s covers the new login plus the resend.
		assertEquals("离线消息", ((Message) inbox.nextResult(20000)).getBody());
	}

	/**
	 * J16: an image from the picker, a photo, a screenshot, a scrawl and a voice note go up by FTP
	 * and reach the peer as their URL; the voice note plays, the image opens full screen.
	 */
	@Test
	@Config(shadows = DeviceRecorder.class)
	public void sendMedia() throws Exception {
		main = login(me);
		PacketCollector inbox = peerConn.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat();

		// A blue 60x40 PNG on the SD card; its path goes back as the picker's "path" extra.
		File picked = picture("picked.png", Color.BLUE);
		// Menu entry 6 must start the image picker for a result.
		Intent picker = more(chat, 6);
		assertEquals(FindImageActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
		// The file fetched from the URL in the message body must equal the picked file byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), download(upload(inbox, "file")));

		Intent camera = more(chat, 7);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries the file URI where the picture must be; the test writes a
		// green PNG there before answering RESULT_OK with no data.
		Uri shotUri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(picture("camera.png", Color.GREEN), new File(shotUri.getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The chat then starts a second screen for the photo; it is launched, given 1.5 s,
		// confirmed with its right action-bar button, and its result goes back to the chat.
		ShadowActivity.IntentForResult filter = startedForResult(chat);
		Activity filterScreen = Screens.launch(filter.intent);
		Screens.idle(1500);
		filterScreen.getActionBar().getCustomView().findViewById(R.id.custom_right_btn).performClick();
		returnResult(filterScreen, chat, filter.intent);
		// Only the centre pixel is checked, with margins (green above 200, red below 50), so a
		// scaled or re-encoded photo still passes.
		int photoPixel = centre(download(upload(inbox, "file")));
		assertTrue(Color.green(photoPixel) > 200 && Color.red(photoPixel) < 50);

		// Entry 1 starts nothing for a result; its upload only has to decode to a picture wider
		// than 0.
		more(chat, 1);
		assertTrue(BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(download(upload(inbox, "file")))).getWidth() > 0);

		// Entry 9 starts the scrawl pad, which is launched by hand and later returns its result to
		// the chat.
		Intent scrawl = more(chat, 9);
		ScrawlActivity pad = (ScrawlActivity) Screens.launch(scrawl);
		// width_3 sets the stroke width; then one horizontal stroke runs from x 20 to 300 at y
		// 100.
		shadowOf(pad).clickMenuItem(R.id.width_3);
		View panel = pad.findViewById(R.id.drawpanel);
		touch(panel, MotionEvent.ACTION_DOWN, 20, 100);
		touch(panel, MotionEvent.ACTION_MOVE, 200, 100);
		touch(panel, MotionEvent.ACTION_UP, 300, 100);
		shadowOf(pad).clickMenuItem(R.id.save);
		returnResult(pad, chat, scrawl);
		byte[] png = download(upload(inbox, "file"));
		// Pixel (150, 100) lies on that stroke, so it must be mostly red in the uploaded PNG.
		int stroke = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(150, 100);
		assertTrue(Color.red(stroke) > 200 && Color.green(stroke) < 50);

		chat.findViewById(R.id.send).performClick();// empty input: the voice button
		View talk = chat.findViewById(R.id.vio_btn);
		touch(talk, MotionEvent.ACTION_DOWN, 10, 10);// under a second: too short, nothing sent
		Screens.idle(700);
		touch(talk, MotionEvent.ACTION_UP, 10, 10);
		// Nothing within 1 s means the 700 ms press sent no voice note.
		assertNull(inbox.nextResult(1000));
		touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
		// A 2 s hold; on release DeviceRecorder.stop writes the file and registers 2000 ms for it.
		Screens.idle(2000);
		touch(talk, MotionEvent.ACTION_UP, 10, 10);
		Message voice = upload(inbox, "voice");
		// voicelen is in seconds: 2000 ms gives 2.
		assertEquals(2, voice.getProperty("voicelen"));
		// The uploaded voice file must be exactly the bytes DeviceRecorder wrote.
		assertArrayEquals(DeviceRecorder.AMR, download(voice.getBody()));

		ListView list = chat.findViewById(R.id.msg_listView);
		// The sent voice bubble must show its length as "2S" in a visible text view.
		waitFor(() -> row(list, r -> ((TextView) r.findViewById(R.id.textVioce)).getText().toString().equals("2S")
				&& r.findViewById(R.id.textVioce).getVisibility() == View.VISIBLE) != null);
		View voiceRow = row(list, r -> r.findViewById(R.id.sendvoiceLayout).getVisibility() == View.VISIBLE);
		// Tapping the voice bubble must start the animation in Msexview, which shows playback.
		voiceRow.findViewById(R.id.sendvoiceLayout).performClick();
		assertTrue(((AnimationDrawable) ((ImageView) voiceRow.findViewById(R.id.Msexview)).getDrawable()).isRunning());
		// An image bubble counts as ready once its progress bar is gone.
		waitFor(() -> row(list, r -> r.findViewById(R.id.sendimgLayout).getVisibility() == View.VISIBLE
				&& r.findViewById(R.id.progressBar_image).getVisibility() == View.GONE) != null);
		View imageRow = row(list, r -> r.findViewById(R.id.sendimgLayout).getVisibility() == View.VISIBLE);
		Screens.shot(chat, "chat_j16");
		imageRow.findViewById(R.id.chat_get_img).performClick();
		// The tap must open PhotoActivity with a non-empty "pathes" list.
		Activity photo = Screens.next(chat);
		assertEquals(PhotoActivity.class, photo.getClass());
		assertTrue(photo.getIntent().getStringArrayListExtra("pathes").size() > 0);
		Screens.shot(photo, "chat_j16_photo");
	}

	/** J16, failure: with the FTP server unreachable the bubble shows the error and nothing is sent. */
	@Test
	public void uploadFailureShowsError() throws Exception {
		main = login(me);
		PacketCollector inbox = peerConn.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat();
		// Port 1 makes the upload connection fail; the old value is put back in finally so the
		// file server works again for later steps and tests.
		String port = System.getProperty("ftp.port");
		System.setProperty("ftp.port", "1");
		try {
			more(chat, 1);
			// The failure is read from the newest stored row, whose img_status becomes "error".
			waitFor(() -> "error".equals(column(chat, "img_status")));
		} finally {
			System.setProperty("ftp.port", port);
		}
		// No message may reach the peer after the failed upload.
		assertNull(inbox.nextResult(1000));
		ListView list = chat.findViewById(R.id.msg_listView);
		waitFor(() -> row(list, r -> r.findViewById(R.id.sendimgLayout).getVisibility() == View.VISIBLE
				&& r.findViewById(R.id.progressBar_image).getVisibility() == View.GONE) != null);
		// One more second after the progress bar hides, so the image view has its final drawable
		// when it is checked.
		Screens.idle(1000);
		View imageRow = row(list, r -> r.findViewById(R.id.sendimgLayout).getVisibility() == View.VISIBLE);
		ImageView image = imageRow.findViewById(R.id.chat_get_img);
		assertEquals(R.drawable.fez, shadowOf(image.getDrawable()).getCreatedFromResId());// the failure mark
	}

	/** J17: long-press a message: favourite (backend and local row, again to undo), copy, delete. */
	@Test
	public void messageActions() throws Exception {
		main = login(me);
		// The peer's message puts a row in the recent list; tapping that row opens the chat with
		// the peer.
		send(peerConn, jid(me), "请收藏");
		ListView recent = main.findViewById(R.id.recent_listview);
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0);
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		ChatActivity chat = (ChatActivity) Screens.next(main);
		ListView list = chat.findViewById(R.id.msg_listView);
		// pid of the newest stored row names this message in the favourites table.
		String pid = column(chat, "pid");

		// The same action toggles: the first tap adds one favourite row (count 1), the second
		// removes it (count 0).
		quickAction(row(list, r -> text(r).equals("请收藏")), R.string.favorite_add);
		waitFor(() -> favourites(pid) == 1);
		// The stored nick must be a name, not a JID with '@'.
		assertFalse(favouriteNick(pid).contains("@"));// the sender's name, not the JID
		quickAction(row(list, r -> text(r).equals("请收藏")), R.string.favorite_add);
		waitFor(() -> favourites(pid) == 0);

		quickAction(row(list, r -> text(r).equals("请收藏")), R.string.scan_result_copy);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("请收藏", clip.getText().toString());

		// After delete the list is empty and no stored row remains for the account, so column
		// returns null.
		quickAction(row(list, r -> text(r).equals("请收藏")), R.string.delete);
		waitFor(() -> rows(list).getCount() == 0);
		assertNull(column(chat, "pid"));
	}

	/**
	 * J19: create a room from the main menu with a friend, talk in it, open its settings (members
	 * from the backend), invite a second friend while removing the first, then quit.
	 */
	@Test
	public void groupChat() throws Exception {
		// A second friend, needed for the later invitation.
		XMPPConnection third = friend("王医生");
		// Listeners are added before the room exists, so each client joins as soon as it is
		// invited.
		LinkedBlockingQueue<MultiUserChat> peerRooms = acceptInvitations(peerConn);
		LinkedBlockingQueue<MultiUserChat> thirdRooms = acceptInvitations(third);
		main = login(me);
		ChatActivity chat = createGroupWithFriend();
		// Up to 10 s for the first friend to join; null means no invitation arrived.
		MultiUserChat room = peerRooms.poll(10, java.util.concurrent.TimeUnit.SECONDS);
		assertNotNull(room);

		((EditText) chat.findViewById(R.id.input)).setText("大家好");
		chat.findViewById(R.id.send).performClick();
		Message said = room.nextMessage(10000);
		while (said != null && said.getBody() == null) {// the room's subject
			said = room.nextMessage(10000);
		}
		assertEquals("大家好", said.getBody());
		room.sendMessage("你好");
		ListView list = chat.findViewById(R.id.msg_listView);
		// The room's reply must show up as a bubble in the app's chat.
		waitFor(() -> row(list, r -> text(r).equals("你好")) != null);

		shadowOf(chat).clickMenuItem(R.id.chat_setting);
		ShadowActivity.IntentForResult settingsIntent = startedForResult(chat);
		ChatSettingActivity settings = (ChatSettingActivity) Screens.launch(settingsIntent.intent);
		GridView members = settings.findViewById(R.id.userGridView);
		waitFor(() -> members.getAdapter().getCount() == 3);// me, the friend, "add more"
		Screens.shot(settings, "chat_j19_settings");
		// Position 2 is the "add more" cell.
		View addMore = members.getAdapter().getView(2, null, members).findViewById(R.id.icon_image);
		ShadowActivity.IntentForResult picker = pickFrom(settings, addMore);
		SelectFriendsActivity select = (SelectFriendsActivity) Screens.launch(picker.intent);
		// check toggles: the first friend is unselected and the second selected, so the result
		// removes one member and adds the other and the count stays at 3.
		check(select, "李医生");
		check(select, "王医生");
		select.getActionBar().getCustomView().findViewById(R.id.custom_right_btn).performClick();
		returnResult(select, settings, picker.intent);
		waitFor(() -> members.getAdapter().getCount() == 3);// me, the new friend, "add more"
		// Back finishes settings; its result is then handed to the chat by hand.
		settings.onBackPressed();
		returnResult(settings, chat, settingsIntent.intent);
		MultiUserChat thirdRoom = thirdRooms.poll(10, java.util.concurrent.TimeUnit.SECONDS);
		assertNotNull(thirdRoom);
		// The removal shows in the new member's room: the first friend's JID must appear among the
		// outcasts.
		waitFor(() -> outcasts(thirdRoom).contains(jid(peer)));

		shadowOf(chat).clickMenuItem(R.id.chat_setting);
		settingsIntent = startedForResult(chat);
		settings = (ChatSettingActivity) Screens.launch(settingsIntent.intent);
		// Delete and quit finishes settings and, through its result, the chat.
		settings.findViewById(R.id.delete_and_quit).performClick();
		returnResult(settings, chat, settingsIntent.intent);
		assertTrue(chat.isFinishing());
		// From the third client's side, the occupant with the app account's nickname must leave
		// the room.
		waitFor(() -> thirdRoom.getOccupant(thirdRoom.getRoom() + "/" + me) == null);
	}

	/** J19: in the group's settings a friend taken out and then picked again stays in the room. */
	@Test
	public void groupSettingsPickAgain() throws Exception {
		LinkedBlockingQueue<MultiUserChat> peerRooms = acceptInvitations(peerConn);
		main = login(me);
		ChatActivity chat = createGroupWithFriend();
		MultiUserChat room = peerRooms.poll(10, java.util.concurrent.TimeUnit.SECONDS);
		assertNotNull(room);

		shadowOf(chat).clickMenuItem(R.id.chat_setting);
		ShadowActivity.IntentForResult settingsIntent = startedForResult(chat);
		ChatSettingActivity settings = (ChatSettingActivity) Screens.launch(settingsIntent.intent);
		GridView members = settings.findViewById(R.id.userGridView);
		waitFor(() -> members.getAdapter().getCount() == 3);// me, the friend, "add more"
		// Picking the present friend through "add more" unselects it: members go from 3 to 2.
		pick(settings, members.getAdapter().getView(2, null, members).findViewById(R.id.icon_image), "李医生");
		waitFor(() -> members.getAdapter().getCount() == 2);// out
		// With one member left, "add more" moves to position 1.
		pick(settings, members.getAdapter().getView(1, null, members).findViewById(R.id.icon_image), "李医生");
		waitFor(() -> members.getAdapter().getCount() == 3);// in again
		settings.onBackPressed();
		returnResult(settings, chat, settingsIntent.intent);
		// After 3 s the friend must not be an outcast, since it was picked back before leaving
		// settings.
		Screens.idle(3000);
		assertFalse(outcasts(room).contains(jid(peer)));
	}

	/** J20: the picker shows a letter's header on its first row, also in a row view reused from another row. */
	@Test
	public void pickerLetterHeaders() throws Exception {
		friend("刘医生");// a second friend under "L"
		main = login(me);
		main.findViewById(R.id.fabbutton_mut_send).performClick();
		MutSendActivity mut = front((MutSendActivity) Screens.next(main));
		// The friend list view opens the picker; pickFrom asserts the picker is what started.
		ShadowActivity.IntentForResult picker = pickFrom(mut, mut.findViewById(R.id.selectfriends_list));
		SelectFriendsActivity select = (SelectFriendsActivity) Screens.launch(picker.intent);
		ListView friends = select.findViewById(R.id.selectfriends_display);
		Screens.idle(200);
		View row = friends.getAdapter().getView(1, null, friends);// no header
		row = friends.getAdapter().getView(0, row, friends);// scrolled back up: the view is reused
		assertEquals(View.VISIBLE, row.findViewById(R.id.selectfriends_item_alpha).getVisibility());

		Screens.back(select, mut);// the contacts page then still offers a friend's messages
		Screens.back(mut, main);
		ListView contacts = main.findViewById(R.id.selectfriends_display);
		// Row 0 must open the friend's card with its send button shown.
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		assertEquals(View.VISIBLE, Screens.next(main).findViewById(R.id.Vcard_Send_Btn).getVisibility());
	}

	/** J19, refusals: a group needs a friend, and a room name already taken or a lost connection is refused (no chat opens). */
	@Test
	public void createGroupRefused() throws Exception {
		// The suffix is nanoTime mod 100000 (0 to 99999), so runs rarely share a name; the peer
		// creates the room first, so the app finds the name taken.
		String name = "会诊" + System.nanoTime() % 100000;
		MultiUserChat taken = new MultiUserChat(peerConn, name + "@conference.chat.example");
		taken.create(peer);
		main = login(me);
		// The main menu's plus item opens the create screen, which gets window focus through
		// front.
		shadowOf(main).clickMenuItem(R.id.action_plus);
		CreateChatActivity create = front((CreateChatActivity) Screens.next(main));
		((EditText) create.findViewById(R.id.editText1)).setText(name);
		create.findViewById(R.id.send).performClick();
		// With no friend picked, send only shows this toast.
		assertEquals("请至少选择一个以上的好友加入多人聊天！", toast());
		pick(create, create.findViewById(R.id.selectfriends_list), "李医生");
		create.findViewById(R.id.send).performClick();
		waitFor(() -> "创建群聊失败，请检查名称。".equals(toast()));
		// No screen was started, so no chat opened.
		assertNull(shadowOf(create).getNextStartedActivity());

		// Reflection reaches the app's own XMPPConnection through the service's mSmackable field
		// and that object's mXMPPConnection field.
		XMPPConnection app = ReflectionHelpers.getField(ReflectionHelpers.getField(main.getService(), "mSmackable"), "mXMPPConnection");
		// Any outgoing message, such as an invitation, disconnects the app while the room is being
		// set up.
		app.addPacketInterceptor(invite -> app.disconnect(), new PacketTypeFilter(Message.class));// lost while inviting
		// The toast count is taken before sending, because the new toast's text equals the earlier
		// one and only the count shows it is new.
		int shown = ShadowToast.shownToastCount();
		((EditText) create.findViewById(R.id.editText1)).setText(name + "b");
		create.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("创建群聊失败，请检查名称。", toast());
	}

	/** J20: multi-send from the main window's button to two friends; each gets the text. */
	@Test
	public void multiSend() throws Exception {
		XMPPConnection third = friend("王医生");
		// Collectors for both friends exist before the send.
		PacketCollector inbox2 = peerConn.createPacketCollector(new PacketTypeFilter(Message.class));
		PacketCollector inbox3 = third.createPacketCollector(new PacketTypeFilter(Message.class));
		main = login(me);
		main.findViewById(R.id.fabbutton_mut_send).performClick();
		MutSendActivity mut = front((MutSendActivity) Screens.next(main));
		ShadowActivity.IntentForResult picker = pickFrom(mut, mut.findViewById(R.id.selectfriends_list));
		SelectFriendsActivity select = (SelectFriendsActivity) Screens.launch(picker.intent);
		check(select, "李医生");
		check(select, "王医生");
		select.getActionBar().getCustomView().findViewById(R.id.custom_right_btn).performClick();
		returnResult(select, mut, picker.intent);
		// After the result, onResume is called by hand once the screen has focus, as when it comes
		// back on top.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(front(mut));
		((EditText) mut.findViewById(R.id.input)).setText("明天停诊");
		// Half a second for the screen to take in the picked friends.
		Screens.idle(500);
		mut.findViewById(R.id.send).performClick();
		// Send asks for confirmation in a dialog; its confirm button sends to each friend.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals("明天停诊", ((Message) inbox2.nextResult(10000)).getBody());
		assertEquals("明天停诊", ((Message) inbox3.nextResult(10000)).getBody());
	}

	/** J21: the call signals (request, takeover, refuse, cancel) between the app and the peer. */
	@Test
	public void voiceCall() throws Exception {
		main = login(me);
		PacketCollector inbox = peerConn.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat();
		// Entry 2 sends a call "request" to the peer and shows a dialing dialog.
		more(chat, 2);
		assertEquals("request", call(inbox));
		AlertDialog dialing = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialing.isShowing());
		signal(peerConn, jid(me), "takeover");
		// The peer's takeover must close the dialing dialog and open another, the talking one.
		waitFor(() -> !dialing.isShowing() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog talking = ShadowAlertDialog.getLatestAlertDialog();
		// Hanging up the talking dialog sends "cancel".
		tap(talking, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", call(inbox));

		// An incoming request opens a new ringing dialog; its negative button answers "refuse".
		signal(peerConn, jid(me), "request");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != talking
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog ringing = ShadowAlertDialog.getLatestAlertDialog();
		tap(ringing, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("refuse", call(inbox));

		// When the caller cancels, the ringing dialog closes with no answer expected from the app.
		signal(peerConn, jid(me), "request");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ringing
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		signal(peerConn, jid(me), "cancel");
		waitFor(() -> !second.isShowing());

		signal(peerConn, jid(me), "request");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != second
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Accepting answers "takeover" and shows the same talking dialog object again.
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("takeover", call(inbox));
		assertTrue(talking.isShowing());
		tap(talking, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", call(inbox));

		// This time the peer refuses, and the dialing dialog must close.
		more(chat, 2);
		assertEquals("request", call(inbox));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		signal(peerConn, jid(me), "refuse");
		waitFor(() -> !refused.isShowing());
	}

	// ---- the device: a microphone that records a 2 s voice note ----

	/** MediaRecorder as a device's: stopping leaves an AMR file of 2 s that the player can play. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * Written to the recording's output path on stop; sendMedia compares the downloaded voice
		 * file with these bytes.
		 */
		static final byte[] AMR = "#!AMR\n<voice frames>".getBytes();

		@Implementation
		@Override
		protected void stop() {
			// The shadow's own stop runs first, so its state changes as usual before the file is
			// written.
			super.stop();
			try {
				// Output path and bytes as set by the app; a write failure fails the test as
				// IllegalStateException.
				Files.write(new File(getOutputPath()).toPath(), AMR);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// 2000 ms is registered with both the metadata retriever and the media player for this
			// path, so the app reads a 2 s length and can play the file.
			ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
	}

	// ---- helpers ----

	private static String jid(String acc) {
		// Turns an account into a JID with the server part, as the app does.
		return XMPPUtil.parseJidAndServer(acc);
	}

	private static String account(XMPPConnection c) {
		// The user part of the connection's JID, before the first '@'.
		return c.getUser().split("@")[0];
	}

	private static void send(XMPPConnection from, String to, String body) {
		// A plain chat message with no properties, as a person types it.
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	/** A call signal as NeweService sends it. */
	private static void signal(XMPPConnection from, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		// The title property "phonecall" marks a call signal; the body names it.
		m.setProperty("title", "phonecall");
		from.sendPacket(m);
	}

	/** Taps a button of a dialog (its handler runs on the main looper). */
	private static void tap(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		// 300 ms lets the click's handler and any new dialog run.
		Screens.idle(300);
	}

	/** The text of the latest toast (the app's own toast view). */
	private static String toast() {
		// Reads the app's own toast layout; this fails if the latest toast has no custom view.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		return text.getText().toString();
	}

	private static String call(PacketCollector inbox) {
		Message m = (Message) inbox.nextResult(10000);
		// The next message within 10 s must be a call signal; its body (request, takeover, refuse
		// or cancel) is returned.
		assertEquals("phonecall", m.getProperty("title"));
		return m.getBody();
	}

	/** A new account, logged in on its own client, and a mutual friend of the app's account. */
	private XMPPConnection friend(String nick) throws Exception {
		// The new account logs in on its own client, which stop later closes.
		XMPPConnection other = Stubs.xmpp(Stubs.register(nick, PW), PW);
		clients.add(other);
		// A short-lived second connection of the app's account adds the roster entry from its
		// side.
		XMPPConnection mine = Stubs.xmpp(me, PW);
		String otherJid = jid(account(other));
		// Each side adds the other to the same roster group, which asks for subscriptions both
		// ways.
		mine.getRoster().createEntry(otherJid, null, new String[] { "我的好友" });
		other.getRoster().createEntry(jid(me), null, new String[] { "我的好友" });
		// Up to 50 rounds 200 ms apart (about 10 s): both sides resend "subscribed" until the
		// app's entry reads both.
		for (int i = 0; i < 50 && !both(mine.getRoster().getEntry(otherJid)); i++) {
			Presence yes = new Presence(Presence.Type.subscribed);
			yes.setTo(otherJid);
			mine.sendPacket(yes);
			yes = new Presence(Presence.Type.subscribed);
			yes.setTo(jid(me));
			other.sendPacket(yes);
			Thread.sleep(200);
		}
		assertTrue(both(mine.getRoster().getEntry(otherJid)));
		// Only the helper connection closes; the app account logs in later through the app.
		mine.disconnect();
		return other;
	}

	private static boolean both(RosterEntry entry) {
		return entry != null && entry.getType() == RosterPacket.ItemType.both;
	}

	/** The client joins each room it is invited to. */
	private static LinkedBlockingQueue<MultiUserChat> acceptInvitations(XMPPConnection c) {
		LinkedBlockingQueue<MultiUserChat> rooms = new LinkedBlockingQueue<MultiUserChat>();
		// The listener runs on a Smack thread, so a join failure is thrown there; the test then
		// sees only poll returning null.
		MultiUserChat.addInvitationListener(c, (conn, room, inviter, reason, password, message) -> {
			try {
				MultiUserChat muc = new MultiUserChat(c, room);
				// Joins with the account name as nickname.
				muc.join(account(c));
				rooms.add(muc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return rooms;
	}

	private static List<String> outcasts(MultiUserChat room) throws Exception {
		List<String> jids = new ArrayList<String>();
		// JIDs of the room's outcast list, the members banned or removed.
		for (org.jivesoftware.smackx.muc.Affiliate a : room.getOutcasts()) {
			jids.add(a.getJid());
		}
		return jids;
	}

	/** The app's start with a stored account: Splash, then the main window, connected. */
	private static NeweActivity login(String acc) throws Exception {
		// Account and password are stored before the splash starts, so the app starts logged in as
		// that account.
		PreVals.setString(RuntimeEnvironment.getApplication(), "account", acc);
		PreVals.setString(RuntimeEnvironment.getApplication(), "password", PW);
		Activity splash = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(
				RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		// 2.5 s on the splash before the screen it started is taken.
		Screens.idle(2500);
		NeweActivity main = (NeweActivity) Screens.next(splash);
		// The main window must report the connection within waitFor's 30 s.
		waitFor(main::isConnected);
		return main;
	}

	/** Creates a room from the main menu with the friend "李医生"; returns the room's chat. */
	private ChatActivity createGroupWithFriend() throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_plus);
		CreateChatActivity create = front((CreateChatActivity) Screens.next(main));
		pick(create, create.findViewById(R.id.selectfriends_list), "李医生");
		((EditText) create.findViewById(R.id.editText1)).setText("会诊" + System.nanoTime() % 100000);
		Screens.idle(500);
		create.findViewById(R.id.send).performClick();
		// The chat starts only after the room is set up, so the test waits for any started screen.
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		ChatActivity chat = (ChatActivity) Screens.next(create);
		return chat;
	}

	/** Opens the chat with the friend from the contacts page: the friend's card, then "send message". */
	private ChatActivity openChat() throws Exception {
		ListView contacts = main.findViewById(R.id.selectfriends_display);
		// The contacts list fills once the roster is read.
		waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
		// Row 0 is the friend: the account has one friend in each test that calls openChat.
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		Activity card = Screens.next(main);
		card.findViewById(R.id.Vcard_Send_Btn).performClick();
		ChatActivity chat = (ChatActivity) Screens.next(card);
		Screens.idle(500);
		return chat;
	}

	/** Taps an entry of the chat's "more" panel; returns what it started for a result, if anything. */
	private static Intent more(ChatActivity chat, int menuId) throws Exception {
		chat.findViewById(R.id.chat_add_more_btn).performClick();
		// The grid position comes from MenuUtils' list by menuId; an id not in the list runs past
		// its end and throws IndexOutOfBoundsException.
		List<MenuInfo> menu = MenuUtils.getMenuList();
		int pos = 0;
		while (menu.get(pos).menuId != menuId) {
			pos++;
		}
		GridView tools = chat.findViewById(R.id.chat_tools_grid);
		tools.performItemClick(tools.getChildAt(pos), pos, pos);
		Screens.idle(300);
		// null when the entry starts nothing for a result.
		ShadowActivity.IntentForResult started = startedForResult(chat);
		return started == null ? null : started.intent;
	}

	/** What the screen started for a result (taken off both of Robolectric's lists of started screens). */
	private static ShadowActivity.IntentForResult startedForResult(Activity screen) {
		// The started-for-result entry shows up in a second list too; without the second call, a
		// later getNextStartedActivity on this screen would return this start again.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		if (started != null) {
			shadowOf(screen).getNextStartedActivity();
		}
		return started;
	}

	/** The next message the peer gets with an upload ("file" or "voice"). */
	private static Message upload(PacketCollector inbox, String title) {
		// 15 s for the upload and the message; a missing message fails with its title.
		Message m = (Message) inbox.nextResult(15000);
		assertNotNull("no " + title + " message", m);
		assertEquals(title, m.getProperty("title"));
		return m;
	}

	private static byte[] download(Message m) throws Exception {
		return download(m.getBody());
	}

	private static byte[] download(String url) throws Exception {
		// Only URLs under the files.url property are fetched; the URL is the failure message.
		assertTrue(url, url.startsWith(System.getProperty("files.url")));
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static int centre(byte[] png) {
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Middle pixel, integer division: for 60x40, (30, 20).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A picture the test makes on the SD card, as a gallery or camera would hold it. */
	private static File picture(String name, int color) throws Exception {
		// 60x40 ARGB, one colour; PNG at quality 100 in the external storage directory.
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static void write(File from, File to) throws Exception {
		Files.write(to.toPath(), Files.readAllBytes(from.toPath()));
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, with meta state 0.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Scrolls the chat to its top and pulls down, as a finger would. */
	private static void pull(ListView list) throws Exception {
		// Row 0 first, so the list is at its top when the pull starts.
		list.setSelection(0);
		Screens.idle(300);
		touch(list, MotionEvent.ACTION_DOWN, 100, 50);
		// Moves go down from y 60 to 450 in 30 px steps, 14 moves, after a down at 50; the up at
		// 450 ends the pull.
		for (int y = 60; y <= 450; y += 30) {
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, 100, 450);
	}

	/** The screen is on top: Android gives it the window focus (some screens bind the service only then). */
	private static <T extends Activity> T front(T screen) throws Exception {
		// Focus is given by hand because Robolectric does not; 300 ms lets any binding that
		// follows run.
		screen.onWindowFocusChanged(true);
		Screens.idle(300);
		return screen;
	}

	/** Hands the finished screen's result to the screen that started it, as Android does. */
	private static void returnResult(Activity from, Activity to, Intent started) throws Exception {
		// The result is passed on only from a finished screen; code and data come from the shadow.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.idle(300);
	}

	/** Taps the view that opens the friend picker; returns the picker's start. */
	private static ShadowActivity.IntentForResult pickFrom(Activity screen, View opener) {
		opener.performClick();
		ShadowActivity.IntentForResult picker = startedForResult(screen);
		// Fails unless the opener started the friend picker.
		assertEquals(SelectFriendsActivity.class.getName(), picker.intent.getComponent().getClassName());
		return picker;
	}

	/** Picks one friend in the friend picker opened from the screen, confirms, and returns. */
	private static void pick(Activity screen, View opener, String name) throws Exception {
		ShadowActivity.IntentForResult picker = pickFrom(screen, opener);
		SelectFriendsActivity select = (SelectFriendsActivity) Screens.launch(picker.intent);
		check(select, name);
		select.getActionBar().getCustomView().findViewById(R.id.custom_right_btn).performClick();
		returnResult(select, screen, picker.intent);
		// front gives focus, then onResume runs, as when the screen returns to the top after the
		// picker.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(front(screen));
	}

	/** Taps a friend's row, found by the name it shows, in the picker (selects or unselects). */
	private static void check(SelectFriendsActivity select, String name) throws Exception {
		ListView friends = select.findViewById(R.id.selectfriends_display);
		// 200 ms for the picker to fill its list.
		Screens.idle(200);
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			// Each row is built fresh with getView(i, null, …) to read its name, and the click
			// passes that built view.
			View row = friends.getAdapter().getView(i, null, friends);
			TextView shown = row.findViewById(R.id.selectfriends_item_name);
			if (shown.getText().toString().equals(name)) {
				friends.performItemClick(row, i, i);
				return;
			}
		}
		// A name not shown in any row fails the test.
		throw new AssertionError("no " + name + " in the picker");
	}

	/** The chat window's rows (the list's own adapter, without the pull-to-refresh header). */
	private static ListAdapter rows(ListView list) {
		// The cast holds only while the list has a header or footer, which makes ListView wrap its
		// adapter in a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The bubble on screen that matches (the list's laid-out child). */
	private static View row(ListView list, Predicate<View> match) throws Exception {
		// Only laid-out children are searched, so a bubble off screen gives null; children without
		// textView2 are skipped before match runs, so match can read a bubble's views.
		Screens.idle(300);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.textView2) != null && match.test(child)) {
				return child;
			}
		}
		return null;
	}

	private static String text(View row) {
		TextView t = row.findViewById(R.id.textView2);
		// Rows without textView2 give "" rather than null, so equals checks never throw.
		return t == null ? "" : t.getText().toString();
	}

	/** Long-presses the bubble's text and taps an action of the menu that opens. */
	private static void quickAction(View row, int title) throws Exception {
		row.findViewById(R.id.textView2).performLongClick();
		// The menu is the latest PopupWindow's content; each child is read as a TextView and
		// matched against the label from the string resource.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String label = RuntimeEnvironment.getApplication().getString(title);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((TextView) menu.getChildAt(i)).getText().toString().equals(label)) {
				menu.getChildAt(i).performClick();
				Screens.idle(300);
				return;
			}
		}
		throw new AssertionError("no action " + label);
	}

	/** A column of the newest stored row of the open chat, null when it has none. */
	private String column(ChatActivity chat, String name) {
		// now_token = me limits the query to the app account's rows; "_id desc limit 1" in the
		// sort order picks the newest.
		Cursor c = chat.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { name },
				"now_token = ?", new String[] { me }, "_id desc limit 1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Closed in finally, also when the cursor is empty.
			c.close();
		}
	}

	private static int favourites(String pid) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FavoritesProvider.CONTENT_URI,
				null, "pid = ? AND fav_group = 2", new String[] { pid }, null);
		try {
			// Count of favourite rows for the message's pid in fav_group 2.
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static String favouriteNick(String pid) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FavoritesProvider.CONTENT_URI,
				new String[] { "jnick" }, "pid = ?", new String[] { pid }, null);
		try {
			// jnick of the first favourite row for the pid, or null when there is none.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Runs the main looper until the condition holds, at most 30 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Deadline 30 s ahead, checked after each 100 ms step.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Screens.idle(100);
		}
		// The condition is checked once more after the loop, so one met on the last step passes;
		// one that throws fails at once.
		assertTrue("condition not reached", condition.call());
	}
}
