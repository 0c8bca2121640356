/*
 * Shows one figure's details with a paged list of its comments, and lets the user post a comment
 * or reply to one. onCreate fills detailsData from intent extras, builds the loading view and
 * list, then fetches page 1 if a connection exists. getFigureCommentNetData handles both refresh
 * and load-more. The shared fields isRefresh and pageIndex, set by onRefresh or onLoadMore before
 * the call, decide whether the reply replaces or extends the adapter's items. Posting goes through
 * RequestComData and ajaxCallBack, which appends the new comment locally. Leaving by back or home
 * returns the header data's id, counts and category as the result.
 */
package com.selrelio.figure.figuredetails;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.AddCommentModle;
import com.galnovik.allnetmodle.GetFigureCommentItems;
import com.galnovik.allnetrequst.AddFigureCommentRequest;
import com.galnovik.allnetrequst.GetFigureCommentRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.UpdateTimeID;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseServiceActivity;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.figure.figurelist.FigureDataListItem;
import com.selrelio.util.L;

import java.util.ArrayList;

/**
 * 取得内容
 */
public class FigureDetailsActivity extends BaseServiceActivity implements LoadingListener,
		XListView.IXListViewListener, IConnectionStatusCallback
{
	
	/**
	 * Request code checked in onActivityResult, whose result's "catinfo" replaces
	 * detailsData.cat_text.
	 */
	public static final int RESULT_CHANNEL = 7;
	/** ListView 操作视图复用 见 @MyHandler*/
	public static final int TOP = 0, BOTTOM = 1, LASTITEM = 2;
	/**
	 * 1-based page number sent with each comment fetch. onRefresh resets it to 1 and onLoadMore
	 * increments it first; failed or empty loads step it back.
	 */
	public int pageIndex = 1;
	/**页面原始数据  */
	public FigureDataListItem detailsData = new FigureDataListItem();
	private XListView FigureCommentList;
	/**
	 * The activity itself, used for toasts inside the anonymous fetch callback, where "this" would
	 * be the callback.
	 */
	private Context ashcontext;
	/** 评论内容*/
	private ArrayList<FigureCommentItem> commentData;
	/** 获取列数据参数 */
	private String dataID;
	private InputMethodManager mInputMethodManager;
	/** 评论列表适配器*/
	public FigureDetailsAdapter FigureComadapter;
	
	
	private LinearLayout area_commit;
	private EditText reply_somebody;
	private EditText comment_content;
	private Button comment_commit;
	/**
	 * Id of the comment being replied to, posted as re_cid. showcommentedit sets it to "" for a
	 * top-level comment; it stays null until showcommentedit first runs.
	 */
	private String reply_id;
	
	/** 载入进度视图 */
	public LoadingHelper loadingHelper;
	/**
	 * True means the next reply replaces the list, false means it is appended. It starts true so
	 * the first fetch from onCreate acts as a refresh.
	 */
	public boolean isRefresh = true;

	/**
	 * Handles the add-comment reply. On status 1 it builds the new item from the server's fields,
	 * updates the header's comment count and appends the item to the end of the adapter without
	 * refetching. Any other status only shows the server's info text.
	 */
	private AjaxCallBack<AddCommentModle> ajaxCallBack =new AjaxCallBack<AddCommentModle>()
	{

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			comment_content.setText("");
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t,errorNo, strMsg);
		}

		@Override
		public void onSuccess(AddCommentModle t)
		{
			hideAshDialog();
			// A null reply leaves the typed text in the box, while the failure path and non-null
			// replies clear it.
			if(t == null)
			{
				showCustomToast("数据异常");
			}
			else
			{
				comment_content.setText("");
				L.e("返回评论文本");
				if(t.status == 1)
				{
					
					String useracc = PreVals.getString(FigureDetailsActivity.this, "account", "");
					FigureCommentItem newItem = new FigureCommentItem();
					newItem.likes = "0";
					newItem.data_id = t.dataid;
					newItem.re_cid = t.recid;
					newItem.id = t.newid;
					// String concatenation turns a null value into the text "null" instead of
					// leaving the field null.
					newItem.re_acc = "" + useracc;
					newItem.re_atnick = "" + t.reatnick;
					L.e("回复的昵称" + t.reatnick);
					newItem.re_nick = "" + t.newnick;
					newItem.re_text = "" + t.newtext;
					// The server's nowcom replaces com_count, so the header shows the server's
					// count rather than a local +1.
					detailsData.com_count = t.nowcom;
					FigureComadapter.setAdData(detailsData);
					
					
					FigureComadapter.addItem(newItem);
					
					FigureComadapter.notifyDataSetChanged();
					showCustomToast(t.info);
				}
				else
				{
					showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}
		
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ashcontext = this;
		// dataID is what gets posted as "dataid" with new comments, while fetches use
		// detailsData.id, which is read from the same "figureid" extra.
		dataID = getStringByKey("figureid");
		L.e("dataID = " + dataID);
		L.e("pic_height = " + getStringByKey("pic_height"));
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		setContentView(R.layout.activity_figure_details);

		// 获取ActionBar
		ActionBar bar = getActionBar();
		/// 使返回键能够响应
		bar.setDisplayHomeAsUpEnabled(true);
		// 不显示程序的图标
		bar.setDisplayShowHomeEnabled(false);

		// 专题主题详细数据
		detailsData.id = getStringByKey("figureid");
		detailsData.auther_acc = getStringByKey("autheracc");
		detailsData.auther = getStringByKey("auther");
		detailsData.auther_avatar = getStringByKey("auther_avatar");
		detailsData.cat_text = getStringByKey("cat_text");
		detailsData.create_time = getStringByKey("create_time");
		detailsData.content = getStringByKey("content");
		detailsData.pic = getStringByKey("pic");
		detailsData.pic_height = getStringByKey("pic_height");
		detailsData.vote_count = getIntByKey("vote_count");
		detailsData.com_count = getIntByKey("com_count");
		detailsData.fav_count = getIntByKey("fav_count");
		detailsData.fav_me = getIntByKey("fav_me");
		L.e("作者头像 = " + detailsData.auther_avatar);
		ActionBar actionBar = getActionBar();
		// An empty author name falls back to a fixed title.
		if(detailsData.auther.equals(""))
		{
			actionBar.setTitle("医酷");
		}
		else
		{
			actionBar.setTitle(detailsData.auther);
		}

		
		// Order matters: loadInit creates loadingHelper, which the connectivity branch below uses.
		// viewInit creates FigureComadapter before addAdView hands it the header data.
		loadInit();
		viewInit();
		addAdView();
		// When offline at start, the spinner is hidden and the no-network view is shown. Retry
		// then goes through OnRetryClick, since this activity is the helper's listener.
		if (!btAPP.isConn())
		{
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		}
		else
		{
			getFigureCommentNetData();
			L.e("初始化完毕");
		}
	}
	
	// 点击输入框外时收起软键盘
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a down touch outside the focused EditText, this hides the keyboard and collapses the
        // input area. The touch is still dispatched normally, so it reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
             return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
  
//	controll the unvisible widget
	public boolean isShouldHideInput(View v, MotionEvent event)
    {
        // The hit box is in window coordinates with 300 extra pixels on the right. For example, an
        // EditText at left 20, top 800, width 500, height 100 keeps touches with x in (20, 820)
        // and y in (800, 900). A touch at x=900 hides the input. Because the bounds are strict,
        // edge pixels count as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth()+ 300;
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
            	L.e("点击输入框外");
            	// Besides returning true, this collapses the comment area. A null or non-EditText
            	// focus returns false and changes nothing.
            	hidecommentedit();
                return true;
            }
        }
        return false;
    }

	/**
	 * 初始化加载进度视图
	 */
	private void loadInit() {
		loadingHelper = new LoadingHelper(this,
				findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);
	}

	private void viewInit()
	{
		FigureCommentList = (XListView) findViewById(R.id.figure_details_list);
		FigureCommentList.setUpdateTimeId(UpdateTimeID.figureViewId);
		FigureCommentList.setXListViewListener(this);
		// Pull-load starts enabled; a refresh that returns fewer than 10 comments turns it off.
		FigureCommentList.setPullLoadEnable(true);
		FigureCommentList.setOnScrollListener(onScrollListener);
		FigureComadapter = new FigureDetailsAdapter(this);
		FigureCommentList.setAdapter(FigureComadapter);
		
		area_commit = (LinearLayout) findViewById(R.id.area_commit);
		reply_somebody = (EditText)findViewById(R.id.figure_com_reply_somebody);  ///回复某人
		comment_content = (EditText)findViewById(R.id.figure_com_content_input);
		comment_commit = (Button)findViewById(R.id.comment_commit);
		
		comment_commit.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Whatever is in the box is sent, including empty text.
				RequestComData();
			}
		});
		
	}
	
	private void RequestComData()
	{
		if(!btAPP.isConn())
		{
			showCustomToast("网络异常，请稍候再试");
		}
		else
		{
			// Account from preferences, or "" if none, posted as userid.
			String useracc = PreVals.getString(this, "account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("dataid", dataID);
			postParams.put("userid", useracc);
			postParams.put("comtext",comment_content.getText().toString());
			postParams.put("re_cid", reply_id);
			showAshDialog("评论发布中..请稍候...");
			@SuppressWarnings("unused")
			AddFigureCommentRequest addRequst = new AddFigureCommentRequest(ajaxCallBack,postParams);
		}
	}
	
	/**点击一条评论获取id ，用户名,回复到EditText
	 * @param hasre 是否需要回复
	 * @param replyid 本条评论id
	 */
	public void showcommentedit(boolean hasre,String replyid,String usernick)
	{
		// With hasre, the target's nick is shown and reply_id is kept for the next post. Otherwise
		// reply_id is cleared, so the post becomes a top-level comment.
		if(hasre == true)
		{
			L.e("评论ID =" + replyid + "用户昵称 =" + usernick);
			reply_id = replyid;
			
			reply_somebody.setText(usernick);
			reply_somebody.setVisibility(View.VISIBLE);
			area_commit.setVisibility(View.VISIBLE);
			comment_content.setVisibility(View.VISIBLE);
			comment_content.requestFocus();
		}
		else
		{
			L.e("评论ID =" + replyid + "无回复");
			reply_id = "";
			area_commit.setVisibility(View.VISIBLE);
			reply_somebody.setVisibility(View.GONE);
			comment_content.setVisibility(View.VISIBLE);
			comment_content.requestFocus();
		}
		try
		{
			// Exceptions from showSoftInput are swallowed; the input area stays visible either
			// way.
			mInputMethodManager.showSoftInput(comment_content, 0);
		}
		catch(Exception e)
		{}
	}
	
	public void hidecommentedit()
	{
		// Also called from isShouldHideInput on every down touch outside the EditText. reply_id is
		// left as is; showcommentedit sets it again when the area reopens.
		area_commit.setVisibility(View.GONE);
		reply_somebody.setVisibility(View.GONE);
		comment_content.setVisibility(View.GONE);
		try
		{
			mInputMethodManager.hideSoftInputFromWindow(comment_content.getWindowToken(), 0);
		}
		catch(Exception e)
		{}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home builds the same result as onBackPressed, then returns false even after finishing.
		switch(item.getItemId()){
			case android.R.id.home:
				// The extras dataid, com_count, fav_count, fav_me and catinfo let the caller
				// update its own row for this figure.
				FigureDataListItem tmpitem = FigureComadapter.getAdData();
				Intent intent =  new Intent();
				intent.putExtra("dataid", tmpitem.id);
				intent.putExtra("com_count", tmpitem.com_count);
				intent.putExtra("fav_count", tmpitem.fav_count);
				intent.putExtra("fav_me", tmpitem.fav_me);
				intent.putExtra("catinfo", tmpitem.cat_text);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// getAdData returns the header data, including com_count, fav_count and fav_me as updated on
		// this screen.
		FigureDataListItem tmpitem = FigureComadapter.getAdData();
		Intent intent =  new Intent();
		intent.putExtra("dataid", tmpitem.id);
		intent.putExtra("com_count", tmpitem.com_count);
		intent.putExtra("fav_count", tmpitem.fav_count);
		intent.putExtra("fav_me", tmpitem.fav_me);
		intent.putExtra("catinfo", tmpitem.cat_text);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Fetches the page at pageIndex for detailsData.id. On status 1, the header's counts, avatar
	 * and nick are taken from the reply before the items are replaced or appended. On failure,
	 * pageIndex is rolled back.
	 */
	public void getFigureCommentNetData()
	{
		if (!btAPP.isConn())
		{
			com.selrelio.util.T.showShort(this, "网络不给力");
		}
		else
		{
			String useraccount = PreVals.getString(FigureDetailsActivity.this, "account", "");
			@SuppressWarnings("unused")
			GetFigureCommentRequest getFigureCommentRequest = new GetFigureCommentRequest(
					new AjaxCallBack<GetFigureCommentItems>()
					{

						@Override
						public void onSuccess(GetFigureCommentItems t)
						{
							// The loading view is hidden on every reply, before the status is
							// checked.
							loadingHelper.HideLoading(View.GONE);
							if(t != null && t.status == 1)
							{
								commentData = t.cdata;
								detailsData.com_count = t.com_count;
								detailsData.fav_count = t.fav_count;
								detailsData.auther_avatar = t.figure_avatar;
								detailsData.auther = t.figure_nick;
								FigureComadapter.setAdData(detailsData);  //刷新评论数 点赞数
								FigureComadapter.notifyDataSetChanged();
								// A refresh clears the items, reapplies the header data through
								// addAdView, then adds the new page.
								if (isRefresh)
								{
									FigureComadapter.clearItems();
									addAdView();
									FigureComadapter.addItems(commentData);
									int dataSize = 0;
									if (commentData != null)
									{
										dataSize = commentData.size();
									}
									// Fewer than 10 comments means no further page. For example, 7
									// turns pull-load off while 10 keeps it on; a null list also
									// leaves it on.
									if (commentData != null && commentData.size() < 10)
									{
										FigureCommentList.setPullLoadEnable(false);
									}
									else
									{
										FigureCommentList.setPullLoadEnable(true);
									}
									MyHandler.sendEmptyMessageDelayed(TOP, 1000);
								}
								else
								{
									// An empty or missing page steps pageIndex back, so the next
									// load-more asks for the same page again.
									if (t.cdata == null || t.cdata.size() == 0)
									{
										pageIndex--;
										FigureCommentList.setPullLoadEnable(false);
									}
									FigureComadapter.addItems(commentData);
									// After one second MyHandler gets BOTTOM and calls
									// stopLoadMore, ending the load-more indicator.
									MyHandler.sendEmptyMessageDelayed(BOTTOM, 1000);
								}
							}
							else
							{
								// A null reply or a status other than 1 shows the empty view; the
								// toast uses fixed text when t is null.
								loadingHelper.ShowEmptyData();
								showCustomToast(t == null ? "数据异常" : t.info);
							}
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg)
						{
							loadingHelper.HideLoading(View.GONE);
							com.selrelio.util.T.showShort(ashcontext, "服务器异常 " + strMsg);
							// This undoes onLoadMore's increment but never goes below 1. For
							// example, a failed load from page 2 to 3 sets it back to 2. The empty
							// view appears only on refresh, so comments already shown stay visible
							// when a load-more fails.
							if (pageIndex > 1)
							{
								pageIndex--;
							}
							if (isRefresh)
							{
								loadingHelper.ShowEmptyData();
							}
							super.onFailure(t,errorNo, strMsg);
						}
					},pageIndex,detailsData.id,useraccount);
		}
	}
	
	@Override
	public void OnRetryClick()
	{
		// Clears the list and reapplies the header, then fetches again with pageIndex and
		// isRefresh as they are.
		loadingHelper.ShowLoading();
		if (!btAPP.isConn())
		{
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		}
		else
		{
			if (FigureComadapter != null)
			{
				FigureComadapter.clearItems();
				addAdView();
			}
			getFigureCommentNetData();
		}
	}
	
	/**
	 * Same steps as OnRetryClick, but this one is not a listener override.
	 */
	public void OnRetryfresh()
	{
		loadingHelper.ShowLoading();
		if (!btAPP.isConn())
		{
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowNoNetWork();
		}
		else
		{
			if (FigureComadapter != null)
			{
				FigureComadapter.clearItems();
				addAdView();
			}
			getFigureCommentNetData();
		}
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler MyHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
			case BOTTOM:
				FigureCommentList.stopLoadMore();
				break;
			case LASTITEM:
				FigureCommentList.startLoadMore();
				break;
			}
			super.dispatchMessage(msg);
		}

	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// When scrolling stops with the last row visible (for example position 24 of 25),
				// LASTITEM is queued with no delay, so startLoadMore runs after this callback
				// returns.
				if (view.getLastVisiblePosition() == view.getCount() - 1)
				{
					MyHandler.sendEmptyMessageDelayed(LASTITEM, 0);
				}
				break;
			}

		}
	};
	
	

	@Override
	public void onRefresh()
	{
		if (!btAPP.isConn())
		{
			showCustomToast("网络不给力");
		}
		else
		{
			// Page and mode are reset before the fetch. stopRefresh is called as soon as the
			// request is issued, not when the reply arrives.
			pageIndex = 1;
			isRefresh = true;
			getFigureCommentNetData();
			FigureCommentList.stopRefresh();
		}
		
	}

	@Override
	public void onLoadMore()
	{
		if (!btAPP.isConn())
		{
			showCustomToast("网络不给力");
		}
		else
		{
			// Mode and page are set first so the request asks for the next page; an empty or
			// failed result rolls pageIndex back.
			isRefresh = false;
			pageIndex ++;
			getFigureCommentNetData();
		}
		
	}
	
	public void deletecom(String cid)
	{
		// Linear search by id that removes only the first match and stops. If nothing matches, the
		// list is unchanged.
		int nownum = FigureComadapter.mItems.size();
		if(nownum >=1)
		{
			for(int i = 0;i<nownum;i++)
			{
				FigureCommentItem nowitem = FigureComadapter.getItem(i);
				if(nowitem.id.equals(cid))
				{
					FigureComadapter.deteleItem(i);
					FigureComadapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * 添加头部
	 */
	private void addAdView()
	{
		// Only hands detailsData to the adapter as header data; no view is added here.
		L.e("添加顶部内容" + detailsData.auther_acc);
		FigureComadapter.setAdData(detailsData);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		L.d("返回数据: "+requestCode);
		switch (requestCode)
		{
		case RESULT_CHANNEL:
			// The result is used only with RESULT_OK and non-null data. A missing catinfo becomes
			// the text "null" through concatenation.
			if (resultCode == RESULT_OK&&data!=null)
			{
				String channelid = data.getStringExtra("dataid");
				String now_catinfo = data.getStringExtra("catinfo");
				detailsData.cat_text = "" + now_catinfo;
				FigureComadapter.setAdData(detailsData);
				FigureComadapter.notifyDataSetChanged();

			}
			break;

		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason)
	{
		
	}

}
