/*
 * Shows one board's threads as a list that can be refreshed from the top and extended page by page
 * from the bottom. onCreate reads the board id stored under "nowcats", sets up the list, adapter
 * and loading helper, then requests page 1 if a connection exists. Each request sends pageIndex,
 * the board id and the saved account. The callback either replaces the adapter's items (isRefresh
 * true) or appends them, and turns load-more on or off by page size. Footer animations are stopped
 * later through MyHandler messages.
 */
package com.selrelio.figure.medstats;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigureBBSThreadsItems;
import com.galnovik.allnetrequst.GetFigureBBSThreadsRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.UpdateTimeID;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.selrelio.util.L;
import com.selrelio.util.T;

import java.util.ArrayList;

public class FigureBBSThreadsActivity extends BaseActivity implements LoadingListener, XListView.IXListViewListener {
	/**
	 * Message codes for MyHandler: BOTTOM stops the load-more footer and LASTITEM starts it, while
	 * TOP has no case there and reaches only the base dispatch.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LASTITEM = 2;
	private XListView catsList = null;
	private Handler mainHandler = new Handler();
	private ContentObserver mChatObserver = new FavObserver();
	private ArrayList<FigureBBSThreadsItem> ThreadsData;
	public FigureBBSThreadsAdapter mThreadsAdapter;
	public String nowcattype = null;
	/**
	 * Page number sent to the server, starting at 1. It goes up before a load-more request and
	 * back down when that request fails or returns nothing, so the next attempt asks for the same
	 * page. Example: page 3 fails, pageIndex returns to 2, and the next load-more requests 3
	 * again.
	 */
	public int pageIndex = 1;
	/**
	 * True while the pending request is a refresh that replaces the list, false for a load-more
	 * that appends; the callback reads it to choose its branch and which animation to stop.
	 */
	public boolean isRefresh = true;
	public LoadingHelper loadingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_cats);
		nowcattype = getStringByKey("nowcats");// 获取当前版块ID
		setTitle(getStringByKey("nowtitle"));
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		loadingInit();// 开始初始化
		catsList = (XListView) findViewById(R.id.figure_bbs_cats_list);
		catsList.setUpdateTimeId(UpdateTimeID.noticeViewId);
		catsList.setXListViewListener(this);
		catsList.setPullLoadEnable(true);
		catsList.setOnScrollListener(onScrollListener);
		mThreadsAdapter = new FigureBBSThreadsAdapter(this);
		catsList.setAdapter(mThreadsAdapter);
		L.e("初始化完毕,当前版块ID = " + nowcattype);
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureBBSThreadsData();
		}
	}

	private void loadingInit() {
		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				// When scrolling settles with the last row visible, LASTITEM is posted with no
				// delay so the footer starts loading.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					MyHandler.sendEmptyMessageDelayed(LASTITEM, 0);
				}
				break;
			}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case BOTTOM: {
				catsList.stopLoadMore();
				break;
			}
			case LASTITEM: {
				catsList.startLoadMore();
				break;
			}
			}
			super.dispatchMessage(msg);
		}
	};

	private class FavObserver extends ContentObserver {
		public FavObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			L.i("更新最近通知", "selfChange" + selfChange);
		}
	}

	/**
	 * 系统按键的监听事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		// Returns false even after handling the home button, which closes the screen.
		return false;
	}

	/** 请求数据 **/
	public void getFigureBBSThreadsData() {
		if (!mKXApp.isConn()) {
			T.showShort(this, "网络不给力");
		} else {
			String useraccount = PreVals.getString(this, "account", "");
			new GetFigureBBSThreadsRequest(new AjaxCallBack<GetFigureBBSThreadsItems>() {
				@Override
				public void onSuccess(GetFigureBBSThreadsItems t) {
					loadingHelper.HideLoading(View.GONE);
					if (t == null) {
						L.d("没有数据:< ");
						loadingHelper.ShowEmptyData();
						T.showShort(FigureBBSThreadsActivity.this, "数据为空");
						// 加载更多将页数减回
						if (pageIndex > 1) {
							pageIndex--;
						}
						// 隐藏动画
						if (isRefresh) {
							MyHandler.sendEmptyMessageDelayed(TOP, 1000);
						} else {
							MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
						}
					} else {
						if (t.status == 1) {// 状态置为1时
							ThreadsData = t.data;
							if (isRefresh) {
								mThreadsAdapter.clearItems();// 清空列表
								mThreadsAdapter.addItems(ThreadsData);// 加入数据
								if (ThreadsData != null && ThreadsData.size() == 0) {
									loadingHelper.ShowEmptyData();
								}
								// Fewer than 10 items counts as the last page, so pull-to-load is
								// switched off. A refresh returning 7 threads disables it, while
								// 10 keeps it on.
								if (ThreadsData != null && ThreadsData.size() < 10) {
									catsList.setPullLoadEnable(false);
								} else {
									catsList.setPullLoadEnable(true);
								}
								MyHandler.sendEmptyMessageDelayed(TOP, 1000);
							} else {
								// 上拉加载更多时
								if (ThreadsData != null && ThreadsData.size() == 0) {
									// 加载更多将页数减回
									pageIndex--;
									// An empty load-more page undoes the increment and turns
									// loading off; the size check below keeps it off, since 0 is
									// under 10.
									catsList.setPullLoadEnable(false);
								}
								mThreadsAdapter.addItems(ThreadsData);// 加入数据
								if (ThreadsData != null && ThreadsData.size() < 10) {
									catsList.setPullLoadEnable(false);
								} else {
									catsList.setPullLoadEnable(true);
								}
								MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
							}
						} else {// 状态不为1时
							// Any status other than 1 counts as a failure: the page is stepped
							// back and the server's info text is shown.
							if (pageIndex > 1) {
								pageIndex--;
							}
							if (isRefresh) {
								loadingHelper.ShowEmptyData();
							} else {
								MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
							}
							showCustomToast(t.info);
						}
						super.onSuccess(t);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					loadingHelper.HideLoading(View.GONE);
					T.showShort(FigureBBSThreadsActivity.this, "服务器异常 " + strMsg);
					// 加载更多将页数减回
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
			}, pageIndex, nowcattype, useraccount);
		}
	}

	/*** 数据为空时,点击重新获取 ***/
	@Override
	public void OnRetryClick() {
		// Shows the spinner again, then either the no-network view or a new request for the
		// current pageIndex and mode. Neither retry method resets pageIndex or isRefresh.
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureBBSThreadsData();
		}
	}

	/** 点击重新刷新 **/
	public void OnRetryfresh() {
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureBBSThreadsData();
		}
	}

	/** 下拉刷新 **/
	@Override
	public void onRefresh() {
		if (!mKXApp.isConn()) {
			showCustomToast("网络不给力");
		} else {
			pageIndex = 1;
			isRefresh = true;
			getFigureBBSThreadsData();
			// stopRefresh runs right after the request is issued, not from its callback.
			catsList.stopRefresh();
		}
	}

	/** 上拉加载更多 **/
	@Override
	public void onLoadMore() {
		if (!mKXApp.isConn()) {
			showCustomToast("网络不给力");
		} else {
			// isRefresh is cleared and the page advanced before the request, because the request
			// sends pageIndex and the callback reads isRefresh.
			isRefresh = false;
			pageIndex++;
			getFigureBBSThreadsData();
		}
	}
}
