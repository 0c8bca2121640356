/*
 * Robolectric tests of the image feed and the screens reached from it: paging and refresh, error
 * retry, categories and their votes, search, details with comments and replies, favourites,
 * following, sharing, posting, notices, the timeline and the forum. Each test sets up its data
 * through the backend, using post() (FTP upload plus AddFigurePost) and Stubs.post actions. It
 * then starts the app as a real launch through start() and drives the views. Where effects leave
 * the screen, it checks backend replies or the local FavoritesProvider. Loading is asynchronous,
 * so assertions go through waitFor, shown or row, which run the main looper until the views
 * settle. Post texts carry nanoTime marks because the backend keeps data from other tests.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ftp.FTP;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.activity.FriendVcardActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.physician.assistants.wxapi.WXEntryActivity;
import com.galvino.config.PreVals;
import com.selrelio.figure.figuredetails.FigureDetailsActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The image feed (J30–J41), each job from the app's start against the stubs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FigureTest {

	/**
	 * Runs before every test, so each test starts with external storage reported as MEDIA_MOUNTED.
	 */
	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void feedShowsPagesOfTenWithImagesRefreshesAndLoadsMore() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		// Twelve posts by one author: more than one page of 10, so paging and load-more can be
		// seen.
		for (int i = 1; i <= 12; i++) {
			post(author, "胸片 " + i, Color.RED);
		}
		NeweActivity main = start(Stubs.register("王医生", "secret1"), "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> rows(feed) >= 10));
		assertEquals(10, rows(feed));
		// The last post made is on the first page, which is expected to show exactly 10 rows.
		View row = row(feed, "胸片 12");
		assertTrue(waitFor(() -> picture(row) != null));
		// The image was uploaded as a solid colour, so any pixel of the loaded bitmap must match
		// the colour passed to post().
		assertEquals(Color.RED, picture(row).getPixel(1, 1));
		Screens.shot(main, "J30-feed");

		feed.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(waitFor(() -> rows(feed) > 10));
		// The backend also holds other tests' posts, so the second page is compared with the real
		// total capped at 20. For example, a total of 12 gives 12 rows and a total of 35 gives 20.
		assertEquals(Math.min(total(), 20), rows(feed));

		post(author, "胸片 13", Color.BLUE);
		// A pull of 400 px triggers refresh, which reloads only the first page, so the count drops
		// back to 10 with the new post shown.
		pull(feed, 400);
		assertTrue(waitFor(() -> row(feed, "胸片 13") != null));
		assertEquals(10, rows(feed));
	}

	@Test
	public void feedRetriesAfterAnError() throws Exception {
		String author = Stubs.register("赵医生", "secret1");
		post(author, "腰椎 MRI " + System.nanoTime(), Color.GREEN);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored after the app has started offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NeweActivity main = start(Stubs.register("王医生", "secret1"), "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		View empty = main.findViewById(R.id.loading_empty_prompt_linear);
		// Started with no active network, the feed shows the empty/error prompt and no rows.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, rows(feed));

		shadowOf(cm).setActiveNetworkInfo(online);
		// The retry button inside the prompt reloads once the network is back, and the prompt
		// hides.
		empty.findViewById(R.id.loading_empty_prompt_retry).performClick();
		assertTrue(waitFor(() -> rows(feed) > 0));
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void categoryPickSubscribeAndSearch() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String mark = "" + System.nanoTime();
		String stones = post(author, "胆囊结石 " + mark, Color.GREEN);
		post(author, "肺炎 " + mark, Color.RED);
		// Gives the first post one vote in category id 32 with the given name, so filtering by
		// that category shows it and not the other marked post.
		Stubs.post("ModifyCatVote", "dataid", stones, "userid", author, "nowgenus", "1", "typenum", "1",
				"type_0_id", "32", "type_0_name", "超声科", "type_0_num", "1");
		String viewer = Stubs.register("王医生", "secret1");
		NeweActivity main = start(viewer, "secret1");

		assertTrue(shadowOf(main).clickMenuItem(R.id.action_category));
		// Robolectric only records activities started for result, so the picker is launched from
		// the recorded intent, and its result is fed back by hand further down.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		Activity cats = Screens.launch(pick.intent);
		ListView list = (ListView) cats.findViewById(R.id.Paihangbang_toplist);
		shown(list, "超声科").findViewById(R.id.figure_comment_down_btn).performClick();
		// The subscribe button in the category row swaps its icon. The test waits for that
		// drawable resource and then confirms the subscription on the backend.
		assertTrue(waitFor(() -> shadowOf(((ImageView) shown(list, "超声科").findViewById(R.id.figure_comment_down_image))
				.getDrawable()).getCreatedFromResId() == R.drawable.ic_categories_list_not_subscribed));
		assertTrue(subscribed(viewer, "32"));
		shown(list, "医技科室").performClick(); // a group header picks nothing
		assertFalse(cats.isFinishing());
		shown(list, "超声科").performClick();
		assertTrue(cats.isFinishing());
		// Returns the picker's result code and intent to the main window, as the system would when
		// the picker finishes.
		shadowOf(main).callOnActivityResult(pick.requestCode, shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> rows(feed) == 1 && row(feed, "胆囊结石 " + mark) != null));
		// Only the post in the picked category is listed, and the action bar title becomes the
		// category name.
		assertEquals("超声科", main.getActionBar().getTitle());

		// The system's search (no search service under Robolectric) hands the typed query to NeweActivity.
		Intent query = new Intent(Intent.ACTION_SEARCH).setClass(main, NeweActivity.class)
				.putExtra(SearchManager.QUERY, "肺炎 " + mark);
		// A search intent aimed at NeweActivity is launched as a new instance; it must list only
		// the post matching the query.
		NeweActivity found = (NeweActivity) Screens.launch(query);
		XListView results = (XListView) found.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> rows(results) == 1 && row(results, "肺炎 " + mark) != null));
	}

	@Test
	public void detailsCommentReplyAndDeleteOwnComment() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String text = "桡骨骨折 " + System.nanoTime();
		String id = post(author, text, Color.GRAY);
		String viewer = Stubs.register("王医生", "secret1");
		NeweActivity main = start(viewer, "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, text) != null));
		row(feed, text).findViewById(R.id.Figure_com_btn).performClick();
		// The comment button starts details for result. Launching the recorded intent gives a live
		// FigureDetailsActivity.
		FigureDetailsActivity details = (FigureDetailsActivity) Screens.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		XListView list = (XListView) details.findViewById(R.id.figure_details_list);
		// A post with no comments shows a placeholder row.
		assertTrue(waitFor(() -> shown(list, "还没有评论") != null));

		// The author's comment is added on the backend, not in the app, so a pull is needed to
		// show it. Its id is kept for the delete attempt further down.
		String cid = Stubs.post("AddFigureComment", "dataid", id, "userid", author, "comtext", "请看远端", "re_cid", "").getString("newid");
		pull(list, 400);
		assertTrue(waitFor(() -> shown(list, "请看远端") != null));
		// The delete button is hidden on a comment the viewer did not write.
		assertEquals(View.GONE, shown(list, "请看远端").findViewById(R.id.figure_comment_delete_btn).getVisibility());
		shown(list, "请看远端").findViewById(R.id.figure_comment_up_btn).performClick();// 每人每条评论一票
		assertTrue(waitFor(() -> "1".contentEquals(((TextView) shown(list, "请看远端").findViewById(R.id.figure_comment_vote_num)).getText())));
		// After an up-vote, a down-vote by the same viewer is ignored, and the count stays "1".
		shown(list, "请看远端").findViewById(R.id.figure_comment_down_btn).performClick();
		Screens.idle(500);
		assertEquals("1", ((TextView) shown(list, "请看远端").findViewById(R.id.figure_comment_vote_num)).getText().toString());

		shown(list, text).findViewById(R.id.Figure_com_btn).performClick();
		comment(details, "对位尚可");
		assertTrue(waitFor(() -> shown(list, "对位尚可") != null));
		// The post's comment count is 2: the author's remote comment plus the viewer's own.
		assertEquals("2", ((TextView) shown(list, text).findViewById(R.id.figure_item_comment_count)).getText().toString());

		shown(list, "请看远端").findViewById(R.id.figure_comment_reply_btn).performClick();
		// The reply button marks which comment is answered, and its author's name appears above
		// the input.
		assertEquals("张医生", ((TextView) details.findViewById(R.id.figure_com_reply_somebody)).getText().toString());
		comment(details, "收到");
		// A reply is shown with "@" and the replied author's name ahead of its text.
		assertTrue(waitFor(() -> shown(list, "@张医生") != null && shown(list, "收到") != null));

		View own = shown(list, "对位尚可").findViewById(R.id.figure_comment_delete_btn);
		assertEquals(View.VISIBLE, own.getVisibility());
		own.performClick();
		assertTrue(waitFor(() -> shown(list, "对位尚可") == null));
		// After the viewer deletes their own comment, the backend keeps 2: the remote comment and
		// the reply.
		assertEquals(2, Stubs.post("GetFigureComment", "id", id).getInt("com_count"));
		// The remote comment, read at index 1 of cdata, keeps the single like recorded above.
		assertEquals("1", Stubs.post("GetFigureComment", "id", id).getJSONArray("cdata").getJSONObject(1).getString("likes"));
		// The viewer deleting the author's comment is refused with status 0.
		assertEquals(0, Stubs.post("DeleteFigureComment", "cid", cid, "userid", viewer).getInt("status"));
		Screens.shot(details, "J32-details");

		shown(list, text).findViewById(R.id.Figure_favbtn).performClick();
		assertTrue(waitFor(() -> "1".contentEquals(((TextView) shown(list, text).findViewById(R.id.figure_item_forward_count)).getText())));
		// Back finishes details with a result. Passing it to the main window under RESULT_DETAILS
		// updates the feed row, whose favourite star then shows the full drawable.
		details.onBackPressed();
		shadowOf(main).callOnActivityResult(NeweActivity.RESULT_DETAILS, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		Screens.idle(300);
		View star = row(feed, text).findViewById(R.id.Figure_fav_cbox);
		assertEquals(R.drawable.star_full_l, shadowOf(star.getBackground()).getCreatedFromResId());
	}

	@Test
	public void favouritePostAndFavouritesScreen() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String text = "肝囊肿 " + System.nanoTime();
		String id = post(author, text, Color.YELLOW);
		String viewer = Stubs.register("王医生", "secret1");
		// a chat message the viewer favourited in a chat (ChatAdapter's dtype 2 request)
		Stubs.post("ModifyFavorite", "dtype", "2", "userid", viewer, "fav_msg_text", "明天八点查房", "fav_msg_from", "0",
				"fav_msg_time", "" + System.currentTimeMillis(), "fav_msg_pid", "pid" + id, "fav_msg_fileurl", "",
				"fav_msg_category", "1", "fav_msg_jid", author + "@chat.example", "fav_msg_jnick", "张医生",
				"fav_msg_id", "1", "fav_msg_read", "1");
		NeweActivity main = start(viewer, "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, text) != null));
		row(feed, text).findViewById(R.id.Figure_favbtn).performClick();
		assertTrue(waitFor(() -> "1".contentEquals(((TextView) row(feed, text).findViewById(R.id.figure_item_forward_count)).getText())));
		// Favouriting from the feed also writes a group-1 row for the post into the local
		// FavoritesProvider.
		assertTrue(localFavourite(id));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		Screens.idle(500);
		// Page 3 holds the account screen, whose favourites entry opens the favourites screen.
		main.findViewById(R.id.my_favorites).performClick();
		Activity favourites = Screens.next(main);
		// The scroll view's first child holds the favourite post tiles, and ChatlistView holds the
		// favourite chat messages.
		ViewGroup strip = (ViewGroup) ((ViewGroup) favourites.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		ListView chats = (ListView) favourites.findViewById(R.id.ChatlistView);
		assertTrue(waitFor(() -> strip.getChildCount() >= 1 && withText(chats, "明天八点查房") != null));
		Screens.shot(favourites, "J33-favourites");
		try (Cursor c = favourites.getContentResolver().query(FavoritesProvider.CONTENT_URI, null,
				"fav_group = 2 AND pid = ?", new String[] { "pid" + id }, null)) {
			// The chat favourite is stored locally under fav_group 2, keyed by the pid sent in
			// ModifyFavorite.
			assertEquals("the chat favourite keeps its message id", 1, c.getCount());
		}

		shown(chats, "明天八点查房").findViewById(R.id.front).performLongClick();
		// A long press on the chat item opens a popup window, and the item whose text contains the
		// delete label removes it.
		withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
		assertTrue(waitFor(() -> withText(chats, "明天八点查房") == null));
		assertTrue(waitFor(() -> favourites(viewer).getJSONArray("cdata").length() == 0));
		// Removing the chat favourite empties cdata on the backend but leaves the favourited post
		// in data.
		assertEquals(1, favourites(viewer).getJSONArray("data").length());
	}

	@Test
	public void followAuthorOpenCardAndShare() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String text = "颅脑 CT " + System.nanoTime();
		post(author, text, Color.CYAN);
		String viewer = Stubs.register("王医生", "secret1");
		NeweActivity main = start(viewer, "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, text) != null));
		View follow = row(feed, text).findViewById(R.id.figure_follow);
		follow.performClick();
		// The follow button disables itself after one click.
		assertFalse(follow.isEnabled());
		XMPPConnection mine = Stubs.xmpp(viewer, "secret1");
		try {
			// Following puts the author into the viewer's roster on the chat server. The check
			// uses a separate connection, which is closed even if the wait fails.
			assertTrue(waitFor(() -> mine.getRoster().getEntry(author + "@chat.example") != null));
		} finally {
			mine.disconnect();
		}

		row(feed, text).findViewById(R.id.figure_auther_btn).performClick();
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendVcardActivity.class.getName(), card.getComponent().getClassName());
		// The author button's card intent carries the author's account in the Iu_JID extra.
		assertEquals(author, card.getStringExtra("Iu_JID"));

		row(feed, text).findViewById(R.id.Figure_remarkbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin_friend).performClick();
		Intent wechat = shadowOf(main).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
		// The share dialog's friend option starts WXEntryActivity with _wx_type 2.
		assertEquals(2, wechat.getIntExtra("_wx_type", 0));

		String later = "胸椎 CT " + System.nanoTime();// 刷新后这一行绑定另一位作者, 关注按钮可再点
		post(Stubs.register("刘医生", "secret1"), later, Color.CYAN);
		pull(feed, 400);
		assertTrue(waitFor(() -> row(feed, later) != null));
		// After the refresh, a row bound to a different author must show the follow button enabled
		// again.
		assertTrue(row(feed, later).findViewById(R.id.figure_follow).isEnabled());
	}

	@Test
	public void voteCategoriesOfAPost() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String text = "纵隔肿物 " + System.nanoTime();
		String id = post(author, text, Color.MAGENTA);
		NeweActivity main = start(Stubs.register("王医生", "secret1"), "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, text) != null));
		row(feed, text).findViewById(R.id.figure_cat_btn).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The vote screen has two grids: userGridView lists categories with votes on this post,
		// and otherGridView lists the rest.
		Activity vote = Screens.launch(open.intent);
		GridView user = (GridView) vote.findViewById(R.id.userGridView);
		GridView other = (GridView) vote.findViewById(R.id.otherGridView);
		assertTrue(waitFor(() -> withText(other, "放射科") != null));
		assertEquals(0, user.getAdapter().getCount());

		cell(other, "放射科").findViewById(R.id.cat_vote_add).performClick();
		// Adding a category moves it from the other grid into the user grid.
		assertTrue(waitFor(() -> withText(user, "放射科") != null && withText(other, "放射科") == null));
		cell(user, "放射科").findViewById(R.id.cat_vote_add).performClick();
		Screens.idle(300);
		// A second add on the same cell, now in the user grid, raises its count to 2.
		assertNotNull(withText(cell(user, "放射科"), "2"));
		Screens.shot(vote, "J35-vote");
		// The right-hand action bar button saves and finishes. The result is fed back, and the
		// feed row shows the voted category.
		vote.getActionBar().getCustomView().findViewById(R.id.custom_right_btn).performClick();
		assertTrue(waitFor(vote::isFinishing));
		shadowOf(main).callOnActivityResult(open.requestCode, shadowOf(vote).getResultCode(), shadowOf(vote).getResultIntent());
		Screens.idle(300);
		assertEquals("放射科", ((TextView) row(feed, text).findViewById(R.id.figure_category)).getText().toString());
		JSONObject voted = Stubs.post("GetFigureCatVote", "dataid", id, "type", "1").getJSONArray("updata").getJSONObject(0);
		assertEquals(2, voted.getInt("vote_num"));

		row(feed, text).findViewById(R.id.figure_cat_btn).performClick();// 再投一票, 位置不变, 返回键保存
		Activity again = Screens.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		GridView mine = (GridView) again.findViewById(R.id.userGridView);
		assertTrue(waitFor(() -> withText(mine, "放射科") != null));
		cell(mine, "放射科").findViewById(R.id.cat_vote_add).performClick();
		// Back also saves, so the third vote reaches the backend.
		again.onBackPressed();
		assertTrue(waitFor(again::isFinishing));
		voted = Stubs.post("GetFigureCatVote", "dataid", id, "type", "1").getJSONArray("updata").getJSONObject(0);
		assertEquals(3, voted.getInt("vote_num"));
	}

	@Test
	public void voteUnderTheRowAboveKeepsTheOrder() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String text = "腹部平片 " + System.nanoTime();
		String id = post(author, text, Color.MAGENTA);
		// Three categories with votes 3, 1 and 1, in that order.
		Stubs.post("ModifyCatVote", "dataid", id, "userid", author, "nowgenus", "1", "typenum", "3",
				"type_0_id", "31", "type_0_num", "3", "type_1_id", "32", "type_1_num", "1", "type_2_id", "33", "type_2_num", "1");
		NeweActivity main = start(Stubs.register("王医生", "secret1"), "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, text) != null));
		row(feed, text).findViewById(R.id.figure_cat_btn).performClick();
		Activity vote = Screens.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		GridView user = (GridView) vote.findViewById(R.id.userGridView);
		// Waits until all three voted categories are laid out as cells.
		assertTrue(waitFor(() -> user.getChildCount() == 3));
		cell(user, "超声科").findViewById(R.id.cat_vote_add).performClick();// 2 票仍少于放射科的 3 票
		Screens.idle(300);
		// After the vote, the middle category has 2 votes, still below the first's 3, so the cells
		// at indexes 1 and 2 keep their order.
		assertNotNull(withText(user.getChildAt(1), "超声科"));
		assertNotNull(withText(user.getChildAt(2), "病理科"));
	}

	@Test
	public void detailsAfterAnotherDetailsClosed() throws Exception {
		String author = Stubs.register("张医生", "secret1");
		String text = "肱骨骨折 " + System.nanoTime();
		String id = post(author, text, Color.GRAY);
		// The comment text contains markup, which must be shown literally, not rendered.
		Stubs.post("AddFigureComment", "dataid", id, "userid", author, "comtext", "<i>见附图</i>", "re_cid", "");
		NeweActivity main = start(Stubs.register("王医生", "secret1"), "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, text) != null));
		row(feed, text).findViewById(R.id.Figure_com_btn).performClick();
		FigureDetailsActivity first = (FigureDetailsActivity) Screens.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		XListView list = (XListView) first.findViewById(R.id.figure_details_list);
		assertTrue(waitFor(() -> shown(list, "<i>见附图</i>") != null)); // 别人的评论按原文显示

		shown(list, text).findViewById(R.id.figure_auther_btn).performClick();// 作者名片, 相册里再开一个详情页
		Activity card = Screens.next(first);
		ViewGroup album = (ViewGroup) card.findViewById(R.id.near_figure_list);
		assertTrue(waitFor(() -> album.getChildCount() > 0));
		// The first album item on the author's card opens a second details screen on top of the
		// first.
		album.getChildAt(0).performClick();
		Activity second = Screens.next(card);
		Screens.back(second, card);
		// Back twice returns to the first details screen, which must still post comments after the
		// second one closed.
		Screens.back(card, first);
		shown(list, text).findViewById(R.id.Figure_com_btn).performClick();
		comment(first, "复查对位良好");
		assertTrue(waitFor(() -> shown(list, "复查对位良好") != null));
	}

	@Test
	public void deleteOwnPostOnly() throws Exception {
		String me = Stubs.register("王医生", "secret1");
		String mark = "" + System.nanoTime();
		String mine = post(me, "我的病例 " + mark, Color.BLACK);
		String stranger = Stubs.register("张医生", "secret1");
		post(stranger, "别人的病例 " + mark, Color.WHITE);
		// A stranger deleting someone else's post is refused with status 0, so both posts are
		// still listed.
		assertEquals(0, Stubs.post("DeleteFigureData", "useracc", stranger, "dataid", mine).getInt("status"));
		NeweActivity main = start(me, "secret1");
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, "我的病例 " + mark) != null && row(feed, "别人的病例 " + mark) != null));
		// The trash button shows only on the viewer's own posts.
		assertEquals(View.GONE, row(feed, "别人的病例 " + mark).findViewById(R.id.figure_trash).getVisibility());
		View trash = row(feed, "我的病例 " + mark).findViewById(R.id.figure_trash);
		assertEquals(View.VISIBLE, trash.getVisibility());
		trash.performClick();
		assertTrue(waitFor(() -> row(feed, "我的病例 " + mark) == null && row(feed, "别人的病例 " + mark) != null));
		// Only the stranger's post still matches the mark on the backend after the viewer deletes
		// their own.
		assertEquals(1, Stubs.post("GetFigures", "nowsearch", mark).getJSONArray("data").length());
	}

	@Test
	public void postACaseFromPickedAnnotatedUploadedImages() throws Exception {
		String me = Stubs.register("王医生", "secret1");
		// Writes a blue PNG into DCIM on external storage so the image picker has a picture to
		// choose.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/case.png");
		picture.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		NeweActivity main = start(me, "secret1");
		// Posting needs a certified account (cpass 1, FigureCheckDoc's vermode); the backend has no
		// certification yet (issue 6), so the test stores the state certification would leave.
		PreVals.setInt(main, "cpass", 1);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_figure));
		Activity pick = Screens.next(main);
		GridView grid = (GridView) pick.findViewById(R.id.zhy_image_grid);
		// Picks the first grid cell, then confirms, which opens the annotate screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		pick.findViewById(R.id.zhy_done_btn).performClick();
		Activity annotate = Screens.next(pick);
		View next = annotate.getActionBar().getCustomView().findViewById(R.id.custom_right_btn);
		// The annotate screen's next button is enabled only once it is ready. Clicking it starts
		// the send screen, which the test waits for.
		assertTrue(waitFor(next::isEnabled));
		next.performClick();
		assertTrue(waitFor(() -> shadowOf(annotate).peekNextStartedActivity() != null));
		Activity send = Screens.next(annotate);
		String text = "右肺上叶结节 " + System.nanoTime();
		((TextView) send.findViewById(R.id.Figure_Content_Edit)).setText(text);
		send.findViewById(R.id.Figure_Send_Btn).performClick();
		// Sending finishes the screen. The backend then holds the post under the viewer's account.
		assertTrue(waitFor(send::isFinishing));
		JSONObject posted = Stubs.post("GetFigures", "nowsearch", text).getJSONArray("data").getJSONObject(0);
		assertEquals(me, posted.getString("auther_acc"));

		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		View empty = main.findViewById(R.id.loading_empty_prompt_linear);
		if (empty.getVisibility() == View.VISIBLE) {
			empty.performClick(); // an empty feed shows "no data" over the list: retry
		} else {
			pull(feed, 400);
		}
		assertTrue(waitFor(() -> row(feed, text) != null && picture(row(feed, text)) != null));
		Screens.shot(main, "J37-posted");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		Screens.idle(500);
		main.findViewById(R.id.My_list_grally).performClick();
		Activity timeline = Screens.next(main);
		ExpandableListView days = (ExpandableListView) timeline.findViewById(R.id.expandlist);
		// The viewer's only post is today's, so the timeline has exactly one day group.
		assertTrue(waitFor(() -> days.getExpandableListAdapter() != null && days.getExpandableListAdapter().getGroupCount() == 1));
		days.expandGroup(0);
		assertTrue(waitFor(() -> withText(days, text) != null));
	}

	@Test
	public void noticesOfOthersCommentsAndFavourites() throws Exception {
		String me = Stubs.register("王医生", "secret1");
		String id = post(me, "甲状腺结节 " + System.nanoTime(), Color.LTGRAY);
		String other = Stubs.register("李医生", "secret1");
		// Another account favourites (dtype 1) and comments on the post. The viewer's own comment
		// must not become a notice.
		Stubs.post("ModifyFavorite", "dtype", "1", "dataid", id, "userid", other);
		Stubs.post("AddFigureComment", "dataid", id, "userid", other, "comtext", "建议穿刺", "re_cid", "");
		Stubs.post("AddFigureComment", "dataid", id, "userid", me, "comtext", "已安排", "re_cid", "");
		NeweActivity main = start(me, "secret1");
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_notice));
		Activity notices = Screens.next(main);
		XListView list = (XListView) notices.findViewById(R.id.figure_notice_list);
		// Two notices: the comment and the favourite, both showing the other account's name.
		assertTrue(waitFor(() -> rows(list) == 2));
		assertNotNull(withText(shown(list, "建议穿刺"), "李医生"));
		assertNotNull(withText(shown(list, "收藏了你的病例"), "李医生"));
		assertNull(shown(list, "已安排"));
		Screens.shot(notices, "J38-notices");
		shown(list, "建议穿刺").findViewById(R.id.favorites_icon).performClick();
		// The icon on a notice opens details with the post id in the figureid extra.
		assertEquals(id, shadowOf(notices).getNextStartedActivity().getStringExtra("figureid"));
	}

	@Test
	public void timelineGroupsOwnPostsByDay() throws Exception {
		String me = Stubs.register("王医生", "secret1");
		String mark = "" + System.nanoTime();
		post(me, "第一例 " + mark, Color.RED);
		String second = post(me, "第二例 " + mark, Color.GREEN);
		NeweActivity main = start(me, "secret1");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		Screens.idle(500);
		main.findViewById(R.id.My_list_grally).performClick();
		Activity timeline = Screens.next(main);
		ExpandableListView days = (ExpandableListView) timeline.findViewById(R.id.expandlist);
		assertTrue(waitFor(() -> days.getExpandableListAdapter() != null && days.getExpandableListAdapter().getGroupCount() == 1));
		// Two posts on the same day form one group with two children.
		assertEquals(2, days.getExpandableListAdapter().getChildrenCount(0));
		days.expandGroup(0);
		assertTrue(waitFor(() -> withText(days, "第二例 " + mark) != null && withText(days, "第一例 " + mark) != null));
		// The group header shows today's date in the "MM 月 dd 日" format.
		assertNotNull(withText(days, new SimpleDateFormat("MM 月 dd 日").format(new Date())));
		Screens.shot(timeline, "J39-timeline");
		((View) withText(days, "第二例 " + mark).getParent()).performClick();
		// Clicking a timeline item starts details with that post's id as figureid.
		assertEquals(second, shadowOf(timeline).getNextStartedActivity().getStringExtra("figureid"));

		Screens.back(timeline, main);// 收藏又取消收藏自己的病例, 时间线的记录仍在
		XListView feed = (XListView) main.findViewById(R.id.my_figure_list);
		assertTrue(waitFor(() -> row(feed, "第二例 " + mark) != null));
		row(feed, "第二例 " + mark).findViewById(R.id.Figure_favbtn).performClick();
		// A favourite and an unfavourite toggle the local group-1 row on and off.
		assertTrue(waitFor(() -> localFavourite(second)));
		row(feed, "第二例 " + mark).findViewById(R.id.Figure_favbtn).performClick();
		assertTrue(waitFor(() -> !localFavourite(second)));
		try (Cursor c = main.getContentResolver().query(FavoritesProvider.CONTENT_URI, null,
				"fav_group = 3 AND figureid = ?", new String[] { second }, null)) {
			// The group-3 timeline record for the post survives the unfavourite.
			assertEquals(1, c.getCount());
		}

		PreVals.setBoolean(main, "ReFreshTimeLine", true); // 发布病例后的状态; 同步失败时显示本地记录
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, with ReFreshTimeLine set, the timeline sync cannot run, and the screen must
		// still build its one day group from local records.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.My_list_grally).performClick();
		ExpandableListView stored = (ExpandableListView) Screens.next(main).findViewById(R.id.expandlist);
		assertTrue(waitFor(() -> stored.getExpandableListAdapter() != null && stored.getExpandableListAdapter().getGroupCount() == 1));
	}

	@Test
	public void forumSectionsAndThreads() throws Exception {
		NeweActivity main = start(Stubs.register("王医生", "secret1"), "secret1");
		((View) withText(main.getWindow().getDecorView(), "MedStats").getParent()).performClick();
		// The entry whose text contains "MedStats" opens the forum sections list, which is
		// expected to hold three sections.
		Activity sections = Screens.next(main);
		XListView list = (XListView) sections.findViewById(R.id.figure_bbs_cats_list);
		assertTrue(waitFor(() -> rows(list) == 3));
		shown(list, "影像诊断").findViewById(R.id.cat_logo).performClick();
		Activity threads = Screens.next(sections);
		// A section's logo opens its threads, titled with the section name and listing two
		// threads.
		assertEquals("影像诊断", threads.getTitle().toString());
		XListView items = (XListView) threads.findViewById(R.id.figure_bbs_cats_list);
		assertTrue(waitFor(() -> rows(items) == 2));
		assertNotNull(shown(items, "胸部CT读片的基本顺序"));
		Screens.shot(threads, "J40-threads");
	}

	// ---- helpers ---------------------------------------------------------------------------------------

	/** The app's start with a stored account: Splash, then the main window, its feed loaded. */
	static NeweActivity start(String account, String password) throws Exception {
		// The credentials are stored in preferences before launch, so the splash screen finds an
		// account and goes straight to the main window.
		PreVals.setString(RuntimeEnvironment.getApplication(), "account", account);
		PreVals.setString(RuntimeEnvironment.getApplication(), "password", password);
		Activity splash = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(
				RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		// Splash starts the main window itself. Screens.next then turns the recorded intent into
		// the live NeweActivity.
		assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
		NeweActivity main = (NeweActivity) Screens.next(splash);
		// The loading prompt hides once the first feed load ends, so callers start with a loaded
		// (or failed) feed.
		assertTrue(waitFor(() -> main.findViewById(R.id.loading_prompt_linear).getVisibility() != View.VISIBLE));
		return main;
	}

	/** Runs the main looper until the condition holds, at most 20 s. */
	static boolean waitFor(Condition condition) throws Exception {
		// Up to 100 checks with 200 ms of looper time between them, about 20 s in all. The
		// condition is checked once more after the last idle.
		for (int i = 0; i < 100; i++) {
			if (condition.holds()) {
				return true;
			}
			Screens.idle(200);
		}
		return condition.holds();
	}

	/**
	 * Unlike Runnable-style lambdas, holds() may throw checked exceptions, so conditions can call
	 * backend or JSON methods directly.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** A post made through the backend's actions: a 64x48 picture uploaded by the app's FTP class, then AddFigurePost. */
	static String post(String account, String text, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("figure", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The account plus nanoTime keeps file names from colliding across posts and tests.
		String name = account + System.nanoTime() + ".png";
		// Uploads into /figureDATA/ with a no-op progress callback. AddFigurePost then names the
		// file in pic_url.
		new FTP().uploadSingleFile(file, "/figureDATA/", name, (step, size, f) -> { });
		// pic_url wraps the single file name in commas, and pic_num gives the count of 1.
		JSONObject reply = Stubs.post("AddFigurePost", "useracc", account, "pic_url", "," + name + ",",
				"pic_num", "1", "figuretext", text);
		// Any status other than 1 fails the test, with the whole reply as the message.
		assertEquals(reply.toString(), 1, reply.getInt("status"));
		return reply.getString("figure_id");
	}

	/** The number of posts the backend's feed holds (its pages of 10 counted). */
	static int total() throws Exception {
		int n = 0;
		for (int page = 1; ; page++) {
			// Pages through the unfiltered feed (typeid 0) and stops at the first page shorter
			// than 10. For example, 23 posts read 10, 10, 3 = 23, and exactly 20 reads 10, 10, 0 =
			// 20.
			int size = Stubs.post("GetFigures", "pageindex", "" + page, "typeid", "0").getJSONArray("data").length();
			n += size;
			if (size < 10) {
				return n;
			}
		}
	}

	/** Rows of a list without its header and footer. */
	static int rows(ListView list) {
		// XListView adds a header and a footer to the adapter, so they are taken off the adapter
		// count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown row whose R.id.figure_content reads text; null when none is. */
	static View row(ListView list, String text) {
		// Only attached children are searched, so a row scrolled out of view gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.figure_content);
			if (content != null && text.contentEquals(content.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The bitmap the row's image pager shows; null while it loads. */
	static Bitmap picture(View row) {
		ViewGroup pager = (ViewGroup) row.findViewById(R.id.viewpager);
		// The first page whose image holds a BitmapDrawable wins. A placeholder of any other
		// drawable type counts as still loading.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
			if (image != null && image.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			}
		}
		return null;
	}

	/** A finger pulling the list down by dy pixels and letting go. */
	static void pull(View list, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at (50, 50), then ten moves of dy/10 each, 10 ms apart, and up at 200 ms. For
		// example, dy 400 moves through y = 90, 130 … 450.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 50 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 50 + dy, 0));
	}

	/** The list row (scrolled into view) with a TextView showing text; null when no row has one. */
	static View shown(ListView list, String text) throws Exception {
		// i = -1 checks the children already shown without scrolling. Then each adapter position,
		// headers and footers included, is selected with 100 ms idle, so a miss can cost count ×
		// 100 ms.
		for (int i = -1; i < list.getAdapter().getCount(); i++) {
			if (i >= 0) {
				list.setSelection(i);
				Screens.idle(100);
			}
			for (int c = 0; c < list.getChildCount(); c++) {
				if (withText(list.getChildAt(c), text) != null) {
					return list.getChildAt(c);
				}
			}
		}
		return null;
	}

	/** The first TextView under root whose text contains text; null when none does. */
	static TextView withText(View root, String text) {
		// Matches on contains, not equality, searching depth first, so the first TextView found in
		// child order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the backend lists the category as subscribed by the account. */
	static boolean subscribed(String account, String category) throws Exception {
		JSONArray cats = Stubs.post("GetFigures", "userid", account).getJSONArray("catdata");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getString("id").equals(category)) {
				// A category missing from catdata counts as not subscribed. Only cat_sub equal to
				// 1 counts as subscribed.
				return cats.getJSONObject(i).getInt("cat_sub") == 1;
			}
		}
		return false;
	}

	/** Types a comment into the details screen's comment area and sends it. */
	static void comment(Activity details, String text) {
		// The comment area must already be visible, opened by a comment or reply button; otherwise
		// the assertion fails before typing.
		assertEquals(View.VISIBLE, details.findViewById(R.id.area_commit).getVisibility());
		((TextView) details.findViewById(R.id.figure_com_content_input)).setText(text);
		details.findViewById(R.id.comment_commit).performClick();
	}

	/** Whether the app's FavoritesProvider holds the post as a favourite (group 1). */
	static boolean localFavourite(String figureId) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FavoritesProvider.CONTENT_URI,
				null, "fav_group = 1 AND figureid = ?", new String[] { figureId }, null)) {
			// Exactly one group-1 row counts as a favourite. No row, or more than one, gives
			// false.
			return c.getCount() == 1;
		}
	}

	/** The backend's favourites of the account. */
	static JSONObject favourites(String account) throws Exception {
		// dtype 1 lists the account's favourites. The reply's data and cdata arrays are read in
		// favouritePostAndFavouritesScreen.
		return Stubs.post("GetFigureFavData", "dtype", "1", "userid", account);
	}

	/** The grid cell showing text. */
	static View cell(GridView grid, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (withText(grid.getChildAt(i), text) != null) {
				return grid.getChildAt(i);
			}
		}
		// Unlike row and shown, a miss here fails the test at once instead of returning null.
		throw new AssertionError("no cell shows " + text);
	}
}
