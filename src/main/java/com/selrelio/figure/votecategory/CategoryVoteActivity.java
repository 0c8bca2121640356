/*
 * Shows the category vote screen for one figure: a user grid (DragGrid) of voted categories and an
 * other grid of the rest. Both grids are loaded from the server for the selected genus tab.
 * onCreate reads the figure id and mode, then wires the loading view, grids, tabs and adapters
 * before the first fetch. Every tab tap or retry fetches again and replaces what both adapters
 * hold. DragAdapter rows report edits through changevote and reach the adapters and isMove through
 * the getters. On back or the right action bar button, a change posts the user list, and only a
 * status of 1 in the reply finishes the activity with a result intent.
 */
package com.selrelio.figure.votecategory;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigureVoteItems;
import com.galnovik.allnetmodle.ModifyCatVoteModle;
import com.galnovik.allnetrequst.GetFigureCatVote;
import com.galnovik.allnetrequst.ModifyCatVoteRequest;
import com.galnovik.base.LoadingHelper;
import com.galnovik.base.LoadingListener;
import com.galnovik.custom.xlist.XListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.util.L;
import com.selrelio.util.T;

import java.util.ArrayList;

public class CategoryVoteActivity extends BaseActivity implements LoadingListener,XListView.IXListViewListener
{
	public static String TAG = "CategoryVoteActivity";
	/**
	 * App singleton, used here only for its isConn check before each request.
	 */
	private XXApp btAPP;
	/**
	 * Figure id read with key "figureid"; it is sent with both the fetch and the save and returned
	 * as the "dataid" extra.
	 */
	private String dataID;
	/**
	 * Read with key "bmode" and checked only in the save callback: 2 puts this class in the result
	 * intent, and any other value puts NeweActivity.
	 */
	private int bmode;
	 private DragGrid userGridView;
	 private OtherGridView otherGridView;
	/**
	 * 是否有改变
	 */
	 private boolean haschange = false;
	 public LoadingHelper loadingHelper;
	 
	private LinearLayout genuslayout_a;
	private LinearLayout genuslayout_b;
	private TextView genustext_a;
	private TextView genustext_b;
	
	 /**
	  * These lists are replaced by the response's downdata, backdata and updata on each successful
	  * fetch, and the adapters receive them through addItems and setbackchannel.
	  */
	 ArrayList<CategoryVoteItem> otherCatList = new ArrayList<CategoryVoteItem>();
	 ArrayList<CategoryVoteItem> backCatList = new ArrayList<CategoryVoteItem>();
	 ArrayList<CategoryVoteItem> userCatList = new ArrayList<CategoryVoteItem>();
	 
	 OtherAdapter otherAdapter;
	 DragAdapter userAdapter;
	 
	 /**
	  * True while MoveAnim's animation runs; DragAdapter's remove button ignores taps while it is
	  * set.
	  */
	 boolean isMove = false;
	 /**
	  * Selected tab, 1 or 2 from the tab clicks, starting at 1; it is sent as the genus with both
	  * the fetch and the save.
	  */
	 private int nowgenus = 1; 
	 
	 /**
	  * voteinfo from the latest save reply, stored even when its status is not 1, and returned as
	  * the "catinfo" extra on success.
	  */
	 public String catinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_figure_catvote);
		
		this.setActionBarLayout(R.layout.ash_actionbar_newe);
		
		btAPP=XXApp.getInstance();

		dataID = getStringByKey("figureid");
		bmode = getIntByKey("bmode");
		// loadInit shows the loading view first. initView must run before initData, which sets
		// adapters on the grids it looks up. Both must run before the fetch, because its callback
		// fills those adapters.
		loadInit();
		initView();
		initData();
		getFigureGenusNetData();
	}
	
	private void loadInit()
	{
		 loadingHelper = new LoadingHelper(this, this.findViewById(R.id.loading_prompt_linear), this.findViewById(R.id.loading_empty_prompt_linear));
		 loadingHelper.ShowLoading();
		 loadingHelper.SetListener(this);
	}

	public  void changevote(boolean change)
	{
		haschange = change;
	}
	private void initData()
	{
		genuslayout_a = (LinearLayout) findViewById(R.id.figure_genus_btn_a);
		genuslayout_a.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setnowgenus(1);
			}
		});

		genuslayout_b= (LinearLayout) findViewById(R.id.figure_genus_btn_b);
		genuslayout_b.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setnowgenus(2);
			}
		});
		
		genustext_a = (TextView) findViewById(R.id.figure_genus_text_a);
		genustext_b= (TextView) findViewById(R.id.figure_genus_text_b);
	
		// The adapters receive this activity so their row listeners can call changevote and the
		// getters below.
		userAdapter = new DragAdapter(this);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherAdapter(this);
		otherGridView.setAdapter(otherAdapter);
	}
	
	private void initView()
	{
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
	}

		
	public  int getnowgenus()
	{
		return nowgenus;
	}
	/**
	 * Any value other than 1 highlights tab b. Both branches fetch again, so tapping the tab that
	 * is already selected still calls the server.
	 */
	public  void setnowgenus(int now)
	{
		nowgenus = now;
		
		if(nowgenus == 1)
		{
			genuslayout_b.setBackgroundColor(getResources().getColor(R.color.trans));
			genuslayout_a.setBackgroundColor(getResources().getColor(R.color. figure_cat_back));
			genustext_a.setTextColor(getResources().getColor(R.color.wxcolor));
			genustext_b.setTextColor(getResources().getColor(R.color.figuretxt));
			getFigureGenusNetData();
		}
		else
		{
			genuslayout_b.setBackgroundColor(getResources().getColor(R.color.figure_cat_back));
			genuslayout_a.setBackgroundColor(getResources().getColor(R.color. trans));
			genustext_a.setTextColor(getResources().getColor(R.color.figuretxt));
			genustext_b.setTextColor(getResources().getColor(R.color.wxcolor));	
			getFigureGenusNetData();
		}
	}
	/**
	 * 获取数据
	 */
	 public void getFigureGenusNetData()
	 {
		 // Offline, only a toast is shown: nothing is fetched, and the loading prompt from
		 // loadInit or a retry stays up.
		 if(!btAPP.isConn())
		 {
			 T.showShort(this ,  "网络不给力");
		 }
		 else
		 {
			 // Account from preferences, or an empty string if none is saved.
			 String useraccount = PreVals.getString(this, "account", "");
			 new GetFigureCatVote(new AjaxCallBack<GetFigureVoteItems>(){

					@Override
					public void onSuccess(GetFigureVoteItems t) {
						loadingHelper.HideLoading(View.GONE);
						// Both adapters and the back list are cleared before the status check, so
						// a status other than 1 leaves both grids empty behind the empty-data
						// prompt.
						userAdapter.clearItems();
						otherAdapter.clearItems();
						otherAdapter.clearbackchannel();
						if(t.status == 1)
						{ 
							userCatList = t.updata;
							otherCatList = t.downdata;
							backCatList = t.backdata;
							for(int i = 0 ; i < otherCatList.size() ; i++)
							{
								L.e("数据ID ="+otherCatList.get(i).cat_name);
							}
							userAdapter.addItems(userCatList);
							otherAdapter.addItems(otherCatList);
							// The back list goes to the other adapter; DragAdapter's remove button
							// asks it, through getbackpos, where to reinsert an item.
							otherAdapter.setbackchannel(backCatList);
						}
						else
						{
							 L.e("没有数据");
							loadingHelper.ShowEmptyData();
						}
						super.onSuccess(t);
					}
					 @Override
			         public void onFailure(Throwable t, int errorNo, String strMsg) 
					 {
						 // A failed fetch also hides the loading view and shows the empty prompt,
						 // so the grids keep whatever they held before.
						 loadingHelper.HideLoading(View.GONE);
	        	  		 T.showShort(CategoryVoteActivity.this, "服务器异常 "+strMsg);
	        	  		 loadingHelper.ShowEmptyData();
	        	  		super.onFailure(t, errorNo, strMsg);
	        	  	}
			 } ,dataID,nowgenus,useraccount);
		 }
	 } 
	 
	 
	 /**
	  * These getters let DragAdapter rows reach both adapters, the grids and the move flag.
	  */
	 public  OtherAdapter getotherAdapter()
	 {
		 return otherAdapter;
	 }
	 public DragAdapter getuserAdapter()
	 {
		return  userAdapter;
	 }

	public  OtherGridView getotherGridView()
	{
		return otherGridView;
	}
	 public DragGrid getuserGridView()
	{
		return userGridView;
	}
	public  boolean getismove()
	{
		return isMove;
	}
	 /**
	 * 点击ITEM移动动画
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	public void MoveAnim(View moveView, int[] startLocation,
			int[] endLocation, final CategoryVoteItem moveChannel,
			final GridView clickGridView)
	{
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		L.e("开始移动 出发坐标 [" + startLocation[0] + startLocation[1]+"]" );
		L.e("开始移动 结束坐标 [" + endLocation[0] + endLocation[1]+"]" );
		// initLocation is the view's current window position; getMoveView uses it as margins so
		// the copy starts where the view was drawn.
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		// The start and end arrays are passed to TranslateAnimation as its from and to deltas.
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) 
			{
				isMove = true;
		}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The moving view leaves its overlay first. A tap from DragGrid means the item
				// left the user grid, so the other adapter shows its last row again and the user
				// adapter deletes the row marked by setRemove. The else branch does the same the
				// other way round.
				moveViewGroup.removeView(mMoveView);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid)
				{
					L.e("移动完毕A");
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} 
				else
				{
					L.e("移动完毕B");
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 * 
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		// addView needs a view with no parent, so moveView must not be attached anywhere else. The
		// same view object is returned, now placed by its left and top margins.
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup getMoveViewGroup() {
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 获取点击的Item的对应View，
	 * 
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	/**
	 * 有改变时保存分类投票
	 */
	private void saveChannel() {
		// Without a change nothing is sent; both callers already check haschange.
		if(haschange)
		{
			RequestVotCatData(dataID);
		}
	}
	
    /**
	 * 发送请求
	 * @param dataid
	 */
    private void RequestVotCatData(String dataid)
    {
    	// Offline, only a toast is shown and the activity stays open.
    	if(btAPP.isConn())
    	{
    		String useracc = PreVals.getString(this, "account", "");
        	AjaxParams postParams = new AjaxParams();
        	postParams.put("dataid",dataid);
        	postParams.put("userid",useracc);
        	postParams.put("nowgenus", ""+nowgenus);
        	// The user adapter's current order is posted as it stands. With two rows, typenum is 2
        	// and type_0_id, type_0_name, type_0_num, type_1_id, type_1_name and type_1_num are
        	// added, index 0 being the first row.
        	int nownum=userAdapter.getCount();
        	L.e("分类数 ="+ nownum);
        	postParams.put("typenum", ""+nownum);
        	for(int i =0 ;i<nownum;i++)
        	{
        		postParams.put("type_"+i+"_id",""+userAdapter.getItem(i).id);
        		postParams.put("type_"+i+"_name",""+userAdapter.getItem(i).cat_name);
        		postParams.put("type_"+i+"_num",""+userAdapter.getItem(i).vote_num);
        	}
    		// Both branches of ajaxCallBack hide this dialog.
    		showAshDialog("保存分类中..请稍候...");
        	new ModifyCatVoteRequest(ajaxCallBack,postParams);
    	}
    	else
    	{
    		showCustomToast("网络异常，请稍候再试");
    	}
    }
    
    /**
     * Handles the save reply. A null model or a status other than 1 only shows a toast and keeps
     * the screen open. Status 1 returns RESULT_OK with the extras and finishes.
     */
    private AjaxCallBack<ModifyCatVoteModle> ajaxCallBack = new AjaxCallBack<ModifyCatVoteModle>() 
    {

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) 
        {
        	hideAshDialog();
        	showCustomToast("服务器异常 " + strMsg);
            super.onFailure(t, errorNo, strMsg);
        }

        @Override
        public void onSuccess(ModifyCatVoteModle t)
        {
        	hideAshDialog();
            if (t == null) {
				showCustomToast("数据异常");
			} 
            else 
            {
            	L.e("返回分类文本" +t.voteinfo);
            	catinfo = t.voteinfo;
            	if (t.status == 1)
    			{
            		showCustomToast(t.info);
            		// Through setResult the intent only carries extras back to the caller; the
            		// class it names depends on bmode.
            		Intent intent;
    				if(bmode == 2)
    				{
    					intent = new Intent(getApplicationContext(),CategoryVoteActivity.class);
    				}
    				else
    				{
    					intent = new Intent(getApplicationContext(),NeweActivity.class);
    				}
            		
                	intent.putExtra("dataid", ""+dataID);
                	intent.putExtra("catinfo",""+catinfo);
                	
                	// Both extras go through ""+, so a null value arrives as the text "null".
                	CategoryVoteActivity.this.setResult(RESULT_OK, intent);
                	finish();
                	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    			}
            	else
            	{
            		 showCustomToast(t.info);
            	}
                super.onSuccess(t);
            }
        }
    };
    
	/**
	 * 设置XActionBar自定义布局
	 */
	    public void setActionBarLayout(int layoutId) 
	    {
	        ActionBar actionBar = getActionBar();
	        // Without an action bar no custom view is installed, so neither button below exists.
	        if (null != actionBar) 
	        {
	        	actionBar.setDisplayShowHomeEnabled(false);
	            actionBar.setDisplayShowTitleEnabled(false);
	            actionBar.setDisplayShowCustomEnabled(true);

	            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
	            View v = inflator.inflate(layoutId, null);
	            
	            // The left button finishes without saving, even when haschange is set.
	            Button leftbtn = (Button)v.findViewById(R.id.custom_left_btn);
	            leftbtn.setOnClickListener(new View.OnClickListener()
	    		{
	    			@Override
	    			public void onClick(View v)
	    			{
	    				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    				finish();
	    			}
	    		}
	    		);
	            
	            Button middlebtn = (Button)v.findViewById(R.id.custom_middle_btn);
	            middlebtn.setVisibility(View.GONE);
	            
	            Button surebtn = (Button)v.findViewById(R.id.custom_right_btn);
	            surebtn.setText("确定选择");
	            surebtn.setOnClickListener(new View.OnClickListener()
	    		{
	    			@Override
	    			public void onClick(View v)
	    			{
			    		// Any vote change leads to saveChannel. The screen does not close here; it
			    		// closes only through the save callback.
			    		if (haschange)
			    		{
			    			saveChannel();
			    		}
			    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    			}
	    		}
	    		);
	            
	            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
	            actionBar.setCustomView(v, layout);
	        }
	    }

	    @Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			// Home calls the base class's back handling directly, which skips this class's save
			// check, and the method returns false in every case.
			switch (item.getItemId())
			{
			case android.R.id.home:
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
				break;
			}
		    return false;
		}
	    
	//返回键时先判断数据是否改变，是则保存
	@Override
	public void onBackPressed() 
	{
		// When a vote changed the activity is not closed here and closes only from the save
		// callback on status 1.
		if (haschange)
		{
			saveChannel();
		} 
		else 
		{
			super.onBackPressed();
		}
		// The transition is requested on both paths, including when a save keeps the screen open.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void OnRetryClick() {
		// Retry shows the loading view again and fetches with the current genus.
		loadingHelper.ShowLoading();
		getFigureGenusNetData();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
