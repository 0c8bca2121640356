/*
 * Robolectric tests that drive the app's contact screens (friend search, a friend's card, the
 * address-book lookup, and adding, renaming, accepting, declining and deleting friends) against
 * the stub backend and chat server. Each test registers fresh accounts through Stubs. It plays the
 * other side with its own Smack connection, built by client(), which saves a vCard, sets roster
 * modes and creates roster entries. It then drives the app from its main window with the Screens
 * helpers. Results are checked in the app's views and in the roster subscriptions the server
 * reports, read through subscription() and waitSub(). The AddressBook provider serves the static
 * PEOPLE list, which findFromAddressBook fills before it registers the provider.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.physician.assistants.activity.ChatActivity;
import com.galnovik.physician.assistants.activity.FriendVcardActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.selrelio.figure.contacts.FriendsResultActivity;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Contacts (J12-J14): find a user, a user's card, add / accept / decline / delete a friend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

	/**
	 * Runs before every test, so each test starts with external storage reported as MEDIA_MOUNTED
	 * to any code that checks Environment.getExternalStorageState().
	 */
	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A user's own client (as its app would be) with a vCard saved. */
	private static XMPPConnection client(String acc, String password, String... fields) throws Exception {
		// The returned connection stays logged in, and the caller owns it and must disconnect it.
		// fields must hold at least one element, because fields[0] is read unguarded as the
		// nickname.
		XMPPConnection client = Stubs.xmpp(acc, password);
		VCard card = new VCard();
		card.setNickName(fields[0]);
		// The fields after the nickname are read as key/value pairs, and the condition i + 1 <
		// fields.length drops a trailing key that has no value. For example, ("N", "HOME", "x")
		// gives nickname N and HOME=x, while ("N", "HOME") sets only the nickname.
		for (int i = 1; i + 1 < fields.length; i += 2) {
			card.setField(fields[i], fields[i + 1]);
		}
		// Saving through the account's own connection stores the card on the server, where the app
		// under test loads it when it shows search rows and cards.
		card.save(client);
		return client;
	}

	/** The subscription the account's roster on Prosody holds for the other account, or null. */
	private static RosterPacket.ItemType subscription(XMPPConnection client, String other) throws Exception {
		// Looks up the bare JID of the other account on the chat domain in this connection's
		// roster. A missing entry gives null rather than a type.
		RosterEntry entry = client.getRoster().getEntry(other + "@chat.example");
		return entry == null ? null : entry.getType();
	}

	/** Waits for the subscription; none also stands for no entry. */
	private static boolean waitSub(XMPPConnection client, String other, RosterPacket.ItemType type) throws Exception {
		// Polls for up to 15000 ms. A missing entry is mapped to none, so waiting for none
		// succeeds both when the entry is kept with no subscription and when it is removed. An
		// exception during the check counts as "not yet", not as a failure.
		return Screens.until(() -> {
			try {
				RosterPacket.ItemType now = subscription(client, other);
				return type == (now == null ? RosterPacket.ItemType.none : now);
			} catch (Exception e) {
				return false;
			}
		}, 15000);
	}

	private static FriendsResultActivity search(NeweActivity main, String text) throws Exception {
		// Follows the app's path: the add-friend button on the main window starts the finder, and
		// the search button starts the result screen.
		main.findViewById(R.id.fabbutton_add_friend).performClick();
		Activity find = Screens.next(main);
		((EditText) find.findViewById(R.id.friendsfind_search_edit)).setText(text);
		find.findViewById(R.id.frd_search_btn).performClick();
		FriendsResultActivity result = (FriendsResultActivity) Screens.next(find);
		// The result of until is ignored, so a search that finds nobody still returns, only after
		// the full 15 s; the empty-field case in findUser depends on this.
		Screens.until(() -> result.mFriendInfoResults.size() > 0, 15000);
		return result;
	}

	/** J12: by name (own entry left out) and by account, from the main window's add-friend button. */
	@Test
	public void findUser() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		String other = Stubs.register("李医生", "secret2");
		// nanoTime % 100000 adds a number from 0 to 99999, so the search prefix is unlikely to
		// match users left by earlier runs against the same backend.
		String name = "李" + System.nanoTime() % 100000; // a name no other run's user has
		// The own account's nickname also starts with the prefix. The single row asserted below
		// therefore shows that the searcher's own entry is left out. The card only needs to be
		// saved, so the connection closes at once.
		client(me, "secret1", name + "助手").disconnect();
		// The HOME value is what the row's info line must show (checked two assertions below).
		XMPPConnection peer = client(other, "secret2", name + "医生", "HOME", "中国 上海");
		NeweActivity main = Screens.main(me, "secret1");
		FriendsResultActivity result = search(main, name);
		Screens.shot(result, "j12-by-name");
		ListView list = (ListView) result.findViewById(R.id.friendsfindsearch_display);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name + "医生", ((TextView) row.findViewById(R.id.friendsfindsearch_item_name)).getText().toString());
		assertEquals("中国 上海", ((TextView) row.findViewById(R.id.friendsfindsearch_item_info)).getText().toString());
		// A search by the other account's name matches by account, and the first result's account
		// is checked.
		result = search(main, other);
		assertEquals(other, result.mFriendInfoResults.get(0).getUacc());
		FriendsResultActivity none = search(main, ""); // an empty field finds nobody
		View spinner = none.getActionBar().getCustomView().findViewById(R.id.image_refresh);
		// With nothing found, the list stays empty, so the test waits for the refresh spinner to
		// hide before it checks the empty view.
		assertTrue(Screens.until(() -> spinner.getVisibility() == View.GONE, 10000));
		ListView noneList = (ListView) none.findViewById(R.id.friendsfindsearch_display);
		assertEquals(View.VISIBLE, noneList.getEmptyView().getVisibility());
		peer.disconnect();
	}

	/** J13: a friend's card from the contacts page: vCard fields, avatar, album, chat. */
	@Test
	public void friendCard() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		String other = Stubs.register("李医生", "secret2");
		String avatar = "NeweFile/" + other + "/DocImage/avatar.png";
		// Writes a coloured picture under the BACKEND_FILES directory at the path that the vCard's
		// AVATAR field (files.url plus the same path) points to, so the card can load a real
		// bitmap.
		Screens.picture(new File(System.getenv("BACKEND_FILES"), avatar), Color.rgb(200, 60, 60));
		XMPPConnection mine = Stubs.xmpp(me, "secret1");
		XMPPConnection peer = client(other, "secret2", "李明医生", "SIGN", "专注影像诊断", "REGION", "中国 上海 徐汇",
				"JOB", "2", "SEX", "1", "BORTH", "1985年06月15日", "INTER", "读书", "AVATAR",
				System.getProperty("files.url") + "/" + avatar);
		// With accept_all on both sides and each side adding the other, the subscriptions become
		// mutual. waitSub then confirms both before the app logs in.
		mine.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		peer.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		mine.getRoster().createEntry(other + "@chat.example", "李明医生", null);
		peer.getRoster().createEntry(me + "@chat.example", me, null);
		assertTrue(waitSub(mine, other, RosterPacket.ItemType.both));
		mine.disconnect();
		NeweActivity main = Screens.main(me, "secret1");
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		// The pager was moved to page 2, the contacts page, so this list is the friends list.
		ListView contacts = (ListView) main.findViewById(R.id.selectfriends_display);
		Screens.until(() -> contacts.getAdapter().getCount() > 0, 10000);
		// The existing comment explains the idle. Without it, the card could open before the vCard
		// data arrives.
		Screens.idle(2000); // the friends' vCards load in the background
		contacts.performItemClick(null, 0, 0);
		FriendVcardActivity card = (FriendVcardActivity) Screens.next(main);
		Screens.idle(3000);
		Screens.shot(card, "j13-card");
		assertEquals("专注影像诊断", ((TextView) card.findViewById(R.id.user_signature)).getText().toString());
		assertEquals("中国 上海 徐汇", ((TextView) card.findViewById(R.id.UserRegion)).getText().toString());
		// JOB was saved as "2", and the card shows the label at index 2 of PreConf.ArrayJob rather
		// than the raw number.
		assertEquals(com.galvino.config.PreConf.ArrayJob[2], ((TextView) card.findViewById(R.id.UserJob)).getText().toString());
		assertTrue(((ImageView) card.findViewById(R.id.me_avatar)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, card.findViewById(R.id.user_album_layout).getVisibility()); // no posts yet
		card.findViewById(R.id.Vcard_Send_Btn).performClick();
		// The send button's chat intent is only recorded by Robolectric, not launched. Its data is
		// the friend's bare JID.
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other + "@chat.example", chat.getData().toString());
		peer.disconnect();
	}

	/** The phone's address book (a device): contacts, each with one number. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static [name, number] pairs. Contact i is served with _id i + 1. The list is shared by
		 * every instance and every test, so findFromAddressBook clears it first.
		 */
		static final List<String[]> PEOPLE = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Two query shapes are served. A path under /data/phones gives numbers and reads rows
			// from 0. Any other path gives contacts, starting at the offset parsed from the sort's
			// "LIMIT n," clause; for example, "name LIMIT 100,100" starts at index 100. Every row
			// from the offset to the end is returned.
			boolean phones = uri.getPath().startsWith("/data/phones");
			int from = phones ? 0 : Integer.parseInt(sort.replaceAll(".*LIMIT (\\d+),.*", "$1"));
			for (int i = from; i < PEOPLE.size(); i++) {
				// For phone queries, only the contact whose id ends the selection is kept. For
				// example, a selection ending "=3" keeps PEOPLE index 2.
				if (phones && !selection.endsWith("=" + (i + 1))) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int c = 0; c < row.length; c++) {
					// Columns are filled by name: _id gets i + 1, has_phone_number gets 1, data1
					// gets the number, and any other requested column gets the name.
					row[c] = projection[c].equals("_id") ? i + 1 : projection[c].equals("has_phone_number") ? 1
							: projection[c].equals("data1") ? PEOPLE.get(i)[1] : PEOPLE.get(i)[0];
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		/**
		 * The remaining provider methods are inert; only query has behaviour.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** J12 from the address book: the phone's numbers go to FindFiguresConcacts; own number left out. */
	@Test
	public void findFromAddressBook() throws Exception {
		String myPhone = Stubs.newPhone();
		String me = Stubs.register("张医生", "secret1", myPhone);
		String phone = Stubs.newPhone();
		String other = Stubs.register("李医生", "secret2", phone);
		AddressBook.PEOPLE.clear();
		// The stored number is reformatted with a +86 prefix and a dash after three digits
		// (12345678901 becomes "+86 123-45678901"), so matching works only if the app normalises
		// numbers.
		AddressBook.PEOPLE.add(new String[] { "李医生", "+86 " + phone.substring(0, 3) + "-" + phone.substring(3) });
		// The searcher's own number is in the book but must not come back as a result.
		AddressBook.PEOPLE.add(new String[] { "我", myPhone });
		// A number no account is registered with.
		AddressBook.PEOPLE.add(new String[] { "邻居", "010-12345678" });
		for (int i = 0; i < 1000; i++) { // ten batches of 100: matching goes on past the screen's start
			AddressBook.PEOPLE.add(new String[] { "同事" + i, "010-" + (20000000 + i) });
		}
		// Registered under ContactsContract.AUTHORITY, so the app's address-book queries reach
		// AddressBook instead of the device's contacts.
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.fabbutton_add_friend).performClick();
		Activity find = Screens.next(main);
		find.findViewById(R.id.address_book_find).performClick();
		FriendsResultActivity result = (FriendsResultActivity) Screens.next(find);
		Screens.away(result, 2000); // left while matching; the held batches go on on return
		View spinner = result.getActionBar().getCustomView().findViewById(R.id.image_refresh);
		// The spinner hides only after every batch is processed, so the counts below cover all
		// 1003 contacts.
		assertTrue(Screens.until(() -> spinner.getVisibility() == View.GONE, 15000)); // all batches done
		Screens.shot(result, "j12-address-book");
		// Of the 1003 contacts, only the registered other account matches. The name shown is the
		// one from the address book.
		assertEquals(1, result.mFriendInfoResults.size());
		assertEquals(other, result.mFriendInfoResults.get(0).getUacc());
		assertEquals("李医生", result.mFriendInfoResults.get(0).getName());
	}

	/** J14: add from the search result, the other accepts, both rosters mutual; delete from the contacts page. */
	@Test
	public void addAndDeleteFriend() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		String other = Stubs.register("李医生", "secret2");
		XMPPConnection peer = client(other, "secret2", "李明医生");
		peer.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		NeweActivity main = Screens.main(me, "secret1");
		FriendsResultActivity result = search(main, other);
		ListView list = (ListView) result.findViewById(R.id.friendsfindsearch_display);
		// The add button on the first result row sends the subscription request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.friendsfindsearch_item_button).performClick();
		// accept_all makes the peer accept at once, so its entry for the searcher reaches from
		// before the peer adds back.
		assertTrue(waitSub(peer, me, RosterPacket.ItemType.from));
		peer.getRoster().createEntry(me + "@chat.example", me, null); // the other adds back
		assertTrue(waitSub(peer, me, RosterPacket.ItemType.both));
		// A separate connection for the searcher's account reads the server-side roster, to
		// confirm the subscription is mutual on that side as well.
		XMPPConnection mine = Stubs.xmpp(me, "secret1");
		assertEquals(RosterPacket.ItemType.both, subscription(mine, other));
		Screens.shot(result, "j14-added");
		result.finish();

		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		ListView contacts = (ListView) main.findViewById(R.id.selectfriends_display);
		Screens.until(() -> contacts.getAdapter().getCount() > 0, 10000);
		Screens.shot(main, "j14-contacts");
		// The long-click listener is called directly with a null view and position 0, which opens
		// the row's context menu dialog.
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_1_layout).performClick(); // 备注名
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.editText)).setText("李主任");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until row 0 shows the new remark name instead of the vCard nickname.
		assertTrue(Screens.until(() -> "李主任".contentEquals(((TextView) contacts.getAdapter().getView(0, null, contacts)
				.findViewById(R.id.selectfriends_item_name)).getText()), 10000));
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, 0, 0);
		// The second menu item deletes, and the confirm dialog's positive button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_2_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion must clear the subscription on both rosters (a none type or no entry).
		assertTrue(waitSub(peer, me, RosterPacket.ItemType.none));
		assertTrue(waitSub(mine, other, RosterPacket.ItemType.none));
		Screens.until(() -> contacts.getAdapter().getCount() == 0, 10000);
		Screens.shot(main, "j14-deleted");
		assertEquals(0, contacts.getAdapter().getCount());
		mine.disconnect();
		peer.disconnect();
	}

	/** J14: two requests arrive; one accepted from the new-friends list, one declined on its card. */
	@Test
	public void acceptAndDeclineRequests() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		String first = Stubs.register("王医生", "secret2");
		String second = Stubs.register("赵医生", "secret2");
		NeweActivity main = Screens.main(me, "secret1");
		// The peers connect after the app's main window is up, so their requests arrive while the
		// app is logged in.
		XMPPConnection a = client(first, "secret2", "王医生");
		XMPPConnection b = client(second, "secret2", "赵医生");
		a.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all); // as its app: accepts the answer
		// Both peers send subscription requests to the app's account. Only the first peer
		// auto-accepts the answer.
		a.getRoster().createEntry(me + "@chat.example", me, null);
		b.getRoster().createEntry(me + "@chat.example", me, null);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
		// Page 1 of the pager is the recent list, and its first row opens the new-friends list.
		ListView recent = (ListView) main.findViewById(R.id.recent_listview);
		Screens.until(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0, 10000);
		Screens.shot(main, "j14-requests");
		recent.performItemClick(null, 0, 0);
		FriendsResultActivity requests = (FriendsResultActivity) Screens.next(main);
		Screens.until(() -> requests.mFriendInfoResults.size() == 2, 10000);
		Screens.shot(requests, "j14-request-list");
		ListView list = (ListView) requests.findViewById(R.id.friendsfindsearch_display);
		// The two requests can arrive in either order, so the row of the first peer is found by
		// account prefix, and the other row is 1 - firstRow.
		int firstRow = requests.mFriendInfoResults.get(0).getUacc().startsWith(first) ? 0 : 1;
		list.getAdapter().getView(firstRow, null, list).findViewById(R.id.friendsfindsearch_item_button).performClick();
		assertTrue(waitSub(a, me, RosterPacket.ItemType.both));
		// Clicking the declined peer's row itself, not its button, opens its card, where the
		// decline button is.
		list.getAdapter().getView(1 - firstRow, null, list).performClick();
		FriendVcardActivity card = (FriendVcardActivity) Screens.next(requests);
		Screens.shot(card, "j14-request-card");
		card.findViewById(R.id.disgreen_subscribe).performClick();
		// Declining must clear the peer's pending request status. The test waits for that and then
		// checks the subscription is none.
		Screens.until(() -> b.getRoster().getEntry(me + "@chat.example").getStatus() == null, 10000);
		assertEquals(RosterPacket.ItemType.none, subscription(b, me));
		assertEquals(null, b.getRoster().getEntry(me + "@chat.example").getStatus());
		XMPPConnection mine = Stubs.xmpp(me, "secret1");
		// The app's account ends with a mutual subscription to the accepted peer and no roster
		// entry for the declined one.
		assertEquals(RosterPacket.ItemType.both, subscription(mine, first));
		assertEquals(null, subscription(mine, second));
		mine.disconnect();
		Screens.back(card, main);
		Screens.idle(2000);
		Screens.shot(main, "j14-requests-done");
		a.disconnect();
		b.disconnect();
	}
}
