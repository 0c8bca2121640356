/*
 * Shows the server's case notices in a pull-to-refresh list, page by page, through
 * FigureNoticeAdapter. onRefresh and onLoadMore set the shared pageIndex and isRefresh fields, and
 * getFigureNoticeData then sends them with the request; its callbacks either replace or append
 * rows, undo the page step when a page fails or comes back empty, and turn load-more on or off by
 * page size. Delayed messages to MyHandler then close the load-more footer. Two seconds after
 * creation, the admin's chat rows for this account are marked read through a content provider.
 */
package com.selrelio.figure.notice;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigureNoticeItems;
import com.galnovik.allnetrequst.GetFigureNoticeRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.UpdateTimeID;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.selrelio.util.L;
import com.selrelio.util.T;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;

/**
 * 病例通知页面
 */
public class FigureNoticeActivity extends BaseActivity implements
		LoadingListener, XListView.IXListViewListener {
	/**
	 * Message codes for MyHandler: TOP is sent after a refresh, BOTTOM closes the load-more
	 * footer, and LASTITEM opens it once the list is scrolled to its end.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LASTITEM = 2;
	private XListView noticesList = null;
	private Handler mainHandler = new Handler();
	private ContentObserver mChatObserver = new FavObserver();
	public LoadingHelper loadingHelper;
	public FigureNoticeAdapter mNoticeAdapter;
	/**
	 * Holds the latest page only; each successful response replaces it before it is copied into
	 * the adapter.
	 */
	private ArrayList<FigureNoticeItem> NoticeData;// 服务器返回的通知列表

	/**
	 * Sent as the type argument of every request and never changed in this class.
	 */
	public int nowfavtype = 0;
	/**
	 * One-based page number: onRefresh resets it to 1 and onLoadMore adds 1 before requesting.
	 * Failure paths take it back down, so the next load-more asks for the same page again.
	 */
	public int pageIndex = 1; // 数据页
	/**
	 * True makes a successful response replace the adapter's rows; false appends them.
	 */
	public boolean isRefresh = true;// 是刷新吗

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		setTitle("通知");
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		// loadingHelper must exist before any request, because every callback uses it.
		loadingInit();
		noticesList = (XListView) findViewById(R.id.figure_notice_list);
		markAsReadDelayed();
		noticesList.setUpdateTimeId(UpdateTimeID.noticeViewId);
		noticesList.setXListViewListener(this);
		noticesList.setPullLoadEnable(true);
		noticesList.setOnScrollListener(onScrollListener);
		mNoticeAdapter = new FigureNoticeAdapter(this);
		noticesList.setAdapter(mNoticeAdapter);
		L.e("初始化完毕");
		// Offline start shows the no-network prompt and sends nothing; OnRetryClick repeats this
		// check later.
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureNoticeData();
		}

	}

	private void loadingInit() {
		loadingHelper = new LoadingHelper(this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();

		default:
			break;
		}
		return false;
	}

	/**
	 * 加载数据
	 */
	public void getFigureNoticeData() {
		if (!mKXApp.isConn()) {
			T.showShort(this, "网络不给力");
		} else {
			String useraccount = PreVals.getString(this, "account", "");
			// The request carries the current pageIndex, nowfavtype and stored account, so callers
			// must set pageIndex and isRefresh before calling.
			new GetFigureNoticeRequest(
					new AjaxCallBack<GetFigureNoticeItems>() {

						@Override
						public void onSuccess(GetFigureNoticeItems t) {
							loadingHelper.HideLoading(View.GONE);
							// A null body counts as an empty page: the page is rolled back (for
							// example 3 to 2) and the footer or header is reset a second later.
							if (t == null) {
								L.d("没有数据:< ");
								loadingHelper.ShowEmptyData();
								T.showShort(FigureNoticeActivity.this, "数据为空");
								if (pageIndex > 1) {
									pageIndex--;
								}
								if (isRefresh) {
									MyHandler.sendEmptyMessageDelayed(TOP,
											1000);
								} else {
									MyHandler.sendEmptyMessageDelayed(BOTTOM,
											1000);
								}
							} else {
								if (t.status == 1) {
									NoticeData = t.data;
									if (isRefresh) {
										mNoticeAdapter.clearItems();
										mNoticeAdapter.addItems(NoticeData);
										if (NoticeData != null
												&& NoticeData.size() == 0) {
											loadingHelper.ShowEmptyData();
										}
										// A page under 10 rows is taken as the last one: 7 rows
										// disables pull-load, while 10 rows keeps it on.
										if (NoticeData != null
												&& NoticeData.size() < 10) {
											noticesList.setPullLoadEnable(false);
										} else {
											noticesList.setPullLoadEnable(true);
										}
										MyHandler.sendEmptyMessageDelayed(TOP,
												1000);
									} else {
										// An empty later page undoes onLoadMore's increment and
										// stops further loading; pageIndex is at least 2 here, so
										// it never drops below 1.
										if (NoticeData != null && NoticeData.size() == 0) {
											pageIndex--;
											noticesList
													.setPullLoadEnable(false);
										}
										mNoticeAdapter.addItems(NoticeData);
										if (NoticeData != null
												&& NoticeData.size() < 10) {
											noticesList.setPullLoadEnable(false);
										} else {
											noticesList.setPullLoadEnable(true);
										}
										MyHandler.sendEmptyMessageDelayed(
												BOTTOM, 1000);
									}
								} else { // 状态不为1就出错了
									if (pageIndex > 1) {
										pageIndex--;
									}
									if (isRefresh) {
										loadingHelper.ShowEmptyData();
									} else {
										MyHandler.sendEmptyMessageDelayed(BOTTOM,
												1000);
									}
									showCustomToast(t.info);
								}
								super.onSuccess(t);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							loadingHelper.HideLoading(View.GONE);
							T.showShort(FigureNoticeActivity.this, "服务器异常 "
									+ strMsg);
							// Only pages above 1 are rolled back, so a failed refresh leaves
							// pageIndex at 1.
							if (pageIndex > 1) {
								pageIndex--;
							}
							if (isRefresh) {
								loadingHelper.ShowEmptyData();
							} else {
								MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
							}

							super.onFailure(t, errorNo, strMsg);
						}

					}, pageIndex, nowfavtype, useraccount);
		}
	}

	/**
	 * Overrides dispatchMessage to act on BOTTOM and LASTITEM before the normal dispatch runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case BOTTOM:
				noticesList.stopLoadMore();
				break;
			case LASTITEM:
				noticesList.startLoadMore();
				break;

			}
			super.dispatchMessage(msg);
		}

	};
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// When scrolling stops with the adapter's last position visible, LASTITEM is
				// posted at once so the footer starts loading.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					MyHandler.sendEmptyMessageDelayed(LASTITEM, 0);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureNoticeData();
		}

	}

	private void markAsReadDelayed() {
		// The Handler is created on the UI thread in onCreate, so markAsRead runs on that thread
		// 2000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead();
			}
		}, 2000);
	}

	private void markAsRead() {
		// Sets read to 1 on the chats provider's rows whose chat_name is the admin JID and whose
		// now_token equals the stored account.
		Uri rowuri = Uri.parse("content://com.selrelio.xx.provider.Chats/chats");
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getContentResolver().update(
				rowuri,
				values,
				"chat_name='"
						+ XMPPUtil.parseJidAndServer("admin") + "' AND "
						+ "now_token= ?",
				new String[] { PreVals.getString(FigureNoticeActivity.this,
						"account", "") });
	}

	/**
	 * Same steps as OnRetryClick.
	 */
	public void OnRetryfresh() {
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureNoticeData();
		}

	}

	private class FavObserver extends ContentObserver {
		public FavObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			L.i("更新最近通知", "selfChange" + selfChange);
		}
	}

	@Override
	public void onRefresh() {
		if (!mKXApp.isConn()) {
			showCustomToast("网络不给力");
		} else {
			pageIndex = 1;
			isRefresh = true;
			getFigureNoticeData();
			// The refresh header is closed as soon as the request is sent, not when the response
			// arrives.
			noticesList.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {
		if (!mKXApp.isConn()) {
			showCustomToast("网络不给力");
		} else {
			isRefresh = false;
			// The page is advanced before the request; the callbacks roll it back if the page
			// fails or is empty.
			pageIndex++;
			getFigureNoticeData();
		}

	}
}
