/*
 * Shows the user's saved figures and saved chat messages, backed by a local favorites content
 * provider and refreshed from the server. onCreate sets up the loading prompt and binds the chat
 * list, then fills the horizontal image strip from provider rows with fav_group 1, and only then
 * asks the server if the app reports a connection. When the server replies with status 1 during a
 * refresh, the provider's image rows are replaced by the server's list and the strip is rebuilt;
 * chat rows (fav_group 2) are replaced only when the server sends at least one. mDatas is shared:
 * init_fav_img fills it and the strip's click listener reads it by position.
 */
package com.selrelio.figure.favorites;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.DeleteFigureDataModle;
import com.galnovik.allnetmodle.GetFigureFavItems;
import com.galnovik.allnetrequst.DeleteFigureFavRequest;
import com.galnovik.allnetrequst.GetFigureFavRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.figure.figuredetails.FigureDetailsActivity;
import com.selrelio.util.L;
import com.selrelio.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LoadingHelper's retry listener and as the pull-to-refresh / load-more listener of an
 * XListView.
 */
public class FigureFavoritesActivity extends BaseActivity implements
		LoadingListener, XListView.IXListViewListener {
	private XListView FigureFavChatList = null;
	/**
	 * Message codes for MyHandler; it acts on BOTTOM and LASTITEM, and any other code only reaches
	 * the base dispatch.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LASTITEM = 2;
	public LoadingHelper loadingHelper;
	public int nowfavtype = 0;
	/**
	 * Reset to 1 by onRefresh and incremented by onLoadMore.
	 */
	public int pageIndex = 1;
	/**
	 * Only while true does the success handler rewrite the provider and show the empty prompt;
	 * onLoadMore sets it to false.
	 */
	public boolean isRefresh = true;
	/**
	 * Latest lists from the server reply, overwritten on every status-1 reply.
	 */
	private ArrayList<FigureFavoritesItem> FavImageData;
	private ArrayList<FigureFavChatItem> FavChatData;
	public FigureFavoritesImageAdapter FigureFavadapter;
	public FigureFavoritesAdapter mFavoritesAdapter;
    private ContentResolver mContentResolver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		setTitle("我的收藏");
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		loadInit();
		mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		ListView muti_list= (ListView)findViewById(R.id.ChatlistView);
		muti_list .setEmptyView(findViewById(R.id.empty_chat));
		FigureFavoritesAdapter muti_adapte = new FigureFavoritesAdapter(FigureFavoritesActivity.this);
		muti_list.setAdapter(muti_adapte);
		muti_adapte.requery();
		init_fav_img();
		L.e("初始化完毕");
		// Without a connection the locally stored favorites stay on screen and the loading area
		// switches to the no-network prompt.
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureFavNetData();
			L.e("初始化完毕");

		}
	}


	/**
	 * Rebuilds the image strip from provider rows where fav_group = 1, newest date first, copying
	 * each row into a FigureFavoritesItem. mDatas is cleared only when the query returns rows, so
	 * a zero-row result leaves the earlier items in place.
	 */
	private void init_fav_img() {
     
		mContentResolver = getContentResolver();
		Cursor cursor = mContentResolver.query(FavoritesProvider.CONTENT_URI,
				PreConf.FAV_FIELD, SELECT_IMAGE, null, SORT_ORDER);
		L.d("病例收藏查询结果 =" + cursor.getCount());
		if (cursor.getCount() > 0) {
            mDatas.clear();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FigureFavoritesItem result = new FigureFavoritesItem();
				int fi_id = cursor.getInt(cursor.getColumnIndex("figureid"));
				String fi_auther = cursor.getString(cursor
						.getColumnIndex("unick"));
				String fi_auther_avatar = cursor.getString(cursor
						.getColumnIndex("uavatar"));
				String fi_auther_acc = cursor.getString(cursor
						.getColumnIndex("uacc"));
				String cat_text = cursor.getString(cursor
						.getColumnIndex("fig_cattext"));
				String fi_date = cursor.getString(cursor.getColumnIndex("date"));
				String fi_content = cursor.getString(cursor
						.getColumnIndex("fig_content"));
				String pic = cursor
						.getString(cursor.getColumnIndex("pic_url"));
				String pic_height = cursor.getString(cursor
						.getColumnIndex("pic_height"));
				String vote_num = cursor.getString(cursor
						.getColumnIndex("vote_count"));
				String com_num = cursor.getString(cursor
						.getColumnIndex("com_count"));

				String pic_rev = cursor.getString(cursor
						.getColumnIndex("pic_review"));
				// The integer figureid column is kept as a string because the detail screen
				// receives it as a string extra.
				result.id = "" + fi_id;
				result.auther = fi_auther;
				result.auther_acc = fi_auther_acc;
				result.auther_pic = fi_auther_avatar;
				result.revpic = pic_rev;
				result.pic_height = pic_height;
				result.pic = pic;
				result.fav_time = fi_date;
				result.content = fi_content;
				result.vote_num = vote_num;
				result.com_num = com_num;
				result.cat_text = cat_text;
				mDatas.add(result);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// A new adapter is built over the same mDatas list on every call; it is handed to the
		// strip by initDatas only after both listeners are set.
		mAdapter = new HorizontalScrollViewAdapter(this, mDatas);
		mHorizontalScrollView
				.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
					@Override
					public void onCurrentImgChanged(int position,
							View viewIndicator) {
						// The indicator of the newly current image gets the same tinted colour
						// used for a clicked item.
						viewIndicator.setBackgroundColor(Color
								.parseColor("#AA024DA4"));
					}
				});

		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {

				// Copies the tapped item's fields into extras for FigureDetailsActivity; fav_time
				// goes out under the key create_time and fav_me is always 1. Any exception, such
				// as a position outside mDatas, is printed and swallowed so the tap does nothing.
				try {
					Intent intent = new Intent(FigureFavoritesActivity.this,
							FigureDetailsActivity.class);
					String fi_id = mDatas.get(position).id;
					L.e("数据ID =" + fi_id);
					intent.putExtra("figureid", "" + fi_id);
					intent.putExtra("auther", mDatas.get(position).auther);
					intent.putExtra("autheracc",
							mDatas.get(position).auther_acc);
					intent.putExtra("auther_avatar",
							mDatas.get(position).auther_pic);
					intent.putExtra("cat_text", mDatas.get(position).cat_text);
					intent.putExtra("create_time", mDatas.get(position).fav_time);
					intent.putExtra("content", mDatas.get(position).content);
					intent.putExtra("pic", mDatas.get(position).pic);
					intent.putExtra("pic_height", mDatas.get(position).pic_height);
					intent.putExtra("vote_count", mDatas.get(position).vote_num);
					intent.putExtra("com_count", mDatas.get(position).com_num);
					intent.putExtra("fav_me", 1);
					startActivity(intent);
					L.e("点击点击");
					view.setBackgroundColor(Color.parseColor("#AA024DA4"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mHorizontalScrollView.initDatas(mAdapter);
	}
	
	/**
	 * The home arrow closes the screen; false is returned for every item, including home.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return false;
	}


	/**
	 * The LoadingHelper drives the two prompt views; registering this activity routes its retry
	 * button to OnRetryClick.
	 */
	private void loadInit() {
		loadingHelper = new LoadingHelper(this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);
	}

	@Override
	public void OnRetryClick() {
		OnRetryfresh();
	}

	public XXApp getapp() {
		return mKXApp;
	}

	/**
	 * Asks for confirmation; only the positive button passes Fid on to delFigureFavNetData, and
	 * the negative button just dismisses.
	 */
	void removeFavoritesDialog(final String Fid) {
		new AlertDialog.Builder(FigureFavoritesActivity.this)
				.setTitle(R.string.deleteRosterItem_title)
				.setMessage("确定要删除该收藏吗？")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								delFigureFavNetData(Fid);

							}
						}).setNegativeButton(android.R.string.no, null)
				.create().show();
	}

	/**
	 * Shows a short network toast when the app reports no connection.
	 */
	public void delFigureFavNetData(String FID) {
		if (!mKXApp.isConn()) {
			T.showShort(this, "网络不给力");
		}
	}

	/**
	 * Posts the stored account (empty string if none saved) and the favorite id; the blocking
	 * dialog shown here is hidden by ajaxCallBack on both success and failure.
	 */
	public void DelFavData(int fid) {
		if (!mKXApp.isConn()) {
			showCustomToast("网络异常，请稍后再试");
		} else {
			String useracc = PreVals.getString(this, "account", "");

			AjaxParams postParams = new AjaxParams();
			postParams.put("userid", useracc);
			postParams.put("favid", "" + fid);
			showAshDialog("记录删除中..请稍候...");
			@SuppressWarnings("unused")
			DeleteFigureFavRequest delfav = new DeleteFigureFavRequest(
					ajaxCallBack, postParams);
		}
	}

	/**
	 * A null reply toasts a data error; any other reply toasts the server's info text whatever its
	 * status, so success and refusal look the same apart from the message.
	 */
	private AjaxCallBack<DeleteFigureDataModle> ajaxCallBack = new AjaxCallBack<DeleteFigureDataModle>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(DeleteFigureDataModle t) {

			hideAshDialog();
			if (t == null) {
				showCustomToast("数据错误");
			} else {

				L.e("数据删除完毕");
				if (t.status == 1) {

					showCustomToast(t.info);
				} else {
					showCustomToast(t.info);

				}
				super.onSuccess(t);
			}
		}
	};

	/**
	 * Requests favorites with dtype 1 for the stored account; the reply decides both the provider
	 * contents and which prompt is visible.
	 */
	public void getFigureFavNetData() {
		if (!getapp().isConn()) {
			T.showShort(this, "网络不给力");
		} else {
			final String useraccount = PreVals.getString(this,
					"account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("dtype", "1");
			postParams.put("userid", useraccount);
			@SuppressWarnings("unused")
			GetFigureFavRequest favnetdata = new GetFigureFavRequest(
					new AjaxCallBack<GetFigureFavItems>() {

						@Override
						public void onSuccess(GetFigureFavItems t) {
							// The spinner is hidden before any branch, so every reply ends the
							// loading state.
							loadingHelper.HideLoading(View.GONE);
							// Any status other than 1, or an unreadable reply, is treated as a
							// failure: the empty-data prompt is shown and a message is toasted.
							if (t != null && t.status == 1) {
                                FavImageData=t.data;
                                FavChatData=t.cdata;
								if (isRefresh) {
									// An empty image list shows the empty prompt, while a null
									// list shows nothing and leaves existing rows alone.
									if (FavImageData!=null&&FavImageData.size()==0) {
										loadingHelper.ShowEmptyData();

									}
									if (FavImageData != null && FavImageData.size() > 0){
										int k = 0;

	         						    // All group-1 rows are deleted before inserting, so the
	         						    // provider mirrors the server: five local rows and a
	         						    // three-item reply leave exactly three rows, with no
	         						    // duplicates.
	         						    getContentResolver().delete(FavoritesProvider.CONTENT_URI,  SELECT_IMAGE, null);
                                      for(k=0;k<FavImageData.size();k++){
                                    	ContentValues cvs = new ContentValues();

              							cvs.put("fav_group", 1);
              							cvs.put("figureid",FavImageData.get(k).id);
              							L.e("添加收藏到本地数据库"+FavImageData.get(k).id);
              							cvs.put("fig_content",FavImageData.get(k).content);
              							cvs.put("pic_url",FavImageData.get(k).pic);
              							cvs.put("pic_height",FavImageData.get(k).pic_height);
              							cvs.put("pic_num",FavImageData.get(k).pic_num);
              							cvs.put("pic_review",FavImageData.get(k).revpic);
              							cvs.put("uacc",FavImageData.get(k).auther_acc);
              							cvs.put("unick",FavImageData.get(k).auther);
              							cvs.put("uavatar",FavImageData.get(k).auther_pic);
              							cvs.put("vote_count",FavImageData.get(k).vote_num);
              							cvs.put("fig_cattext", FavImageData.get(k).cat_text);
              							cvs.put("date",FavImageData.get(k).fav_time);
              							cvs.put("com_count",FavImageData.get(k).com_num);
              							cvs.put("fav_count",FavImageData.get(k).fav_num);
               							getContentResolver().insert(
               									FavoritesProvider.CONTENT_URI, cvs);
                                      }
                                         // Rereads the rows just written so mDatas and the strip
                                         // reflect the server list.
                                         init_fav_img();
									}
									// A null or empty chat list keeps whatever group-2 rows are
									// already stored; only a non-empty list deletes and re-inserts
									// them, e.g. two chats sent means exactly two group-2 rows
									// afterwards.
									if(FavChatData==null){
										
										L.e("没有聊天收藏");
										
									} else if (FavChatData.size() > 0){
										int m = 0;
										  getContentResolver().delete(FavoritesProvider.CONTENT_URI,  "fav_group = 2", null);
                                         for(m=0;m<FavChatData.size();m++){
                                        	 ContentValues cvs = new ContentValues();
               								cvs.put("fav_group", 2);
               							    L.e("添加收聊天收藏"+FavChatData.get(m).fav_msg_jid);
               							    cvs.put("figureid",FavChatData.get(m).id);
                 							cvs.put("jid",FavChatData.get(m).fav_msg_jid);
                 							cvs.put("pid",FavChatData.get(m).fav_msg_pid);
                								cvs.put("jnick",FavChatData.get(m).fav_msg_jnick);
                								cvs.put("date",FavChatData.get(m).fav_msg_time);
                								cvs.put("img_url",FavChatData.get(m).fav_msg_fileurl);
                								cvs.put("category",FavChatData.get(m).fav_msg_category);
                								cvs.put("message", FavChatData.get(m).fav_msg_text);
                				                cvs.put("from_me",FavChatData.get(m).fav_msg_from);
               								       getContentResolver().insert(
               									FavoritesProvider.CONTENT_URI, cvs);
                                         }
									}else{
										L.e("没有聊天收藏");
									}
									
								}

							} else {
								loadingHelper.ShowEmptyData();
								// Falls back to a fixed message when the reply could not be read,
								// since t.info would fail on null.
								showCustomToast(t == null ? "数据异常" : t.info);
							}
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// On a transport failure the empty prompt appears only for a refresh,
							// so a failed load-more keeps the current content.
							loadingHelper.HideLoading(View.GONE);
							T.showShort(FigureFavoritesActivity.this, "服务器异常 "
									+ strMsg);
							if (isRefresh) {
								loadingHelper.ShowEmptyData();
							}
							super.onFailure(t, errorNo, strMsg);

						}
					}, postParams);

		}
	}

	/**
	 * Shows the spinner again before deciding, so the no-network branch must hide it explicitly.
	 */
	public void OnRetryfresh() {
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureFavNetData();
		}
	}

	/**
	 * The list's refresh indicator is stopped right after the request is issued, not when the
	 * reply arrives.
	 */
	@Override
	public void onRefresh() {
		if (!mKXApp.isConn()) {
			showCustomToast("网络不给力");
		} else {
			pageIndex = 1;
			isRefresh = true;
			
			getFigureFavNetData();
			FigureFavChatList.stopRefresh();
		}

	}

	/**
	 * Clearing isRefresh means the reply of this request skips all provider writes and empty-data
	 * prompts.
	 */
	@Override
	public void onLoadMore() {

		if (!mKXApp.isConn()) {
			showCustomToast("网络不给力");
		} else {
			isRefresh = false;
			pageIndex++;
			getFigureFavNetData();
		}

	}

	/**
	 * Overriding dispatchMessage runs the switch before the base dispatch, which still passes the
	 * message on to handleMessage or its callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case BOTTOM:
				FigureFavChatList.stopLoadMore();
				break;
			case LASTITEM:
				FigureFavChatList.startLoadMore();
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	/**
	 * Newest favorites first; both the strip query and the chat adapter rely on the date column.
	 */
	private static final String SORT_ORDER = "date DESC";
	/**
	 * Image favorites are group 1; chat favorites use the literal selection fav_group = 2 in the
	 * success handler.
	 */
	private static final String SELECT_IMAGE = "fav_group = 1";
	/**
	 * The list object itself is never replaced, only cleared and refilled, so the strip adapter
	 * and click listener keep seeing current data.
	 */
	private List<FigureFavoritesItem> mDatas = new ArrayList<FigureFavoritesItem>();
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mHorizontalScrollView;
}
