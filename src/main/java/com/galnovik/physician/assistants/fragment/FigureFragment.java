/*
 * Shows a paged, pull-to-refresh list of figure items loaded from the network, plus a category
 * panel that slides in or out when the host activity's button is clicked. onCreateView inflates
 * the layout and, on first setup, viewInit wires the XListView and starts getFigureNetData. The
 * request callback fills or extends the adapter, adjusts pageIndex and pull-load, and posts
 * delayed messages to MyHandler to stop the refresh or load-more indicators. pageIndex and
 * isRefresh are shared state: onRefresh, onLoadMore and the retry methods set them before each
 * request, and the callback reads and may roll them back. The host must be a NeweActivity, because
 * it is cast to one.
 */
package com.galnovik.physician.assistants.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigureListItems;
import com.galnovik.allnetrequst.GetFigureRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.UpdateTimeID;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.figure.catselect.FigureCatListAdapter;
import com.selrelio.figure.catselect.FigureCatListItem;
import com.selrelio.figure.figurelist.FigureDataListItem;
import com.selrelio.figure.figurelist.FigureListAdapter;
import com.selrelio.util.L;
import com.selrelio.util.T;

import java.util.ArrayList;

/**
 * 影像列表界面的Fragment
 */
public class FigureFragment extends Fragment implements LoadingListener,XListView.IXListViewListener{

	/**
	 * Message codes for MyHandler: TOP stops the pull-refresh header, BOTTOM stops the load-more
	 * footer, and LASTITEM starts load-more.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LASTITEM = 2;


	private View Found;
	public LoadingHelper loadingHelper;

	private ArrayList<FigureDataListItem> addData;
	private ArrayList<FigureCatListItem> catData;
	public FigureListAdapter figureAdapter;
	private XListView FigureList;
	/**
	 * When true, the next successful response replaces the list contents; when false, it is
	 * appended as a further page.
	 */
	public boolean isRefresh = true;
	/**
	 * One-based page number sent with each request; onLoadMore raises it before requesting, and
	 * the callback lowers it again when a page comes back empty or fails.
	 */
	public int pageIndex = 1;
	private String typeId;
    /**
     * Mirrors the last value passed to setenable so callers can read it back through getenable.
     */
    private boolean thisenable=true;
	private LinearLayout mCatlist_toplist_layout;
    FigureCatListAdapter mCatlist_adapter;
    private TranslateAnimation mShowAction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        NeweActivity activity = (NeweActivity) getActivity();
        mContext=(NeweActivity) getActivity();
        // Setup in onCreateView runs once for each view; onDestroyView clears the flag so a
        // view inflated again is set up again.
        nowinit=false;
        activity.setButtonClickedListener(new NeweActivity.OnButtonClickedListener() {
            @Override
            public void onclicked(boolean is_open) {
                // When opening, the panel slides up from one of its own heights below (Y from 1.0
                // to 0) over 400 ms. When closing, it slides right by its own width (X from 0 to
                // 1.0) and is then set GONE.
                if(is_open){
                    L.d("显示层");
                    ImageLoader.getInstance().clearMemoryCache();
                    mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF,0);
                    mShowAction.setDuration(400);
                    mCatlist_toplist_layout.startAnimation(mShowAction);
                    mCatlist_toplist_layout.setVisibility(View.VISIBLE);
                    System.gc();

                }
                else{
                    mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,0);
                    mShowAction.setDuration(400);
                    mCatlist_toplist_layout.startAnimation(mShowAction);
                    mCatlist_toplist_layout.setVisibility(View.GONE);
                    System.gc();
                }
            }
        });

	}

    private boolean nowinit;
	private XXApp btAPP;
	NeweActivity mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		btAPP = XXApp.getInstance();
		Found = inflater.inflate(R.layout.activity_figure, container, false);
		if(!nowinit)
        {
            nowinit=true;
            loadingHelper = new LoadingHelper(getActivity(),
                    Found.findViewById(R.id.loading_prompt_linear),
                    Found.findViewById(R.id.loading_empty_prompt_linear));
            loadingHelper.ShowLoading();
            loadingHelper.SetListener(this);
            viewInit();

        }

		return Found;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		nowinit = false;
	}

	/**
	 * When scrolling stops with the last row visible, LASTITEM is posted so loading starts without
	 * a pull; for example, with 25 rows and row 24 last visible, load-more begins.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						MyHandler.sendEmptyMessageDelayed(LASTITEM, 0);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The handler is created on the thread that builds the fragment, so list calls run there.
	 * dispatchMessage is overridden, so each action runs before the default handling.
	 */
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
				case TOP:
					FigureList.stopRefresh();
					break;

				case BOTTOM:
					FigureList.stopLoadMore();
					break;

				case LASTITEM:
					FigureList.startLoadMore();
					break;
			}
			super.dispatchMessage(msg);
		}
	};
	

	private boolean imageloadopen=false;
	private void viewInit() {
		L.e("初始化Figure数据");
		FigureList = (XListView)Found. findViewById(R.id.my_figure_list);
		FigureList.setUpdateTimeId(UpdateTimeID.caseViewId);
		FigureList.setXListViewListener(this);
		FigureList.setPullLoadEnable(true);
		FigureList.setOnScrollListener(onScrollListener);
		// The adapter starts empty; only the request callback fills it.
		figureAdapter = new FigureListAdapter((NeweActivity) getActivity());

		FigureList.setAdapter(figureAdapter);
        //数据加载，无网络时显示无网络
        if(!btAPP.isConn())
        {
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowNoNetWork();
        }else{
            getFigureNetData();
        }
	}

    public XListView getFigureList(){
        return FigureList;
    }
    public ArrayList<FigureCatListItem> getcatdata(){
        return catData;
    }
    /**
     * Sets both the activated and the enabled state of the list, and records the flag.
     */
    public void setenable(boolean enable){
        FigureList.setActivated(enable);
        this.thisenable=enable;
        FigureList.setEnabled(enable);

    }
    public boolean getenable(){
        return this.thisenable;

    }
    //向适配器中填充某一个数据
    public void setfiguresingle(String id,FigureDataListItem item) {
        String nowid;
        int nownum = figureAdapter.getCount();
        for (int i = 0; i < nownum; i++) {
            nowid = figureAdapter.getItem(i).id;
            if (nowid.equals(id)) {
                figureAdapter.setItem(i, item);

            }
        }
        figureAdapter.notifyDataSetChanged();

    }
    //从适配器中获取某一个数据
    public FigureDataListItem getfiguresingle(String now_dataid){
        String nowid;
        FigureDataListItem tempItem=null;
        int nownum = figureAdapter.getCount();
        for (int i = 0; i < nownum; i++) {
            nowid = figureAdapter.getItem(i).id;
            if (nowid.equals(now_dataid)) {
                tempItem=figureAdapter.getItem(i);
            }
        }
        return tempItem;

    }
	/**
	 * 获取网络数据
	 */
	public void getFigureNetData() {


		if(!btAPP.isConn()){
			T.showShort(mContext, "网络不给力");
		}else{
			// The category id and search text are read from the activity on every request, so a
			// refresh picks up the current selection.
			this.typeId=mContext.getFigureTypeId();

			L.e("当前加载的分类" + typeId);
			String account = PreVals.getString(mContext,
					"account", "");
            //获取可能存在的二次搜索内容
            String searchtxt=mContext.getsearchtxt();
			// Arguments are passed as page number, stored account, category id and search text;
			// the callback runs once the response or error arrives.
			new GetFigureRequest(new AjaxCallBack<GetFigureListItems>() {
				@Override
				public void onSuccess(GetFigureListItems t) {
					loadingHelper.HideLoading(View.GONE);
                    //上次搜索过一次后，清除搜索记录
                    mContext.setsearchtxt("");
					// For a null reply the page number is rolled back (never below 1) and the
					// matching indicator is stopped one second later.
					if (t == null) {
						L.d("没有数据:< ");
						loadingHelper.ShowEmptyData();
						T.showShort(mContext, "数据为空");
						if (pageIndex > 1) {
							pageIndex--;
						}
						if (isRefresh) {
							MyHandler.sendEmptyMessageDelayed(TOP, 1000);
						} else {
							MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
						}
					} else {
						// Any status other than 1 is treated as an error: the server's info text
						// is shown and the page is rolled back as for an empty reply.
						if (t.status != 1) {
							mContext.showCustomToast(t.info);
							if (pageIndex > 1) {
								pageIndex--;
							}
							if (isRefresh) {
								MyHandler.sendEmptyMessageDelayed(TOP, 1000);
							} else {
								MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
							}
						} else {
							addData = t.data;
							catData = t.catdata;
							if (isRefresh) {
								figureAdapter.clearItems();
								figureAdapter.addItems(addData);
								if (addData != null && addData.size() == 0) {
									loadingHelper.ShowEmptyData();
								}
								// On refresh, a first page with fewer than 10 items is taken as
								// the whole list, so pull-to-load is turned off; for example, 7
								// items disable it and 10 keep it on.
								if (addData != null && addData.size() < 10) {
									FigureList.setPullLoadEnable(false);
								} else {
									FigureList.setPullLoadEnable(true);
								}
								MyHandler.sendEmptyMessageDelayed(TOP, 1000);
							} else {
								// An empty further page undoes the increment from onLoadMore (page
								// 3 empty sets pageIndex back to 2) and turns off pull-to-load.
								if (t.data.size() == 0) {
									pageIndex--;
									FigureList.setPullLoadEnable(false);
									mContext.showCustomToast(R.string.xlistview_loading_finished);
								}
								figureAdapter.addItems(addData);
								MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
							}
							super.onSuccess(t);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					loadingHelper.HideLoading(View.GONE);
                    //上次搜索过一次后，清除搜索记录
                    mContext.setsearchtxt("");
					T.showShort(mContext, "服务器异常 " + strMsg);
					// On failure, page 1 is kept as it is and any later page is rolled back by
					// one. On a refresh the empty prompt is also shown.
					if (pageIndex > 1) {
						pageIndex--;
					}
					if (isRefresh) {
						loadingHelper.ShowEmptyData();
						MyHandler.sendEmptyMessageDelayed(TOP, 1000);
					} else {
						MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
					}
					// Pull-to-load is turned off unless the data from the last successful response
					// held exactly 10 items.
					if (addData != null && addData.size() != 10) {
						FigureList.setPullLoadEnable(false);
					}
					super.onFailure(t, errorNo, strMsg);
				}

			}, pageIndex, account, typeId,searchtxt);
		}
	}
	/**
	 * 重新加载
	 */
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		// Invoked by LoadingHelper's retry prompt; it shows the loading view again before checking
		// the connection.
		if(!btAPP.isConn()){
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		}else{
            // The list is emptied, so it is loaded again from the first page.
            if(figureAdapter!=null)
            {
                figureAdapter.clearItems();
            }
            pageIndex = 1;
            isRefresh = true;
			getFigureNetData();
		}
	}

    /**
     * 清空列表后重新加载数据
     */
    public void OnRetryfresh() {
        loadingHelper.ShowLoading();
        L.e("开始刷新");
        if(!btAPP.isConn()){
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowNoNetWork();
        }else{
            if(figureAdapter!=null)
            {
                figureAdapter.clearItems();
            }
            pageIndex = 1;
            isRefresh = true;
            getFigureNetData();
        }
    }

	@Override
	public void onRefresh() {
		// 网络判断
		if (!btAPP.isConn()) {
			MyHandler.sendEmptyMessageDelayed(TOP, 1000);
			mContext.showCustomToast("网络不给力");
		} else {
			pageIndex = 1;
			isRefresh = true;
			getFigureNetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!btAPP.isConn()) {
			mContext.showCustomToast("网络不给力");
		} else {
			// Marks the next reply as an appended page, then moves to the following page number
			// before the request.
			isRefresh = false;
			this.pageIndex++;
			getFigureNetData();
		}
	}

}
