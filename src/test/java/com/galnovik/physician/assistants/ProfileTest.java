/*
 * Drives the app's profile screens end to end under Robolectric with native graphics, using
 * Screens to launch each activity the app starts, run the main looper, and hand results back to
 * the activity that started them. Each test registers accounts through Stubs and opens the main
 * window with a stored login. It then acts on views and checks the outcome on screen, in stored
 * state read through PreVals or the app's own data, and on the backend through an XMPP vCard, an
 * HTTP fetch, the directory named by BACKEND_FILES or the SQLite file under BACKEND_DATA. The
 * helpers edit and pick wrap the text editor and address picker sub-screens.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.UserInfoActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile (J24-J29): profile fields and signature, avatar, wallpaper, certification, region, feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Runs before every test so external storage reports as mounted; certifyByBadgePhoto writes
	 * its picture under that storage's directory.
	 */
	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps a row that opens the text editor, types the text, confirms; the result goes to the caller. */
	private static void edit(Activity screen, int row, String text, Activity caller) throws Exception {
		screen.findViewById(row).performClick();
		// Screens.next launches whatever the click started, so the row must start exactly one
		// activity, the editor; if it started none, next returns null and the calls below throw.
		Activity editor = Screens.next(screen);
		((EditText) editor.findViewById(R.id.editText)).setText(text);
		// The confirm button lives in the editor's custom action bar view, not in its content
		// layout.
		editor.getActionBar().getCustomView().findViewById(R.id.custom_right_btn).performClick();
		// Closes the editor's controller and replays its result code and intent into the caller's
		// onActivityResult.
		Screens.result(caller, editor);
	}

	/** Taps a row that opens the address picker and picks the names level by level. */
	private static void pick(Activity screen, int row, String... names) throws Exception {
		screen.findViewById(row).performClick();
		Activity address = Screens.next(screen);
		ListView levels = (ListView) address.findViewById(R.id.selectgroup);
		// getAdapter is read on every step, so an adapter the previous click put in place is the
		// one searched; i has no bound, so every name must exist at its level.
		for (String name : names) {
			int i = 0;
			while (!name.equals(levels.getAdapter().getItem(i))) {
				i++;
			}
			// The view argument is null and the position doubles as the id, so the click listener
			// must not rely on the view.
			levels.performItemClick(null, i, i);
		}
		levels.requestLayout();// a layout pass before the screen has closed
		// After the last level the picker must finish itself; idling 200 ms lets posted work run
		// before that is asserted.
		Screens.idle(200);
		assertTrue(address.isFinishing());
		Screens.result(screen, address);
	}

	/** The text of the latest toast (the app's own toasts carry it in their view). */
	private static String toast() {
		// Null when no toast has been shown; a toast without a custom view falls back to the
		// shadow's text, otherwise toast_text in its view is read.
		android.widget.Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** J24 (and J28's region picker): nickname, sex, workplace, region, signature; kept and seen by a friend. */
	@Test
	public void editProfile() throws Exception {
		// The second account later reads the first one's vCard as another user would.
		String me = Stubs.register("张医生", "secret1");
		String other = Stubs.register("李医生", "secret2");
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.my_file).performClick();
		UserInfoActivity info = (UserInfoActivity) Screens.next(main);
		edit(info, R.id.user_nick, "张三医生", info);
		// Editor results apply asynchronously, so the row's text is polled for up to 10 s instead
		// of asserted at once.
		Screens.until(() -> "张三医生".equals(text(info, R.id.user_nick_txt)), 10000);
		info.findViewById(R.id.user_sex).performClick();
		// The sex row opens an AlertDialog list; choosing item 1 appears later as SEX "1" in the
		// vCard.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		edit(info, R.id.user_hospital, "瑞金医院", info);
		pick(info, R.id.user_region, "中国", "上海", "徐汇");
		Screens.idle(3000);
		Screens.shot(info, "j24-profile");
		// The signature row is on main, not on the profile screen, so info is finished first.
		info.finish();
		edit(main, R.id.M_signature, "专注影像诊断", main);
		Screens.until(() -> "专注影像诊断".equals(text(main, R.id.self_signature_txt)), 10000);
		// Destroying main and starting it again with the same stored account checks that the edits
		// outlive that activity instance.
		Screens.close(main);
		NeweActivity again = Screens.main(me, "secret1"); // the app started again
		((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(3, false);
		// The pager is moved to index 3 first; the nickname fills in asynchronously, hence the
		// wait.
		Screens.until(() -> "张三医生".equals(text(again, R.id.My_logintoast)), 5000);
		Screens.shot(again, "j24-me");
		assertEquals("张三医生", text(again, R.id.My_logintoast));
		assertEquals("专注影像诊断", text(again, R.id.self_signature_txt));
		// Region parts are joined with single spaces; trim allows padding at either end of the
		// stored text.
		assertEquals("中国 上海 徐汇", text(again, R.id.My_address).trim());

		XMPPConnection peer = Stubs.xmpp(other, "secret2");
		VCard card = new VCard();
		// Loaded over the second account's own connection, so these are the fields the server
		// returns to another user, not the app's local copy.
		card.load(peer, me + "@chat.example");
		assertEquals("张三医生", card.getNickName());
		assertEquals("1", card.getField("SEX"));
		assertEquals("瑞金医院", card.getField("HOSPITAL"));
		assertEquals("中国 上海 徐汇", card.getField("REGION").trim());
		assertEquals("专注影像诊断", card.getField("SIGN"));
		peer.disconnect();
	}

	/** J25: a new avatar from the camera, through the filter screen: uploaded by FTP, in the vCard, shown. */
	@Test
	public void changeAvatarFromCamera() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.my_file).performClick();
		UserInfoActivity info = (UserInfoActivity) Screens.next(main);
		info.findViewById(R.id.about_avatar_change).performClick();
		// TOCAM starts the capture intent; Screens.camera writes a one-colour 120x120 PNG to its
		// EXTRA_OUTPUT path and answers RESULT_OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.TOCAM).performClick();
		Screens.camera(info, Color.rgb(30, 90, 200));
		Activity filter = Screens.next(info);
		View sure = filter.getActionBar().getCustomView().findViewById(R.id.custom_right_btn);
		assertTrue(Screens.until(() -> sure.isEnabled(), 20000)); // the photo has loaded
		sure.performClick();
		Screens.result(info, filter);
		// String.valueOf turns a null avatar into "null", so polling continues until the avatar is
		// an http URL.
		assertTrue(Screens.until(() -> String.valueOf(info.getSelfData().getAvatar()).startsWith("http"), 20000));
		String url = info.getSelfData().getAvatar();
		Screens.idle(2000);
		Screens.shot(info, "j25-avatar");
		assertTrue(((ImageView) info.findViewById(R.id.user_icon)).getDrawable() instanceof BitmapDrawable);
		XMPPConnection self = Stubs.xmpp(me, "secret1");
		VCard card = new VCard();
		card.load(self, me + "@chat.example");
		// The server's AVATAR field must match the app's URL exactly.
		assertEquals(url, card.getField("AVATAR"));
		self.disconnect();
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		// A direct fetch returning 200 with an image content type shows the uploaded file is
		// served.
		assertEquals(200, get.getResponseCode());
		assertTrue(get.getContentType().startsWith("image/"));
		Screens.back(info, main);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
		Screens.idle(2000);
		Screens.shot(main, "j25-me");
		assertTrue(((ImageView) main.findViewById(R.id.My_head)).getDrawable() instanceof BitmapDrawable);
	}

	private static boolean wallpaper(Activity timeline, int position) {
		android.graphics.drawable.Drawable shown = ((ImageView) timeline.findViewById(R.id.friendinfo_head_wallpager)).getDrawable();
		// Compares pixels, not identity, against the app's bitmap for that position; a header
		// drawable that is not a BitmapDrawable throws ClassCastException.
		return ((BitmapDrawable) shown).getBitmap().sameAs(XXApp.getInstance().getTitleWallpager(position));
	}

	/** J26: the timeline's wallpaper chosen in ChangeWallpagerActivity shows, and is kept when the app starts again. */
	@Test
	public void changeWallpaper() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.My_list_grally).performClick();
		Activity timeline = Screens.next(main);
		// A fresh account starts on wallpaper position 0.
		assertTrue(wallpaper(timeline, 0));
		timeline.findViewById(R.id.friendinfo_head_wallpager_rel).performClick();
		Activity choose = Screens.next(timeline);
		GridView grid = (GridView) choose.findViewById(R.id.changewallpager_display);
		// The cell for position 2 is built through the adapter and clicked directly, so only a
		// click listener the adapter sets on the cell is exercised.
		grid.getAdapter().getView(2, null, grid).performClick();
		Screens.idle(500);
		Screens.shot(choose, "j26-choose");
		choose.onBackPressed();
		Screens.result(timeline, choose);
		Screens.shot(timeline, "j26-timeline");
		assertTrue(wallpaper(timeline, 2));
		Screens.back(timeline, main);
		XXApp.getInstance().mWallpagerPosition = 0; // the app's process started again
		// With the field reset to 0, onCreate must restore position 2 from what was kept for the
		// final check to pass.
		XXApp.getInstance().onCreate();
		main.findViewById(R.id.My_list_grally).performClick();
		assertTrue(wallpaper(Screens.next(main), 2));
	}

	/** J27: doctor certification by a badge photo from the picker: uploaded by FTP, recorded, pending on the Me page. */
	@Test
	public void certifyByBadgePhoto() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		// Written before the app starts so the local picker lists it at grid position 0.
		Screens.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/badge.png"), Color.rgb(240, 200, 40));
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.fabtype_3).performClick();
		Activity cert = Screens.next(main);
		cert.findViewById(R.id.upload_doctag_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.TOLOCAL).performClick();
		Activity picker = Screens.next(cert);
		((GridView) picker.findViewById(R.id.zhy_image_grid)).performItemClick(null, 0, 0);
		Screens.result(cert, picker);
		// Waits up to 20 s for the stored cpass value to reach 3.
		assertTrue(Screens.until(() -> PreVals.getInt(cert, "cpass", 0) == 3, 20000));
		Screens.shot(cert, "j27-pending");
		assertEquals(View.GONE, cert.findViewById(R.id.cert_chose_layout).getVisibility());
		// listFiles returns null when the account's DocImage directory does not exist, and the
		// length check then throws instead of failing an assertion.
		File[] uploaded = new File(System.getenv("BACKEND_FILES"), "NeweFile/" + me + "/DocImage").listFiles();
		assertEquals(1, uploaded.length);
		Screens.back(cert, main);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
		Screens.idle(1000);
		Screens.shot(main, "j27-me");
		assertEquals("待认证用户", text(main, R.id.invinfo));
	}

	/** J27 rules: a wrong invitation code is refused; an issued one verifies at once and the screen closes. */
	@Test
	public void certifyByInvitationCode() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		Process issue = new ProcessBuilder("python3", "stubs/backend/actions_profile.py", System.getenv("BACKEND_DATA")).start();
		// The code is the script's trimmed standard output, read fully before waitFor.
		String code = new String(issue.getInputStream().readAllBytes()).trim();
		assertEquals(0, issue.waitFor());
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.fabtype_3).performClick();
		Activity cert = Screens.next(main);
		((EditText) cert.findViewById(R.id.invitation_code)).setText("WRONG123");
		cert.findViewById(R.id.verify_btn_1).performClick();
		Screens.idle(2000);
		// A wrong code leaves cpass at its default 0 and the verify button enabled for another
		// try.
		assertEquals(0, PreVals.getInt(cert, "cpass", 0));
		assertTrue(cert.findViewById(R.id.verify_btn_1).isEnabled());
		((EditText) cert.findViewById(R.id.invitation_code)).setText(code);
		cert.findViewById(R.id.verify_btn_1).performClick();
		// With the issued code the screen finishes itself; cert::isFinishing is polled for up to
		// 10 s.
		assertTrue(Screens.until(cert::isFinishing, 10000));
		assertEquals(1, PreVals.getInt(cert, "cpass", 0));
		Screens.back(cert, main);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
		Screens.idle(1000);
		Screens.shot(main, "j27-verified");
		assertEquals("已认证用户", text(main, R.id.invinfo));
		assertEquals(View.VISIBLE, main.findViewById(R.id.invstamp).getVisibility());
	}

	/** J27 rules: a certificate number of the wrong form is refused; a 15-digit one is taken for review. */
	@Test
	public void certifyByCertificateNumber() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.fabtype_3).performClick();
		Activity cert = Screens.next(main);
		((EditText) cert.findViewById(R.id.certificate_code)).setText("12345");
		cert.findViewById(R.id.verify_btn_2).performClick();
		// toast() may return null, hence String.valueOf before the prefix check.
		assertTrue(Screens.until(() -> String.valueOf(toast()).startsWith("请输入15位"), 10000));
		assertEquals(0, PreVals.getInt(cert, "cpass", 0));
		((EditText) cert.findViewById(R.id.certificate_code)).setText(String.format("%015d", System.nanoTime() % 1000000000000000L)); // unused so far
		// The number is nanoTime modulo 10^15, zero-padded to width 15: a remainder of 42 becomes
		// thirteen zeros followed by 42.
		cert.findViewById(R.id.verify_btn_2).performClick();
		assertTrue(Screens.until(() -> PreVals.getInt(cert, "cpass", 0) == 3, 10000));
		assertTrue(!cert.findViewById(R.id.verify_btn_2).isEnabled());
	}

	/** J28: home down to a district (four levels), region in a country whose data has no provinces. */
	@Test
	public void pickAddress() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		NeweActivity main = Screens.main(me, "secret1");
		main.findViewById(R.id.my_file).performClick();
		UserInfoActivity info = (UserInfoActivity) Screens.next(main);
		// Home walks four picker levels, while the region below takes only two, so the picker must
		// finish after the second level there.
		pick(info, R.id.user_home, "中国", "广东", "广州", "天河");
		pick(info, R.id.user_region, "新加坡", "东区");
		Screens.idle(2000);
		Screens.shot(info, "j28-address");
		assertEquals("中国 广东 广州 天河", text(info, R.id.user_home_txt).trim());
		assertEquals("新加坡 东区", text(info, R.id.user_region_txt).trim());
		// The home is also checked in the app's own user data, not only on screen.
		assertEquals("中国 广东 广州 天河", info.getSelfData().getuserHome().trim());
	}

	/** J29: feedback from the main menu, and a complaint from a comment's report button on the post's page. */
	@Test
	public void feedbackAndComplaint() throws Exception {
		String me = Stubs.register("张医生", "secret1");
		String other = Stubs.register("李医生", "secret2");
		String text = "胸片 " + System.nanoTime();
		String id = FigureTest.post(other, text, Color.GRAY);
		// newid is the comment's id, expected later in the complaint's feedback row; the nanoTime
		// suffix in the post text lets the row lookup find this post.
		String cid = Stubs.post("AddFigureComment", "dataid", id, "userid", other, "comtext", "加微信看片", "re_cid", "")
				.getString("newid");
		NeweActivity main = FigureTest.start(me, "secret1");
		shadowOf(main).clickMenuItem(R.id.Figure_com_cbox);
		Activity feedback = Screens.next(main);
		((EditText) feedback.findViewById(R.id.feed_info)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.feed_Send_Btn).performClick();
		assertTrue(Screens.until(() -> "感谢您的反馈".equals(toast()), 10000));
		// After sending, the input is cleared to an empty string.
		assertEquals("", text(feedback, R.id.feed_info));
		Screens.back(feedback, main);
		ListView feed = (ListView) main.findViewById(R.id.my_figure_list);
		assertTrue(FigureTest.waitFor(() -> FigureTest.row(feed, text) != null));
		FigureTest.row(feed, text).findViewById(R.id.Figure_com_btn).performClick();
		// The comment button starts its activity for result, so it is read with
		// getNextStartedActivityForResult and launched directly instead of through Screens.next.
		Activity details = Screens.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		ListView comments = (ListView) details.findViewById(R.id.figure_details_list);
		assertTrue(FigureTest.waitFor(() -> FigureTest.shown(comments, "加微信看片") != null));
		FigureTest.shown(comments, "加微信看片").findViewById(R.id.figure_comment_report_btn).performClick();
		Activity complaint = Screens.next(details);
		// The complaint screen names the comment's author.
		assertEquals("李医生", text(complaint, R.id.complain_target));
		((EditText) complaint.findViewById(R.id.feed_info)).setText("评论含有广告");
		complaint.findViewById(R.id.feed_Send_Btn).performClick();
		assertTrue(Screens.until(() -> "投诉已提交，我们会尽快处理".equals(toast()), 10000));
		Screens.shot(complaint, "j29-complaint");
		SQLiteDatabase backend = SQLiteDatabase.openDatabase(System.getenv("BACKEND_DATA") + "/backend.sqlite3", null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor row = backend.rawQuery("SELECT cpcomid, cpuacc, cpunick FROM feedback WHERE acc = ? AND cpcomid != 0",
				new String[] { me })) {
			assertTrue(row.moveToFirst());
			// The comment id, account and nickname are joined with spaces so one assertion checks
			// all three; moveToFirst fails first when no matching row exists.
			assertEquals(cid + " " + other + " 李医生", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
		}
		backend.close();
	}
}
