/*
 * Shows the discussion sections page by page in a pull-to-refresh XListView. getFigureBBSCatsData
 * sends pageIndex, nowcattype and the saved account through GetFigureBBSCatsRequest. onRefresh and
 * onLoadMore set pageIndex and isRefresh before each call, and the callback uses isRefresh to
 * choose between replacing and appending adapter rows. Failure paths step pageIndex back.
 * MyHandler ends the load-more footer one second after a response, and the scroll listener starts
 * load-more when scrolling stops on the last row.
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
import com.galnovik.allnetmodle.GetFigureBBSCatsItems;
import com.galnovik.allnetrequst.GetFigureBBSCatsRequest;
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

public class FigureBBSCatsActivity extends BaseActivity implements LoadingListener,XListView.IXListViewListener{


	private XListView catsList = null;

	/**
	 * Holds only the last page received and is replaced on each successful response.
	 */
	private ArrayList<FigureBBSCatItem> CatsData;
	private Handler mainHandler = new Handler();
	/**
	 * FavObserver's onChange only logs.
	 */
	private ContentObserver mChatObserver = new FavObserver();
	
	public FigureBBSCatsAdapter mCatsAdapter;

	public int nowcattype = 0;				//当前页 板块ID -- 默认 0
	/**
	 * A 1-based page number. onLoadMore raises it before the request and failure paths lower it
	 * again: if a load of page 3 fails, it returns to 2, so the next load-more asks for page 3
	 * again.
	 */
	public int pageIndex = 1;

	/**
	 * Message codes for MyHandler: TOP does nothing, BOTTOM stops the load-more footer and
	 * LASTITEM starts it.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LASTITEM = 2;

	/**
	 * True when the next response should replace the rows rather than append to them; it starts as
	 * true, so the first load replaces.
	 */
	public boolean isRefresh = true;
	public LoadingHelper loadingHelper;
	
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case TOP:
				
				break;
			case BOTTOM:
				catsList.stopLoadMore();
				break;
			case LASTITEM:
				catsList.startLoadMore();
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
				// Fires only when the list has come to rest with its last position visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					MyHandler.sendEmptyMessageDelayed(LASTITEM, 0);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_cats);

		setTitle("MedStats讨论区");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		loadingInit();

		catsList = (XListView) findViewById(R.id.figure_bbs_cats_list);

		catsList.setUpdateTimeId(UpdateTimeID.noticeViewId);
		catsList.setXListViewListener(this);
		// 上拉加载更多
		catsList.setPullLoadEnable(true);
		catsList.setOnScrollListener(onScrollListener);
		mCatsAdapter = new FigureBBSCatsAdapter(this);
		catsList.setAdapter(mCatsAdapter);

		L.e("初始化完毕");

		// Loads on creation only when a connection exists; otherwise the loading view gives way to
		// the no-network screen.
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureBBSCatsData();
		}

	}

	private void loadingInit() {
		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		}

		return false;
	}

	public void getFigureBBSCatsData() {

		if (!mKXApp.isConn()) {// 网络不给力
			T.showShort(this, "网络不给力");
		} else {

			String useraccount = PreVals.getString(this, "account","");
			// The request takes its arguments in the order page, section type, account.
			new GetFigureBBSCatsRequest(new AjaxCallBack<GetFigureBBSCatsItems>() {

				@Override
				public void onSuccess(GetFigureBBSCatsItems t) {

					loadingHelper.HideLoading(View.GONE);// 隐藏整个Loading布局

					// A null response shows the empty screen and undoes the page step, e.g. 4 back
					// to 3; page 1 is never lowered.
					if (t == null) {

						L.d("没有数据:< ");
						loadingHelper.ShowEmptyData();// 当数据为空出现该界面
						T.showShort(FigureBBSCatsActivity.this, "数据为空");
						if (pageIndex > 1) {// 当出现空页面时要减一
							pageIndex--;
						}
						if (isRefresh) {
							MyHandler.sendEmptyMessageDelayed(TOP, 1000);
						} else {
							MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
						}
					} else {

						if (t.status == 1) {

							CatsData = t.data;

							if (isRefresh) {
								mCatsAdapter.clearItems();// 当为刷新的时候先清除数据
								mCatsAdapter.addItems(CatsData);

								if (CatsData != null && CatsData.size() == 0) {
									loadingHelper.ShowEmptyData();
								}

								// Ten rows is treated as a full page: a refresh that returns 7
								// rows disables pull-to-load, and one that returns 10 or more
								// enables it.
								if (CatsData != null && CatsData.size() < 10) {// 如果加载完数据不满一页则取消滑动加载更多

									catsList.setPullLoadEnable(false);

								} else {
									catsList.setPullLoadEnable(true);
								}
								MyHandler.sendEmptyMessageDelayed(TOP, 1000);
							} else {

								// An empty appended page undoes the page step and disables loading
								// more before the rows are added.
								if (CatsData != null && CatsData.size() == 0) {
									pageIndex--;
									catsList.setPullLoadEnable(false);
								}
								mCatsAdapter.addItems(CatsData);

								if (CatsData != null && CatsData.size() < 10) {// 如果加载完数据不满一页则取消滑动加载更多

									catsList.setPullLoadEnable(false);

								} else {
									catsList.setPullLoadEnable(true);
								}
								MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);

							}

						} else {// 获取数据异常
							// When status is not 1, the server's info text is shown; a refresh
							// shows the empty screen, while a load-more just closes its footer.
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

					// On network failure the page step is undone as in the other error paths, and
					// the server message is added to the toast.
					loadingHelper.HideLoading(View.GONE);// 隐藏整个Loading布局
					T.showShort(FigureBBSCatsActivity.this, "服务器异常 " + strMsg);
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
			}, pageIndex ,nowcattype , useraccount);
		}
	}

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureBBSCatsData();
		}
	}

	/** 重新加载 */
	public void OnRetryfresh() {
		// Takes the same steps as OnRetryClick: it shows the loading view, then checks the
		// connection before requesting.
		loadingHelper.ShowLoading();
		if (!mKXApp.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			getFigureBBSCatsData();
		}
	}

	@Override
	public void onRefresh() {
		if (!mKXApp.isConn()) {// 网络不给力
			showCustomToast("网络不给力");
		} else {
			// A refresh always restarts at page 1. stopRefresh runs right after the request is
			// sent, so the header closes before the data arrives.
			this.pageIndex = 1;
			isRefresh = true;
			getFigureBBSCatsData();

			catsList.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {

		if (!mKXApp.isConn()) {// 网络不给力
			showCustomToast("网络不给力");
		} else {
			isRefresh = false;
			// The page is raised before the request; the callbacks lower it again when the page
			// fails or is empty.
			this.pageIndex++;
			getFigureBBSCatsData();
		}
	}

	/**
	 * 内容观察者
	 * 
	 */
	private class FavObserver extends ContentObserver {

		public FavObserver() {
			// Passing mainHandler makes onChange run on that handler's thread.
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			L.i("更新最近通知", "selfChange" + selfChange);
		}

	}
}
