/*
 * Runs the app's main screen: a four-tab ViewPager whose fragments are cached in fields, plus a
 * left side menu, floating action buttons and an action-bar menu whose items change with the
 * selected tab. The activity binds to NeweService and, if the service is not authenticated, logs
 * in with the stored account. Once connected, getInfo runs on a worker thread, loads the user's
 * own vCard into the roster provider and the stored self data, then messages mainHandler so the
 * profile fragment refreshes on the UI thread. Results from the category, detail, signature and
 * camera screens come back through onActivityResult into the cached fragments. A disconnect whose
 * reason is "conflict" starts a server check that can show a dialog and log the user out.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.CheckMesConfilect;
import com.galnovik.allnetrequst.CheckFigureConflict;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.UpdateManager;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.XXBroadcastReceiver;
import com.galnovik.physician.assistants.adapter.RosterAdapter;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.fragment.FigureFragment;
import com.galnovik.physician.assistants.fragment.MeFragment;
import com.galnovik.physician.assistants.fragment.RecentChatFragment;
import com.galnovik.physician.assistants.fragment.RosterFragment;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.selrelio.figure.catselect.FigureCatActivity;
import com.selrelio.figure.catselect.FigureCatListItem;
import com.selrelio.figure.contacts.FriendsFindActivity;
import com.selrelio.figure.figurelist.FigureDataListItem;
import com.selrelio.figure.medstats.FigureBBSCatsActivity;
import com.selrelio.figure.notice.FigureNoticeActivity;
import com.selrelio.imagefactory.ImageFilterActivity;
import com.selrelio.ui.pagersliding.PagerSlidingTabStrip;
import com.selrelio.ui.view.AshCustomDialog;
import com.selrelio.util.L;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PhotoUtil;
import com.selrelio.util.T;
import com.selrelio.util.XMPPUtil;
import com.zhy.imageloader.FindImageActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

/**
 * Implements the service's connection-status callback, the broadcast receiver's network handler
 * and FragmentCallBack, through which the fragments reach the service, the app object and the
 * cached figure list.
 */
public class NeweActivity extends BaseActivity implements View.OnClickListener, 
IConnectionStatusCallback , XXBroadcastReceiver.EventHandler ,FragmentCallBack{
	
	// 返回值结果
	public final static int RESULT_CHANNEL = 7;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * RESULT_ME_UPDATE and RESULT_SEL_SIGN_RE below are used as Message.what values on mainHandler
	 * instead.
	 */
	public final static int RESULT_DETAILS = 17;
	//小分类请求
	private final int RESULT_CAT_SEL = 4;
	//修改签名
	private final int RESULT_SEL_SIGN = 5;
	//修改设置返回
	public final int RESULT_SEL_SETTING = 31;
	//签名更新后刷新
	private final int RESULT_SEL_SIGN_RE = 6;
	//更新修改后的信息
	private final int RESULT_ME_UPDATE = 9;
	//拍照
	private final int TAKE_PICTURE = 99;
	/**
	 * Request code given to ImageFilterActivity after a photo is taken.
	 */
	private final int RESULT_CUT_PHOTO = 97;

	//分页控件
	private PagerSlidingTabStrip tabs;
	/**
	 * Display metrics that setTabsValue uses to convert dp and sp sizes to pixels.
	 */
	private DisplayMetrics dm;
	private ViewPager newe_pager;
	/**
	 * Filled lazily by MyPagerAdapter.getItem and used by other methods here; each stays null
	 * until its page has been created.
	 */
	private RosterFragment contactsFragment;
	private MeFragment mefileFragment;
	private FigureFragment figureFragment;
	private RecentChatFragment chatFragment;
	//展开左右控件
	private ResideMenu resideMenu;
	private ResideMenuItem itemHome;
	private ResideMenuItem itemProfile;
	private ResideMenuItem itemCalendar;
	private ResideMenuItem itemSettings;	
	private AshCustomDialog ash_dialog;	
	private FloatingActionButton mFab;
	private FloatingActionButton mFab_setting;
	private FloatingActionButton mFab_add_friend;
	private FloatingActionButton mFab_mut_send;
	
	private OnButtonClickedListener buttonClickedListener;
	
	//退出时间
	private long firstTime;
	//是否完成初始化
	private boolean isInitEnd = false;
	//当前页面
	private int Nowpage = 0;
	/**
	 * Self profile rebuilt from the vCard in getInfo and written back through setSelfData.
	 */
	private UserInfoResult mInfoResult;	
	/**
	 * This first instance is the one passed to RosterObserver's constructor, because that observer
	 * is created during field initialization; onCreate later replaces the field with a handler
	 * that handles RESULT_ME_UPDATE and RESULT_SEL_SIGN_RE.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Retry job built in onCreate and posted by getInfo while the service is not yet
	 * authenticated.
	 */
	private Runnable mRunnable;
	public NeweService mXxService;
	private NeweActivity Mycontext;
	/**
	 * Set once the profile fragment has been reloaded with fetched data.
	 */
	private boolean fileloaded = false;
	private RosterAdapter mRosterAdapter;
	private ContentResolver mContentResolver;
	/**
	 * True while the category panel opened by ShowTypeView is expanded; the main FAB and
	 * onBackPressed both check it.
	 */
	private boolean catshowing = false;
	/**
	 * Top-level category last returned by FigureCatActivity, sent back to it on the next launch.
	 */
	private int nowgenus = 0;
	private XXApp mKXApp;
	private ContentObserver mRosterObserver = new RosterObserver();
	private View mNetErrorView;
	/**
	 * Projection used by getRosterGroups.
	 */
	private static final String[] GROUPS_QUERY = new String[] {
		"_id", "roster_group", };

	//绑定XMPP服务
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to NeweService.XXBinder, the local-binder pattern, so the service
			// must run in this process.
			mXxService = ((NeweService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(NeweActivity.this);
			//判断当前服务是否保持连接
			if(mXxService.isAuthenticated() == false){
				String usr = PreVals.getString(NeweActivity.this, "account", "");
				String password = PreVals.getString(NeweActivity.this, "password", "");
				L.d("开始登陆链接"+usr);
				mXxService.Login(usr,password);
			}else{
				L.d("连接完毕查询用户资料");
	            // Already authenticated: getInfo queries the provider and the server, so it runs
	            // on a new thread rather than on the main thread.
	            Thread thread = new Thread() {
	    			public void run() { 		
	    				try {
	    					L.i("更新自身");
	    					if(isInitEnd == false){ getInfo(); }
	    				} catch (Exception e) {
	    					L.d("错误更新自身");
	    				}          			
	    			}
	    		}; thread.start();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			L.e("XMPP断开连接");
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	//启动服务
	public void bindXMPPService(ServiceConnection mSConnection) {
		// Called from onCreate and onResume. BIND_AUTO_CREATE creates the service if it is not
		// running.
		L.i(LoginActivity.class, "[SERVICE] 绑定服务端");
		Intent mServiceIntent = new Intent(this, NeweService.class);
		bindService(mServiceIntent, mSConnection,Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}
	
	//侧滑菜单监听
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}
		@Override
		public void closeMenu() {
		}
	};
	//刷新未读消息
	public void updateRechat(int num){
		// Tab index 1 is the chat tab in MyPagerAdapter, so the unread count is drawn on that tab.
		L.d("刷新未读消息"+num);
		tabs.setStatisText(1, num);
	}
	//初始化做滑菜单
	private void setUpMenu() {
		// Only left-side items are added, and right swipe is disabled; onPageSelected allows left
		// swipe on page 0 only.
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.6f);
		
		itemHome = new ResideMenuItem(this, R.drawable.icon_home, "MedStats");
		itemProfile = new ResideMenuItem(this, R.drawable.icon_profile, "医酷");
		itemSettings = new ResideMenuItem(this, R.drawable.icon_settings, "设置");
		
		// The first item opens FigureBBSCatsActivity directly; the other two go through the
		// default branch of this activity's onClick.
		itemHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(NeweActivity.this, FigureBBSCatsActivity.class));
			}
		});		
		itemProfile.setOnClickListener(this);
		itemSettings.setOnClickListener(this);

		resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemProfile, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
	}
	
	//分类按钮动画
	public void ShowTypeView(){
		// Makes the three category buttons, their label rows and the mask clickable, then animates
		// them in. Each view slides up 100 px into place while fading in, with staggered
		// durations: buttons and labels 1, 2 and 3 take 300, 350 and 400 ms, the mask fades to 0.9
		// alpha in 250 ms, and the main FAB spins a full turn in 500 ms.
		catshowing  = true;
		long sttime = 250;
		mFab_type_1.setClickable(true);
		mFab_type_2.setClickable(true);
		mFab_type_3.setClickable(true);
		fabinfo_1.setClickable(true);
		fabinfo_2.setClickable(true);
		fabinfo_3.setClickable(true);
		
		fabmask.setClickable(true);
		fabmask.setLongClickable(true);
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(mFab, "rotation", 0f , 360f).setDuration(500);		
		
		ObjectAnimator anim_btn_1 = ObjectAnimator.ofFloat(mFab_type_1, "translationY", 100f ,0f);
		ObjectAnimator anim_btn_1_mask = ObjectAnimator.ofFloat(mFab_type_1, "alpha", 0f ,1f);
		
		anim_btn_1.setDuration(sttime += 50);
		anim_btn_1_mask.setDuration(sttime);
		
		ObjectAnimator anim_btn_2 = ObjectAnimator.ofFloat(mFab_type_2, "translationY", 100f ,0f);
		ObjectAnimator anim_btn_2_mask = ObjectAnimator.ofFloat(mFab_type_2, "alpha", 0f ,1f);
	
		anim_btn_2.setDuration(sttime += 50);
		anim_btn_2_mask.setDuration(sttime);
		
		ObjectAnimator anim_btn_3 = ObjectAnimator.ofFloat(mFab_type_3, "translationY", 100f ,0f);
		ObjectAnimator anim_btn_3_mask = ObjectAnimator.ofFloat(mFab_type_3, "alpha", 0f ,1f);

		anim_btn_3.setDuration(sttime += 50);
		anim_btn_3_mask.setDuration(sttime);
		
		ObjectAnimator fabinfo_1_layout = ObjectAnimator.ofFloat(fabinfo_1, "translationY", 100f ,0f);
		ObjectAnimator fabinfo_1_layout_mask = ObjectAnimator.ofFloat(fabinfo_1, "alpha", 0f ,1f);
		
		// sttime is reset here so the label rows start again at 250 + 50 = 300 ms and line up with
		// their buttons.
		fabinfo_1_layout.setDuration(sttime = 250 + 50);
		fabinfo_1_layout_mask.setDuration(sttime);
		
		ObjectAnimator fabinfo_2_layout = ObjectAnimator.ofFloat(fabinfo_2, "translationY", 100f ,0f);
		ObjectAnimator fabinfo_2_layout_mask = ObjectAnimator.ofFloat(fabinfo_2, "alpha", 0f ,1f);
		
		fabinfo_2_layout.setDuration(sttime += 50);
		fabinfo_2_layout_mask.setDuration(sttime);
		
		ObjectAnimator fabinfo_3_layout = ObjectAnimator.ofFloat(fabinfo_3, "translationY", 100f ,0f);
		ObjectAnimator fabinfo_3_layout_mask = ObjectAnimator.ofFloat(fabinfo_3, "alpha", 0f ,1f);
		
		fabinfo_3_layout.setDuration(sttime += 50);
		fabinfo_3_layout_mask.setDuration(sttime);
		
		ObjectAnimator anim_mask = ObjectAnimator.ofFloat(fabmask, "alpha", 0f ,0.9f);
		
		anim_mask.setDuration(sttime = 250);
		
		animator.start();
		anim_mask.start();		
		fabinfo_1_layout.start();
		fabinfo_1_layout_mask.start();
		fabinfo_2_layout.start();
		fabinfo_2_layout_mask.start();
		fabinfo_3_layout.start();
		fabinfo_3_layout_mask.start();
		anim_btn_1.start();
		anim_btn_1_mask.start();
		anim_btn_2.start();
		anim_btn_2_mask.start();
		anim_btn_3.start();
		anim_btn_3_mask.start();
	}
	//分类按钮隐藏动画
	public void HideTypeView(){
		// Reverse of ShowTypeView. Clickability is removed before the fade-out so taps during the
		// animation are ignored. Views slide down 100 px and fade out, with button and label 1 at
		// 450 ms, 2 at 400 ms and 3 at 350 ms, so item 3 finishes first. The mask goes from 0.9 to
		// 0 in 250 ms and the FAB spins back -360 degrees.
		catshowing  = false;
		long sttime = 250;
		
		fabmask.setClickable(false);
		fabmask.setLongClickable(false);
		
		mFab_type_1.setClickable(false);
		mFab_type_2.setClickable(false);
		mFab_type_3.setClickable(false);
		fabinfo_1.setClickable(false);
		fabinfo_2.setClickable(false);
		fabinfo_3.setClickable(false);	
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(mFab, "rotation", 0f , -360f).setDuration(500);
		
		ObjectAnimator anim_btn_1 = ObjectAnimator.ofFloat(mFab_type_1, "translationY", 0f ,100f);
		ObjectAnimator anim_btn_1_mask = ObjectAnimator.ofFloat(mFab_type_1, "alpha", 1f ,0f);
		
		// 250 + 200 gives 450 ms for the first button.
		anim_btn_1.setDuration(sttime += 200);
		anim_btn_1_mask.setDuration(sttime);
		
		ObjectAnimator anim_btn_2 = ObjectAnimator.ofFloat(mFab_type_2, "translationY", 0f ,100f);
		ObjectAnimator anim_btn_2_mask = ObjectAnimator.ofFloat(mFab_type_2, "alpha", 1f ,0f);
	
		anim_btn_2.setDuration(sttime = 250 + 150);
		anim_btn_2_mask.setDuration(sttime);
		
		ObjectAnimator anim_btn_3 = ObjectAnimator.ofFloat(mFab_type_3, "translationY", 0f ,100f);
		ObjectAnimator anim_btn_3_mask = ObjectAnimator.ofFloat(mFab_type_3, "alpha", 1f ,0f);

		anim_btn_3.setDuration(sttime = 250 + 100);
		anim_btn_3_mask.setDuration(sttime);
		
		ObjectAnimator fabinfo_1_layout = ObjectAnimator.ofFloat(fabinfo_1, "translationY", 0f ,100f);
		ObjectAnimator fabinfo_1_layout_mask = ObjectAnimator.ofFloat(fabinfo_1, "alpha", 1f ,0f);
		
		fabinfo_1_layout.setDuration(sttime = 250 + 200);
		fabinfo_1_layout_mask.setDuration(sttime);
		
		ObjectAnimator fabinfo_2_layout = ObjectAnimator.ofFloat(fabinfo_2, "translationY", 0f ,100f);
		ObjectAnimator fabinfo_2_layout_mask = ObjectAnimator.ofFloat(fabinfo_2, "alpha", 1f ,0f);
		
		fabinfo_2_layout.setDuration(sttime = 250 + 150);
		fabinfo_2_layout_mask.setDuration(sttime);
		
		ObjectAnimator fabinfo_3_layout = ObjectAnimator.ofFloat(fabinfo_3, "translationY", 0f ,100f);
		ObjectAnimator fabinfo_3_layout_mask = ObjectAnimator.ofFloat(fabinfo_3, "alpha", 1f ,0f);
		
		fabinfo_3_layout.setDuration(sttime = 250 + 100);
		fabinfo_3_layout_mask.setDuration(sttime);
		
		ObjectAnimator anim_mask = ObjectAnimator.ofFloat(fabmask, "alpha", 0.9f ,0f);
		
		anim_mask.setDuration(sttime = 250);
		
		animator.start();
		anim_mask.start();		
		fabinfo_1_layout.start();
		fabinfo_1_layout_mask.start();
		fabinfo_2_layout.start();
		fabinfo_2_layout_mask.start();
		fabinfo_3_layout.start();
		fabinfo_3_layout_mask.start();
		anim_btn_1.start();
		anim_btn_1_mask.start();
		anim_btn_2.start();
		anim_btn_2_mask.start();
		anim_btn_3.start();
		anim_btn_3_mask.start();
		if(Mycontext.TypeHaschange() == true){
			
		}
	}
	
	//调用图文列表
	public void CallRefreshFigure(){
		// Does nothing until MyPagerAdapter has created page 0.
		if(figureFragment != null){
			figureFragment.OnRetryfresh();
		}
	}
	
	private TranslateAnimation mShowAction;
	private LinearLayout fabinfo_1,fabinfo_2,fabinfo_3;
	private FloatingActionButton mFab_type_1,mFab_type_2,mFab_type_3;
	private RelativeLayout fabmask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d("初始化Newe Activity");
		// The service is started as well as bound, so it keeps running after onPause unbinds it.
		startService(new Intent(NeweActivity.this, NeweService.class));
		Mycontext = this;
		mKXApp = (XXApp) getApplication();
		bindXMPPService(mServiceConnection);
		setUpMenu();		
		// Registered here and again in onResume; onPause unregisters it.
		getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true, mRosterObserver);
		
		final String action = getIntent().getAction();
		// When the activity is launched as a search target, the query is kept in search_txt for
		// getsearchtxt.
		if(action != null && action.equals(Intent.ACTION_SEARCH)){
			final String queryString = getIntent().getStringExtra(SearchManager.QUERY);
			search_txt = queryString;
		}
		// getIntByKey comes from the base activity. A stored value of 1 runs the update check with
		// argument true, while the menu's update item passes false.
		int nowupcheck = getIntByKey("uploadcheck");
		if(nowupcheck == 1){
			new UpdateManager(NeweActivity.this).checkUpdateInfo(true);
		}		
		//初始化参数信息
		mRunnable = new Runnable(){
			@Override
			public void run(){
				// The retry fetches from the server too, so it runs on a worker thread as well.
				new Thread() {
					public void run() {
						try {
							if(isInitEnd == false){ getInfo(); }
						} catch (Exception e) {
							L.d("错误更新自身");
						}
					}
				}.start();
			}
		};

		//顶部状态栏
		ActionBar bar = getActionBar();
		// The home icon is hidden. The title and up arrow are changed later by the category result
		// and by the home item.
		bar.setDisplayShowHomeEnabled(false);		
		setContentView(R.layout.activity_main_newe);
		
		//遮罩层自动展开
		fabmask = (RelativeLayout)findViewById(R.id.fabmask);
		
		//初始化按钮
		fabinfo_1  = (LinearLayout) findViewById(R.id.typebtn_layout_1);
		fabinfo_1.setOnClickListener(this);
		fabinfo_2  = (LinearLayout) findViewById(R.id.typebtn_layout_2);
		fabinfo_2.setOnClickListener(this);
		fabinfo_3  = (LinearLayout) findViewById(R.id.typebtn_layout_3);
		fabinfo_3.setOnClickListener(this);
		mFab_type_1 = (FloatingActionButton) findViewById(R.id.fabtype_1);
		mFab_type_1.setOnClickListener(this);
		mFab_type_2 = (FloatingActionButton) findViewById(R.id.fabtype_2);
		mFab_type_2.setOnClickListener(this);
		mFab_type_3 = (FloatingActionButton) findViewById(R.id.fabtype_3);
		mFab_type_3.setOnClickListener(this);
		
		// The category buttons and labels start unclickable and become clickable only in
		// ShowTypeView, so they can't be tapped while hidden.
		mFab_type_1.setClickable(false);
		mFab_type_2.setClickable(false);
		mFab_type_3.setClickable(false);
		fabinfo_1.setClickable(false);
		fabinfo_2.setClickable(false);
		fabinfo_3.setClickable(false);	
		
		// The four FABs are indexed 0 to 3 in this order by hiden_fab_btn and show_fab_btn, which
		// pair each FAB with the pager page of the same index.
		mFab = (FloatingActionButton) findViewById(R.id.fabbutton);
		mFab.setOnClickListener(this);
		mFab_add_friend = (FloatingActionButton) findViewById(R.id.fabbutton_add_friend);
		mFab_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	startActivity(new Intent(NeweActivity.this, FriendsFindActivity.class));
            }
        });
		mFab_mut_send = (FloatingActionButton) findViewById(R.id.fabbutton_mut_send);
		mFab_mut_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	startActivity(new Intent(NeweActivity.this, MutSendActivity.class));
            }
        });
		mFab_setting = (FloatingActionButton) findViewById(R.id.fabbutton_setting);
		mFab_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	startActivityForResult(new Intent(NeweActivity.this, SettingActivity.class),RESULT_SEL_SETTING);
            }
        });
		
		// Forces an overflow button on the action bar even on devices with a hardware menu key.
		setOverflowShowingAlways();
		dm = getResources().getDisplayMetrics();	
		newe_pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		
		// MyPagerAdapter stores each fragment it creates in this activity's fields.
		newe_pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(newe_pager);
		// A limit of 5 is more than the four pages, so every page stays attached and the cached
		// fragment fields stay in use.
		newe_pager.setOffscreenPageLimit(5);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {				
				L.e("当前页面ID="+position);
				// Page 0 lets the left side menu be swiped open; all other pages disable swiping
				// in both directions.
				if(position == 0){
					resideMenu.setSwipeDirectionEnable(ResideMenu.DIRECTION_LEFT);
					resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
					resideMenu.setSwipeDirectionEnable(ResideMenu.DIRECTION_LEFT);			
				}else{
					resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
					resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
				}				
				// Nowpage is what onCreateOptionsMenu reads when the invalidation below rebuilds
				// the menu.
				Nowpage = position;
				//右上角菜单
				invalidateOptionsMenu();
				//FAB隐藏类型
				hiden_fab_btn(5,position);
				show_fab_btn(position);	
				switch(position){
					// Entering the roster page asks its fragment to show its friends layout.
					case 2:
						if(contactsFragment!=null){
							contactsFragment.showfriends_layout();
						}
						break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		mNetErrorView = findViewById(R.id.net_status_bar_top);
		setTabsValue();
		
		// Messages come from worker threads (getInfo and the signature update) and are handled
		// here on the main thread, where fragment views can be touched.
		mainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch ((msg.what)) {
					// Sent at the end of getInfo: reloads the profile fragment, passes true to its
					// setvis through setMeloading, and records the load in fileloaded.
					case RESULT_ME_UPDATE:
						if(mefileFragment!=null){
							L.e("更新自身数据UI线程");
							mefileFragment.reload_usersta();
							setMeloading(1,true);
							fileloaded = true;
						}
					break;
					// Sent after a changed signature is saved; the fragment is reloaded only if it
					// is visible.
					case RESULT_SEL_SIGN_RE:
						if(mefileFragment!=null){
							if(mefileFragment.isVisible()){
								mefileFragment.reload_usersta();
							}
						}
					break;
				}
			}
		};			
	}
	
	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound. For example,
	 * showCoDialog unbinds and then finish leads to onPause unbinding again; that case is only
	 * logged.
	 */
	public void unbindXMPPService(ServiceConnection mSConnection) {
		try {
			unbindService(mSConnection);
			L.i(NeweActivity.class, "[SERVICE] 解除绑定");
		} catch (IllegalArgumentException e) {
			L.e(NeweActivity.class, "服务端没有绑定!");
		}
	}
	
	/**
	 * btn_id 5 hides and fades all four buttons; any other value is used as an index from 0 to 3
	 * into the same array.
	 */
	public void hiden_fab_btn(int btn_id,int skip_id){
		FloatingActionButton[]  FabArray = new FloatingActionButton[]{mFab,mFab_add_friend,mFab_mut_send,mFab_setting};
		if(btn_id == 5){
			for(int i = 0;i<4;i++){
				L.e("隐藏按钮"+i);
				FabArray[i].setVisibility(View.GONE);
				ObjectAnimator animator = ObjectAnimator.ofFloat(FabArray[i], "alpha", 1.0f, 0f).setDuration(500);
		   		animator.start();
			}
		}else{
				L.e("隐藏按钮"+btn_id);
				FabArray[btn_id].setVisibility(View.GONE);
				ObjectAnimator animator = ObjectAnimator.ofFloat(FabArray[btn_id], "alpha", 1.0f, 0f).setDuration(500);
		   		animator.start();
		}
	}
	
	/**
	 * btn_id indexes mFab, mFab_add_friend, mFab_mut_send and mFab_setting. onPageSelected passes
	 * the page position, so the page count must stay at or below four.
	 */
	public void show_fab_btn(int btn_id){
		L.e("显示按钮"+btn_id);
		FloatingActionButton[]  FabArray = new FloatingActionButton[]{mFab,mFab_add_friend,mFab_mut_send,mFab_setting};
		FabArray[btn_id].setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(FabArray[btn_id], "alpha", 0f, 1.0f).setDuration(500);
   		animator.start();
	}
	
	 
	
	/**
	 * Counts roster rows whose jid matches; the cursor is closed on both branches.
	 */
	private boolean isRosterExit(String Jid) {
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,PreConf.ROSTER_QUERY,"jid = ?",new String[] { Jid }, null);
		L.e("查询联系人是否存在 结果 ="+cursor.getCount()+"ID ="+Jid);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	//初始化加载
	private void getInfo() {
		// Runs on worker threads. A fetch happens when a roster row for the user's own JID already
		// exists, or when that lookup throws, and only while the service is bound.
		boolean needinit = false;
		String uself = PreVals.getString(this,"account", "");		
		try {
			if (isRosterExit(XMPPUtil.parseJidAndServer(uself))) {
				needinit = true;
			}
		} catch (Exception e) {
			L.e("初始化用户"+e.getMessage());
			needinit = true;
		}
		if(needinit == true && mXxService!=null ){
			ContentValues values = new ContentValues();
			L.e("初始化用户资料-从服务器");
			// Authenticated: builds one ContentValues row from the service and the user's vCard,
			// updates the self row by JID, and inserts it if no row matched.
			if (mXxService.isAuthenticated() == true) {
				//获取服务器数据
				mContentResolver = getContentResolver();
				values.put("jid", XMPPUtil.parseJidAndServer(uself));
				values.put("alias",mXxService.getSelfName() );
				values.put("j_nick",mXxService.getSelfName() );
				VCard mvcard = mXxService.getUserVCard(uself);	
				values.put("u_icon",	mvcard.getField("AVATAR"));
				values.put("j_sex",mvcard.getField("SEX") );
				values.put("borth",mvcard.getField("BORTH") );
				values.put("job",mvcard.getField("JOB") );
				values.put("hospital",mvcard.getField("HOSPITAL") );
				values.put("email",mXxService.getSelfEmail());
				values.put("specialty",mvcard.getField("SPECIALTY") );
				values.put("region",mvcard.getField("REGION") );
				values.put("signed",mvcard.getField("SIGN") );
				values.put("pubinfo",mvcard.getField("PUBINFO") );
				values.put("userexp",mvcard.getField("USEREXP") );
				values.put("userlevel",mvcard.getField("USERLEVEL") );	
				values.put("ispublic",mvcard.getField("ISPUBLIC") );	
				values.put("interest",mvcard.getField("INTER") );
				values.put("marryed",mvcard.getField("MARRYED") );
				values.put("home",mvcard.getField("HOME") );
				values.put("status_mode", "available");
				values.put("status_message", "在线");
				// The self row goes in the group 自己, which getRosterGroups filters out.
				values.put("roster_group", "自己");
				L.e("XMPP------更新用户数据-----");
				int count = mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ?",new String[] { XMPPUtil.parseJidAndServer(uself) });
				// update returns the number of changed rows. A result of 0 means the self row is
				// absent, so it is inserted instead.
				if (count == 0) {
					L.e("XMPP------插入用户数据-----");
					mContentResolver.insert(RosterProvider.CONTENT_URI, values);
				}
				if(mvcard!=null){
					// Starts from the stored self data and overwrites each field from the vCard. A
					// field that is missing or equal to the text "null" gets a default: 0 for
					// numeric fields, and an empty string or a fixed placeholder for text fields.
					// For example, JOB "3" sets job 3, while a null JOB sets 0. Numeric fields go
					// through Integer.parseInt, so a non-numeric value throws; the calling
					// thread's catch logs it, and isInitEnd stays false.
					mInfoResult = getSelfData();					
					mInfoResult.setName(mXxService.getSelfName());		
					L.e("头像地址 ="+mvcard.getField("AVATAR"));
					mInfoResult.setAvatar(mvcard.getField("AVATAR"));
					//工作
					if(mvcard.getField("JOB")!=null && !mvcard.getField("JOB").equals("null")){ mInfoResult.setJob(Integer.parseInt(mvcard.getField("JOB"))); }else{ mInfoResult.setJob(0); }
					//专科
					if(mvcard.getField("SPECIALTY")!=null && !mvcard.getField("SPECIALTY").equals("null")){ mInfoResult.setSpecialty(Integer.parseInt(mvcard.getField("SPECIALTY")));}else{ mInfoResult.setSpecialty(0);}
					//是否公开
					if(mvcard.getField("ISPUBLIC")!=null && !mvcard.getField("ISPUBLIC").equals("null")){ mInfoResult.setIspublic(Integer.parseInt(mvcard.getField("ISPUBLIC")));}else{ mInfoResult.setIspublic(0);}
					//经验
					if(mvcard.getField("USEREXP")!=null && !mvcard.getField("USEREXP").equals("null")){ mInfoResult.setUserexp(Integer.parseInt(mvcard.getField("USEREXP"))); }else{ mInfoResult.setUserexp(0); }
					//level
					if(mvcard.getField("USERLEVEL")!=null && !mvcard.getField("USERLEVEL").equals("null")){ mInfoResult.setUserlevel(Integer.parseInt(mvcard.getField("USERLEVEL")));	}else{ mInfoResult.setUserlevel(0);}
					//信息
					if(mvcard.getField("PUBINFO")!=null && !mvcard.getField("PUBINFO").equals("null")){ mInfoResult.setPubinfo(mvcard.getField("PUBINFO"));	}else{ mInfoResult.setPubinfo("");}
					
					// The email here comes from the vCard EMAIL field, while the provider row
					// above took it from getSelfEmail; a missing value becomes 未填写.
					if(mvcard.getField("EMAIL")!=null && !mvcard.getField("EMAIL").equals("null")){ mInfoResult.setEmail(mvcard.getField("EMAIL"));	}else{ mInfoResult.setEmail("未填写");}					
					
					if(mvcard.getField("HOSPITAL")!=null && !mvcard.getField("HOSPITAL").equals("null")){ mInfoResult.setHospital(mvcard.getField("HOSPITAL"));}else{ mInfoResult.setHospital("未知"); }
					
					if(mvcard.getField("SEX")!=null && !mvcard.getField("SEX").equals("null")){ mInfoResult.setGender(Integer.parseInt(mvcard.getField("SEX"))); }else{ mInfoResult.setGender(0); }
					
					if(mvcard.getField("MARRYED")!=null && !mvcard.getField("MARRYED").equals("null")){ mInfoResult.setMarryed(Integer.parseInt(mvcard.getField("MARRYED"))); }else{ mInfoResult.setMarryed(0); }
					if(mvcard.getField("BORTH")!=null && !mvcard.getField("BORTH").equals("null")){ mInfoResult.setBorth(mvcard.getField("BORTH"));	}else{ mInfoResult.setBorth(""); }
					//星座空
					if(mvcard.getField("CONSTEL")!=null && !mvcard.getField("CONSTEL").equals("null")){ mInfoResult.setConstellation(mvcard.getField("CONSTEL")); }else{ mInfoResult.setConstellation("");}			
					if(mvcard.getField("REGION")!=null && !mvcard.getField("REGION").equals("null")){ mInfoResult.setRegion(mvcard.getField("REGION"));	}else{ mInfoResult.setRegion("未知"); }					
					if(mvcard.getField("HOME")!=null && !mvcard.getField("HOME").equals("null")){ mInfoResult.setuserHome(mvcard.getField("HOME")); }else{	mInfoResult.setuserHome("未知");}
					
					if(mvcard.getField("INTER")!=null && !mvcard.getField("INTER").equals("null")){ mInfoResult.setInterest(mvcard.getField("INTER")); }else{ mInfoResult.setInterest("无");	}
					if(mvcard.getField("SIGN")!=null && !mvcard.getField("SIGN").equals("null")){ mInfoResult.setSignature((mvcard.getField("SIGN"))); }else{	mInfoResult.setSignature("这个人很懒什么也没有留下"); }
					// Saving the profile and setting isInitEnd stops later CONNECTED events and
					// retries from fetching again.
					setSelfData(mInfoResult);
					L.e("初始化完毕！");
					isInitEnd = true;			
				}
			}else{
				L.e("服务器未连接，初始化错误！再次尝试 2 秒后");
				// If the service is not yet authenticated, retry after 2 * 1000 = 2000 ms, posted
				// through mainHandler to a worker thread. This repeats until authenticated.
				mainHandler.postDelayed(mRunnable, 2 * 1000);
			}
			}
		// Runs whether or not a fetch happened, so the profile fragment, once created, is
		// refreshed on the main thread.
		if (mefileFragment != null) {
			Message nowmsg = new Message();
			nowmsg.what = RESULT_ME_UPDATE;
			mainHandler.sendMessage(nowmsg);
		}
	}
	
	/**
	 * Changes the fragment only while it is visible.
	 */
	private void setMeloading(int mode,boolean vis){
		L.d("加载fragment中");
		if(mefileFragment!=null){
			if(mefileFragment.isVisible() == true){
				mefileFragment.setvis(vis);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// An open category panel is closed first and uses up the back press.
		if(catshowing == true){
			catshowing  = false;
			HideTypeView();
			return ;
		}
		// Exiting needs two presses within 3000 ms. A press at 10000 ms stores firstTime and shows
		// a hint; a second press at 12500 ms finishes the activity (2500 < 3000), while one at
		// 13500 ms only restarts the timer.
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_backrun);
		}
	}

	//启动状态栏XMPP服务
	@Override
	protected void onResume() {
		super.onResume();
		L.d("NEWE主线程回复");
		// Reloads the profile fragment's status each time the activity returns to the foreground.
		if(mefileFragment!=null){ mefileFragment.reload_usersta();}
		// The binding, the roster observer and the receiver listener are added here and removed in
		// onPause, one pair per foreground period.
		bindXMPPService(mServiceConnection);
		getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true, mRosterObserver);
		XXBroadcastReceiver.mListeners.add(this);
		// NetUtil state 0 shows the top error bar; onNetChange applies the same rule when the
		// network changes.
		if (NetUtil.getNetworkState(this) == 0) {
			mNetErrorView.setVisibility(View.VISIBLE);
		} else {
			mNetErrorView.setVisibility(View.GONE);
		}
	}
	
	// 去掉Activity上面的绑定
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the image loader's memory cache when the activity leaves the foreground.
		ImageLoader.getInstance().clearMemoryCache();
		unbindXMPPService(mServiceConnection);
		getContentResolver().unregisterContentObserver(mRosterObserver);
		XXBroadcastReceiver.mListeners.remove(this);
		System.gc();
		L.d("线程挂起");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d("进程销毁");
	}

	/**
	 * Converts sizes with the display metrics. At density 2.0 the underline is 1 dp = 2 px and the
	 * indicator is 3 dp = 6 px. Text is given in sp, so it also follows the font scale. The int
	 * casts drop any fraction.
	 */
	private void setTabsValue() {
		
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);

		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,dm));

		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));

		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));

		
		// Unselected tab text is a fixed grey; the selected text and the indicator use the app's
		// main color.
		tabs.setTextColor(Color.parseColor("#636363"));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(getResources().getColor(R.color.maincolor));

		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(R.color.maincolor));

		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}


	/**
	 * Returns group names from the groups URI, sorted by roster_group and without the self group
	 * 自己 that getInfo writes. An empty result gives an empty list, because moveToFirst on an empty
	 * cursor leaves it after the last row.
	 */
	public List<String> getRosterGroups() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(
				RosterProvider.GROUPS_URI, GROUPS_QUERY,
				"roster_group != ?", new String[] {"自己"},
				"roster_group");
		int idx = cursor.getColumnIndex("roster_group");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String group = cursor.getString(idx);
			list.add(group);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 从数据库获取联系人列表.按名字排序
	 */
	public List<String[]> getRosterContacts() {
		// Rows are sorted by alias. A null or empty alias falls back to the JID, so each entry is
		// {jid, display name}.
		List<String[]> list = new ArrayList<String[]>();
		Cursor cursor = getContentResolver().query(
				RosterProvider.CONTENT_URI, PreConf.ROSTER_QUERY, null,
				null, "alias");
		int JIDIdx = cursor.getColumnIndex("jid");
		int aliasIdx = cursor.getColumnIndex("alias");		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String jid = cursor.getString(JIDIdx);
			String alias = cursor.getString(aliasIdx);
			if(alias == null || alias.length() == 0){
				alias = jid;
			}
			list.add(new String[] { jid, alias });
		}
		cursor.close();
		return list;
	}
		
		
	@Override
	@SuppressLint("NewApi") 
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem searchItem = menu.findItem(R.id.action_search);
		MenuItem addItem = menu.findItem(R.id.action_add_figure);
		MenuItem catItem = menu.findItem(R.id.action_category);
		MenuItem noticeItem = menu.findItem(R.id.action_notice);
		//联系人，聊天记录右上角添加
		MenuItem plusItem = menu.findItem(R.id.action_plus);
		MenuItem setItem = menu.findItem(R.id.action_settings);
		MenuItem updatabtn = menu.findItem(R.id.action_update);
		MenuItem aboutbtn = menu.findItem(R.id.my_guild_btn);
		MenuItem logoutbtn = menu.findItem(R.id.action_logout);
		MenuItem searchsend = menu.findItem(R.id.search_send);
		// Nowpage picks the visible items. Page 0 shows search, add and category; pages 1 and 2
		// show notice and plus; page 3 also shows settings, update, about and logout.
		switch(Nowpage){
			case 0:
				searchItem.setVisible(true);
				addItem.setVisible(true);
				catItem.setVisible(true);
				noticeItem.setVisible(false);
				plusItem.setVisible(false);
				setItem.setVisible(false);
				searchsend.setVisible(false);
				updatabtn.setVisible(false);
				aboutbtn.setVisible(false);
				logoutbtn.setVisible(false);
				break;
			case 1:
				searchItem.setVisible(false);
				addItem.setVisible(false);
				catItem.setVisible(false);
				noticeItem.setVisible(true);
				plusItem.setVisible(true);
				setItem.setVisible(false);
				searchsend.setVisible(false);
				updatabtn.setVisible(false);
				aboutbtn.setVisible(false);
				logoutbtn.setVisible(false);
				break;
			case 2:
				searchItem.setVisible(false);
				addItem.setVisible(false);
				catItem.setVisible(false);
				noticeItem.setVisible(true);
				plusItem.setVisible(true);
				setItem.setVisible(false);
				searchsend.setVisible(false);
				updatabtn.setVisible(false);
				aboutbtn.setVisible(false);
				logoutbtn.setVisible(false);
				break;
			case 3:
				searchItem.setVisible(false);
				addItem.setVisible(false);
				catItem.setVisible(false);
				noticeItem.setVisible(true);
				plusItem.setVisible(true);
				setItem.setVisible(true);
				searchsend.setVisible(false);
				updatabtn.setVisible(true);
				aboutbtn.setVisible(true);
				logoutbtn.setVisible(true);
				break;
		}
		// While the search view is expanded, only the search-send item stays visible, whatever the
		// page.
		if(insearch == true){
			searchItem.setVisible(false);
			addItem.setVisible(false);
			catItem.setVisible(false);
			noticeItem.setVisible(false);
			plusItem.setVisible(false);
			setItem.setVisible(false);
			updatabtn.setVisible(false);
			aboutbtn.setVisible(false);
			logoutbtn.setVisible(false);
			searchsend.setVisible(true);
		}
		// If the action view is missing, a toast is shown and none of the search setup below runs.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) searchItem.getActionView();
		if (null == searchView) {
			T.showShort(this, "搜索栏错误");
		}else{
		searchView.setIconifiedByDefault(false);
		
		ComponentName cn = new ComponentName(this, NeweActivity.class);
		SearchableInfo info = searchManager.getSearchableInfo(cn);
		if (info == null) {
			T.showShort(this, "搜索栏错误");
		}
		// Framework ids are looked up by name. getIdentifier returns 0 for an unknown name,
		// findViewById then finds nothing, and the null checks skip that restyling.
		int searchText = getResources().getIdentifier("android:id/search_src_text", null, null);
		View t =searchView.findViewById(searchText);
		if(t != null){
			EditText vi = (EditText)t;
			vi.setHintTextColor(Color.WHITE);
			vi.setTextColor(Color.WHITE);
		}
		int searchImgId =  getResources().getIdentifier("android:id/search_button", null, null);
		View v = searchView.findViewById(searchImgId);
		if(v != null){
			ImageView vi = (ImageView)v;
			vi.setImageResource(R.drawable.search_btn);
		}
		int searchIcon =  getResources().getIdentifier("android:id/search_mag_icon", null, null);
		View s = searchView.findViewById(searchIcon);
		if(s != null){
			ImageView si = (ImageView)s;
			si.setImageResource(R.drawable.search_btn);
		}
		int delIcon =  getResources().getIdentifier("android:id/search_close_btn", null, null);
		View d = searchView.findViewById(delIcon);
		if(d != null){
			ImageView di = (ImageView)d;
			di.setImageResource(R.drawable.a8j);
		}
		int voiceIcon =  getResources().getIdentifier("android:id/search_voice_btn", null, null);
		View vo = searchView.findViewById(voiceIcon);
		if(vo != null){
			ImageView voi = (ImageView)vo;
			voi.setImageResource(R.drawable.a8y);
		}
		int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(searchPlateId);
		if (searchPlate != null) {
			searchPlate.setBackgroundResource(R.drawable.actionbar_edit_text);
		}
		

		// Binds the view to this activity's searchable configuration, so a submitted query is
		// delivered as an ACTION_SEARCH intent to this activity.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
		searchQueryTextListener = new SearchQueryTextListener();
		// Expanding or collapsing the search item flips insearch and rebuilds the menu, which
		// applies the search-mode override above.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem menu) {
				L.e("搜索展开");
				insearch = true;
				 invalidateOptionsMenu();
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem menu) {
				L.e("搜索关闭");
				insearch = false;
				 invalidateOptionsMenu();
				return true;
			}
		});
		searchView.setOnQueryTextListener(searchQueryTextListener);
		}
		return true;
	}
	private SearchQueryTextListener searchQueryTextListener;
	private String search_txt = "";
	private boolean insearch;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		L.d("点击菜单"+item.getItemId());
		switch (item.getItemId()) {
			// The up arrow is shown only after a category is chosen in onActivityResult. Pressing
			// it restores the default title, sets type id "0" and reloads the list.
			case android.R.id.home:
				ActionBar bar = getActionBar();
				bar.setTitle("医酷");
				bar.setDisplayHomeAsUpEnabled(false);
				L.e("当前大分类: "+nowgenus);
				setFigureTypeId("0");
				figureFragment.OnRetryfresh();
				break;
			case R.id.Figure_com_cbox:
				Intent serintent = new Intent(NeweActivity.this, FeedBackActivity.class);
				startActivity(serintent);	
				break;
			case R.id.action_category:
				Intent intent = new Intent(this,FigureCatActivity.class);
				// The category screen opens only when the fragment has category data; otherwise
				// the tap does nothing.
				ArrayList<FigureCatListItem> nowcatdata = figureFragment.getcatdata();
				if(nowcatdata!=null){
					intent.putExtra("listobj", nowcatdata);
					L.e("发送的大分类"+nowgenus);
					intent.putExtra("nowgenus", nowgenus);
					startActivityForResult(intent, RESULT_CAT_SEL);
				}					
				break;
			case R.id.action_add_figure:
				// cpass 1 opens the image picker in mode 2. Any other value, including the default
				// 0, sends the user to certification first.
				int cpass = PreVals.getInt(this,"cpass", 0);
				if(cpass == 1){
					Intent intent_img = new Intent(this,FindImageActivity.class);
					intent_img.putExtra("NowSelMode", 2);
					startActivity(intent_img);
				}else{
				Intent intent1 = new Intent(this,CertificationActivity.class);
				startActivity(intent1);
				}
				break;
			case R.id.action_plus:
				startActivity(new Intent(this,CreateChatActivity.class));
				break;
			case R.id.action_notice:					
				Intent nintent = new Intent(this,FigureNoticeActivity.class);
				startActivity(nintent);	
				break;
			//顶部下拉菜单选择，抽屉式布局
			case R.id.action_settings:
				startActivityForResult(new Intent(this,SettingActivity.class),RESULT_SEL_SETTING);
				break;
			//检查更新
			case R.id.action_update:
				new UpdateManager(NeweActivity.this).checkUpdateInfo(false);
				break;
			case R.id.my_guild_btn:
				//关于页面
				Intent i = new Intent(this,AboutActivity.class);
				startActivity(i);
				break;
			case R.id.action_logout:							
				// Logout runs only on the dialog's confirm button. Favorites and roster rows are
				// deleted ("1=1" matches every row), the service logs out and stops, the stored
				// credentials and cpass are cleared, and LoginActivity starts with CLEAR_TOP
				// before this activity finishes.
				ash_dialog = new AshCustomDialog(this, R.style.mydialogstyle, R.layout.util_custom_dialog, new AshCustomDialog.OnSureClickListener(){					
					@Override
					public void OnClickSure(View v,int check_count) {
						switch(v.getId()){
							case R.id.confirm_btn:
								//清除好友列表,删除帐号用户资料
								getContentResolver().delete(FavoritesProvider.CONTENT_URI,"1=1", null);
								getContentResolver().delete(RosterProvider.CONTENT_URI,"1=1", null);
								NeweService service = getService();
								if (service != null) {
									service.logout();
									service.stopSelf();
								}
								PreVals.setString(NeweActivity.this,"account", "");
								PreVals.setString(NeweActivity.this,"password","");
								PreVals.setInt(NeweActivity.this,"cpass", 0);
								Intent intent = new Intent(NeweActivity.this,LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							break;
						}
					}
				});
				ash_dialog.show();	
				break;									
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Calls the hidden MenuBuilder.setOptionalIconsVisible through reflection so overflow
		// items show their icons. Any failure is ignored and the menu opens without icons.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
	public void updateRoster() {
		
	}

	@Override
	public ContentObserver getRosterObserver() {
		return mRosterObserver;
	}

	 /**
	  * Sets ViewConfiguration's private sHasPermanentMenuKey to false through reflection, so the
	  * action bar draws an overflow button. On failure the stack trace is printed and the device's
	  * default stays.
	  */
	 private void setOverflowShowingAlways() {
	        try {
	            ViewConfiguration config = ViewConfiguration.get(this);
	            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	/**
	 * 联系人数据库监听
	 */
	public class RosterObserver extends ContentObserver {
		/**
		 * Change notifications are dispatched on the handler that mainHandler holds when this
		 * observer is constructed.
		 */
		public RosterObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			L.d(NeweActivity.class, "RosterObserver.onChange: " + selfChange);
			// Changes are acted on only when mRosterAdapter is set; the refresh is posted to
			// mainHandler with a 100 ms delay.
			if (mRosterAdapter != null) {
				// 有用户更改的时候需要刷新界面
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						L.i("更新自身");
						updateRoster();
					}
				}, 100);
			}
		}
	}

	@Override
	public XXApp getKXApp() {
		// Reads the Application again on every call and stores it in mKXApp.
		mKXApp = (XXApp) getApplication();
		return mKXApp;
	}

	@Override
	public NeweService getService() {
		return mXxService;
	}

	@Override
	public void onNetChange() {
		// Called through the broadcast receiver's listener list, which this activity joins in
		// onResume. Unlike onResume, it also shows a toast when the state is 0.
		if (NetUtil.getNetworkState(this) == 0) {
			T.showShort(this, R.string.net_error_tip);
			mNetErrorView.setVisibility(View.VISIBLE);
		} else {
			mNetErrorView.setVisibility(View.GONE);
		}
	}
	/**
	 * Both callbacks only log and return false, which leaves SearchView to do its default
	 * handling; on submit, that sends the query through the searchable configuration set in
	 * onCreateOptionsMenu.
	 */
	public class SearchQueryTextListener implements SearchView.OnQueryTextListener {
		
		@Override
		public boolean onQueryTextChange(String newText) {
			Log.e("newText", ""+newText);
			return false;
		}
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			Log.e("提交", "提交");
			return false;
		}		
	}
	
	//返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		L.d("返回数据: "+requestCode);
		switch (requestCode) {
			// Copies the favourite count, comment count, favourite flag and category text from the
			// detail screen into the cached list item with that id, so the list matches without a
			// reload. fav_me keeps its old value when that extra is absent.
			case RESULT_DETAILS:
				if (resultCode == RESULT_OK && data != null) { 
					final String now_dataid = data.getStringExtra("dataid");
					final int fav_count = data.getIntExtra("fav_count",0);
					final int com_count = data.getIntExtra("com_count",0);
					final String now_catinfo = data.getStringExtra("catinfo"); 
					L.e("返回内容ID: "+now_dataid);
					FigureDataListItem tempitem = figureFragment.getfiguresingle(now_dataid);
					tempitem.fav_count = fav_count;
					tempitem.com_count = com_count;
					tempitem.fav_me = data.getIntExtra("fav_me", tempitem.fav_me);
					tempitem.cat_text = now_catinfo;
					figureFragment.setfiguresingle(now_dataid, tempitem);	
				}
				break;
			//返回投票分类结果
			case RESULT_CHANNEL:
				// Only the category text changes. Appending "" turns a null extra into the text
				// "null".
				if (resultCode == RESULT_OK && data != null) { 
					final String now_dataid = data.getStringExtra("dataid");
					final String now_catinfo = data.getStringExtra("catinfo"); 
					L.e("返回投票分类文本: "+now_catinfo);
					FigureDataListItem tempitem = figureFragment.getfiguresingle(now_dataid);
					tempitem.cat_text = now_catinfo + "";
					figureFragment.setfiguresingle(now_dataid, tempitem);	
				}
				break;
			//分类查询返回
			case RESULT_CAT_SEL:
				// Closes the category panel and parses nowCattype as an int, so a non-numeric
				// extra throws. A value above 0 other than 80 shows the chosen genus text as the
				// title, with an up arrow; 0, negative values and 80 restore the default title.
				// For example, "12" titles the bar with nowgenustext and "80" shows 医酷. The type
				// id is then stored and the list reloaded.
				if (resultCode == RESULT_OK && data != null) { 
					String now_sel_cat = data.getStringExtra("nowCattype");
					final int getgenus = data.getIntExtra("nowgenus",0);
					String getgenustext = data.getStringExtra("nowgenustext");
					L.e("返回选择的分类: "+now_sel_cat);
					HideTypeView();
					nowgenus = getgenus;
					int now_sel_cat_int = Integer.parseInt(now_sel_cat);
					if(now_sel_cat_int > 0 && now_sel_cat_int!=80){
						ActionBar bar = getActionBar();
						bar.setTitle(getgenustext);
						bar.setDisplayHomeAsUpEnabled(true);
					}else{
						ActionBar bar = getActionBar();
						bar.setTitle("医酷");
						bar.setDisplayHomeAsUpEnabled(false);
					}
					L.e("当前大分类: "+nowgenus);
					setFigureTypeId(now_sel_cat+"");
					figureFragment.OnRetryfresh();
				}
				break;
				case RESULT_SEL_SIGN:
					//返回值
					if (resultCode == RESULT_OK && data != null) { 
						final String now_sign = data.getStringExtra("nowinput");
						L.d("返回签名: "+now_sign);
						Thread thread = new Thread() {
							public void run() {
								try {
									UserInfoResult userdata = getSelfData();									
									userdata.setSignature(now_sign);
									setSelfData(userdata);
									mXxService.setUserVcard(userdata);
									Message message = new Message();
									message.what = RESULT_SEL_SIGN_RE;
									message.arg1 = 1;
									mainHandler.sendMessage(message);
								} catch (Exception e) {
									L.d("错误签名: "+now_sign);
								}
							}
						}; thread.start();

					}
					break;
			//拍照摄像返回值
			case TAKE_PICTURE:
				// With external storage mounted, the photo at the app's upload path is decoded at
				// screen size, saved, and passed to ImageFilterActivity in mode 1; that activity's
				// result comes back as RESULT_CUT_PHOTO.
				if (resultCode == RESULT_OK) {					
					if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Intent intent = new Intent();
						intent.setClass(this, ImageFilterActivity.class);
						String path = PhotoUtil.saveToLocal(PhotoUtil.createBitmap(mKXApp.mUploadPhotoPath, mScreenWidth, mScreenHeight));
						intent.putExtra("mode", 1);
						intent.putExtra("path", path);
						intent.putExtra("isSetResult", true);
						startActivityForResult(intent, RESULT_CUT_PHOTO);					
						L.d("拍照文件路径: "+path);
					}else{
						Toast.makeText(this,"SD不可用", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		switch (connectedState) {
			// For DISCONNECTED, reason must not be null.
			case NeweService.DISCONNECTED:
				L.e("XMPP------连接断开");
				// Only a disconnect whose reason is "conflict" starts the server-side device
				// check.
				if(reason.equals("conflict")){
					RequestverData();
				}
				break;				
			case NeweService.CONNECTING:
				L.e("XMPP------连接中");
				// Passes false to the profile fragment both while connecting and once connected.
				setMeloading(1,false);
				break;
			case NeweService.CONNECTED:
				setMeloading(1,false);
		        L.d("连接完毕查询用户资料");
	            // getInfo runs on its own thread, and is skipped once isInitEnd is set.
	            Thread thread = new Thread() {
	    			public void run() {	    				
	    				try {
	    					L.i("更新自身");
	    					if(isInitEnd == false){ getInfo(); }
	    				} catch (Exception e) {
	    					L.d("错误更新自身");
	    				}          			
	    			}
	    		}; thread.start();
			break;
		}
	}
	
	private void RequestverData(){
		// Skipped when the app reports no connection. Otherwise posts the account to the conflict
		// check, whose answer arrives in ajaxCallBack.
		if(mKXApp.isConn() == true){
			String useracc = PreVals.getString(NeweActivity.this, "account", "");			
			AjaxParams postParams = new AjaxParams();
			postParams.put("useracc", useracc);
			new CheckFigureConflict(ajaxCallBack,postParams);
		}
	}
	
	/**
	 * Failures are passed to the base class, and nothing else happens.
	 */
	private AjaxCallBack<CheckMesConfilect> ajaxCallBack = new AjaxCallBack<CheckMesConfilect>() {
		  @Override
		  public void onFailure(Throwable t, int errorNo, String strMsg) {
		  	super.onFailure(t, errorNo, strMsg);
		  }
		  @Override
		  public void onSuccess(CheckMesConfilect t) {
		      if(t != null){
		    	  // Status 1 with a device id that differs from this phone's leads to the dialog
		    	  // naming the reported model; a matching id does nothing.
		    	  // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
		    	  if(t.status == 1){
		    		  TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    		  String deviceID = tManager.getDeviceId();
		    		  L.e("手机型号 = "+Build.MODEL+"手机唯一识别码 ="+deviceID);
		    		  if(t.device.equals(deviceID) == false){
		    			  showCoDialog(t.model);
		    		  }
		    	  }
		  		  super.onSuccess(t);
		  		}
			  	}
		};
		
		private void showCoDialog(String device){
			// On confirm, the roster observer, the binding and the receiver listener are released
			// first; then the service logs out and stops, the credentials are cleared and
			// SplashActivity is shown. Unlike the menu logout, roster data and cpass are kept.
			ash_dialog = new AshCustomDialog(NeweActivity.this, R.style.mydialogstyle, "连接中断..", "您的账号已在设备「"+device+"」上登入",false,4,R.layout.util_custom_dialog, new AshCustomDialog.OnSureClickListener(){					
				@Override
				public void OnClickSure(View v,int check_count) {
					switch(v.getId()){
						case R.id.confirm_btn:
							getContentResolver().unregisterContentObserver(mRosterObserver);
							unbindXMPPService(mServiceConnection);
							XXBroadcastReceiver.mListeners.remove(NeweActivity.this);
							NeweService service = getService();
							if (service != null) {
								service.logout();
								service.stopSelf();
							}
							PreVals.setString(NeweActivity.this,"account", "");
							PreVals.setString(NeweActivity.this,"password","");
							startActivity(new Intent(NeweActivity.this, SplashActivity.class));
							finish();
							break;
					}
				}
			});
			ash_dialog.show();
		}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fabbutton:				
				// The main FAB opens or closes the category panel according to catshowing.
				if(catshowing == false){
					ShowTypeView();
				}else{
					HideTypeView();
				}
			break;
			// Third option: closes the panel, then, like the add menu item, opens the picker or
			// certification depending on cpass.
			case R.id.typebtn_layout_3:	
			case R.id.fabtype_3:
				HideTypeView();
				int cpass = PreVals.getInt(this,"cpass", 0);
				if(cpass == 1){
					Intent intent_img = new Intent(this,FindImageActivity.class);
					intent_img.putExtra("NowSelMode", 2);
					startActivity(intent_img);
				}else{
					Intent intent = new Intent(this,CertificationActivity.class);
					startActivity(intent);
				}
			break;
			case R.id.typebtn_layout_1:
			// The first option only closes the panel.
			case R.id.fabtype_1:						
				HideTypeView();
			break;
			case R.id.typebtn_layout_2:
			case R.id.fabtype_2:
				HideTypeView();
				// The second option opens category selection for RESULT_CAT_SEL only when category
				// data exists.
				if(figureFragment.getcatdata() == null){ break; }
				Intent intent = new Intent(this,FigureCatActivity.class);
				intent.putExtra("listobj", figureFragment.getcatdata());
				L.e("选择的大分类"+nowgenus);
				intent.putExtra("nowgenus", nowgenus);
				startActivityForResult(intent, RESULT_CAT_SEL);
				break;
			default:
				// 侧滑菜单项
				if(v == itemProfile){
					newe_pager.setCurrentItem(3);
				}else if(v == itemSettings){
					startActivityForResult(new Intent(this,SettingActivity.class),RESULT_SEL_SETTING);
				}
				break;
		}
		
	}
	
	@Override
	public NeweActivity getNeweActivity() {
		return this;
	}
	
	/**
	 * Deletes chat rows for the bare JID in both the chat_name and the jid column, limited to the
	 * token from getUid; errors are printed and ignored.
	 */
	public void removeChatHistory(String JID){
		try {
			getContentResolver().delete(ChatProvider.CONTENT_URI,"chat_name = ? AND now_token= ?", new String[] {XMPPUtil.parseJidAndServer(JID),getUid()});	
			getContentResolver().delete(ChatProvider.CONTENT_URI,"jid = ? AND now_token= ?", new String[] {XMPPUtil.parseJidAndServer(JID),getUid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void Do_DataTask() {
		// AsyncTask.execute runs doInBackground off the main thread, then onPostExecute back on
		// it.
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// If not connected, log in again (when the service is bound). The task then waits a
			// fixed 2000 ms, and the toast appears whatever the login outcome.
			if(isConnected() == false && mXxService != null){
				String usr = PreVals.getString(NeweActivity.this, "account", "");
				String password = PreVals.getString(NeweActivity.this, "password", "");
				L.e("重新链接OPENFIRE服务器");
				mXxService.Login(usr,password);
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			T.showShort(NeweActivity.this, "刷新成功!");
			super.onPostExecute(result);
		}

	}
	
	/**
	 * True only when a service is bound and reports that it is authenticated.
	 */
	public boolean isConnected() {
		return mXxService != null && mXxService.isAuthenticated();
	}
	
	public String getsearchtxt(){
		return search_txt;
	}
	public void setsearchtxt(String txt){
		 search_txt = txt;
	}
	
	/**
	 * FragmentStatePagerAdapter may call getItem again when a page is rebuilt. Returning the
	 * cached field keeps one instance per page, so the activity's references stay valid.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		private final String[] titles = { "首页", "聊天", "通讯录", "我"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public int getCount() {
			return titles.length;
		}
		@Override
		public Fragment getItem(int position) {
			L.d("进入视图"+position);
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(figureFragment==null){
					figureFragment = new FigureFragment();				
				}
				fragment = figureFragment;				
				break;
			case 1:
				if(chatFragment==null){
					chatFragment = new RecentChatFragment();				
				}
				fragment = chatFragment;
				break;
			case 2:
				if(contactsFragment==null){
					contactsFragment = new RosterFragment();
				}
				fragment = contactsFragment;
				break;
			case 3:
				if(mefileFragment==null){
					mefileFragment = new MeFragment();				
				}
				fragment = mefileFragment;
				break;	
			}
			return fragment;
		}
	}
	public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }

    public interface OnButtonClickedListener {
        public void onclicked(boolean fabButtonVisible);
    }

	@Override
	public void setFigureItem(String id, FigureDataListItem item) {
		// Replaces the cached list item with this id in the figure fragment.
		figureFragment.setfiguresingle(id, item);
	}
}
