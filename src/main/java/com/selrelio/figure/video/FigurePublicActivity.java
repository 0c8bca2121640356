/*
 * Shows the user's publish list in an XListView backed by FigurePubAdapter, with a LoadingHelper
 * for the loading, empty and no-network states. onRefresh resets to page 1 and onLoadMore advances
 * pageIndex, each setting isRefresh before calling getFigureFavNetData, which sends pageIndex,
 * nowpubtype and the stored account. The callback reads isRefresh to either replace the adapter's
 * items or append to them, and steps pageIndex back when a later page fails or comes back empty.
 * MyHandler ends the load-more footer after a delay.
 */
package com.selrelio.figure.video;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigurePubItems;
import com.galnovik.allnetrequst.GetFigurePubRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.selrelio.util.L;
import com.selrelio.util.T;

import java.util.ArrayList;

public class FigurePublicActivity extends BaseActivity implements LoadingListener, XListView.IXListViewListener {
    
    
    private XListView FigurePubList = null;

	private ArrayList<FigurePubItem> FavPubData;
    
    public FigurePubAdapter FigurePubadapter;	
    
	public LoadingHelper loadingHelper;
	
	/**
	 * Sent as the type argument of every request; nothing here changes it from 0.
	 */
	public int nowpubtype = 0;
	
	private XXApp btAPP;
	
	/**
	 * 1-based page number, raised by onLoadMore before the request and lowered again on failure or
	 * an empty page.
	 */
	public int pageIndex = 1;

	/**
	 * Tells the shared callback whether a response replaces the list (true) or extends it (false).
	 */
	public boolean isRefresh = true;

	public static final int TOP = 0;

	public static final int BOTTOM = 1;

	public static final int LASTITEM = 2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        btAPP = (XXApp) getApplication();
        setTitle("我的收藏");
        final ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
		FigurePubList = (XListView) findViewById(R.id.selectgroup);
		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		FigurePubadapter = new FigurePubAdapter(FigurePublicActivity.this);
		FigurePubList.setAdapter(FigurePubadapter);		
		L.e("初始化完毕");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        // Returns false even after handling home, so the event is still reported as unhandled.
        return false;
    }
    
	/**
	 * 请求发布列表数据
	 */
	public void getFigureFavNetData() {
		if (!btAPP.isConn()) {
			T.showShort(this, "网络不给力");
		} else {
			String useraccount = PreVals.getString(this, "account", "");
			new GetFigurePubRequest(
					new AjaxCallBack<GetFigurePubItems>() {
						@Override
						public void onSuccess(GetFigurePubItems t) {
							loadingHelper.HideLoading(View.GONE);
							if (t != null && t.status == 1) {
								FavPubData = t.data;
								// On refresh the old items are cleared before the new page is
								// added, so the list holds only page 1.
								if (isRefresh) {
									FigurePubadapter.clearItems();	
						            FigurePubadapter.clearAdData();
						            addAdView();
									FigurePubadapter.addItems(FavPubData);
									int ListCnt = FavPubData == null ? 0
											: FavPubData.size();
									// Fewer than 10 items means no further pages: 7 items turn
									// pull-to-load off and 10 turn it on. A null list fails this
									// check and turns it on.
									if (FavPubData != null
											&& FavPubData.size() < 10) {
										FigurePubList.setPullLoadEnable(false);
									} else {
										FigurePubList.setPullLoadEnable(true);
									}
									// TOP has no case in MyHandler, so this message reaches only
									// its default branch.
									MyHandler.sendEmptyMessageDelayed(TOP, 1000);
								} else {
									// An empty or missing page undoes the increment from onLoadMore,
									// so the next load asks for the same page again.
									if (t.data == null || t.data.size() == 0) {
										pageIndex = pageIndex - 1;
										FigurePubList.setPullLoadEnable(false);
									}
									FigurePubadapter.addItems(FavPubData);
									MyHandler.sendEmptyMessageDelayed(BOTTOM,
											1000);
								}
								
							} else {
								// No response, or any status other than 1, shows the empty state
								// and a toast with the server's info text.
								loadingHelper.ShowEmptyData();
								showCustomToast(t == null ? "数据异常" : t.info);
							}
							
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							loadingHelper.HideLoading(View.GONE);
							T.showShort(FigurePublicActivity.this, "服务器异常 "
									+ strMsg);
							// Undoes the onLoadMore increment: a failed request for page 3 leaves
							// pageIndex at 2, and page 1 is never lowered.
							if (pageIndex > 1) {
								pageIndex--;
							}
							// Only a failed refresh shows the empty state; a failed load-more
							// keeps the current rows.
							if (isRefresh) {
								loadingHelper.ShowEmptyData();
							}
							super.onFailure(t, errorNo, strMsg);
						}

					}, pageIndex, nowpubtype, useraccount);

		}
	}
	
	
	/**
	 * Clears the list and requests again with the current pageIndex and isRefresh, neither of
	 * which this method resets.
	 */
	public void OnRetryClick() {  //重试
		loadingHelper.ShowLoading();
		if (!btAPP.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			if (FigurePubadapter != null) {
				FigurePubadapter.clearItems();
			}
			getFigureFavNetData();
		}
	}

	/**
	 * Same steps as OnRetryClick.
	 */
	public void OnRetryfresh() {  //重试
		loadingHelper.ShowLoading();
		if (!btAPP.isConn()) {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		} else {
			if (FigurePubadapter != null) {
				FigurePubadapter.clearItems();
			}
			getFigureFavNetData();
		}
	}

	@Override
	public void onRefresh() {
		if (!btAPP.isConn()) {
			showCustomToast("网络不给力");
		} else {
			pageIndex = 1;
			isRefresh = true;
			getFigureFavNetData();
			// stopRefresh runs right after the request is issued, not in the callback.
			FigurePubList.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (!btAPP.isConn()) {
			showCustomToast("网络不给力");
		} else {
			isRefresh = false;
			// Raised before the request so that the request carries the new page number.
			pageIndex++;
			getFigureFavNetData();
		}
	}
	/*
	 * 控制列表加载更多的开始与结束
	 */
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case BOTTOM:
				FigurePubList.stopLoadMore();
				break;
			case LASTITEM:
				FigurePubList.startLoadMore();
				break;
			default:
				break;
			}
			// Calling super after the switch keeps the normal message dispatch running.
			super.dispatchMessage(msg);
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Idle with the last row visible posts LASTITEM at once, which starts load-more.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					MyHandler.sendEmptyMessageDelayed(LASTITEM, 0);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
   
	/**
	 * Has an empty body, so the refresh path's call to it changes nothing.
	 */
	private void addAdView(){
    }
}
