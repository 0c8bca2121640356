/*
 * Shows users found in one of three ways chosen by the nowmode extra: an XMPP user search for the
 * typed text (1), a server match of the device's contact phone numbers (2), or roster rows whose
 * subscribe column is 2 (3). Every mode fills mFriendInfoResults, which the adapter displays, tags
 * each user with subscribe and subapply values, and skips the logged-in account. Mode 2 runs off
 * the main thread in pages of defnum contacts, each posted to the server, and the reply callback
 * starts the next page until a contact page comes back empty. Modes 1 and 3 start from reQuery
 * once the bound XMPP service is authenticated. Later connects and roster changes run reQuery
 * again.
 */
package com.selrelio.figure.contacts;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigureContactsItems;
import com.galnovik.allnetrequst.GetFigureContactsRequest;
import com.galnovik.base.LoadingListener;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXBroadcastReceiver;
import com.galnovik.physician.assistants.activity.BaseServiceActivity;
import com.galnovik.physician.assistants.activity.LoginActivity;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendsResultActivity extends BaseServiceActivity implements IConnectionStatusCallback,LoadingListener, XXBroadcastReceiver.EventHandler{
	/**
	 * Column positions in selectCol, read by number in RequestContactData; COL_PHONE_NUMBER
	 * instead indexes selPhoneCols, whose first column is NUMBER.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_HAS_PHONE = 1;
	public static final int COL_ID = 2;
	public static final int COL_PHONE_NUMBER = 0;
	/**
	 * Sent from the worker thread to mHandler when a contact page comes back null or empty, which
	 * ends the page chain.
	 */
	private static final int Search_End = 11;
	private FriendsResultAdapter FigureComadapter;
	private ListView find_result_list;
	private LinearLayout f_nodata;
	private String nowuseracc;
	/**
	 * Backing list of FigureComadapter, so every change is followed by notifyDataSetChanged; modes
	 * 1 and 3 clear it before refilling, while mode 2 appends across pages.
	 */
	public List<UserInfoResult> mFriendInfoResults = new ArrayList<UserInfoResult>();
	//保存通过xmpp搜索到的联系人
	private List<ContentValues> mFriendSearch = new ArrayList<ContentValues>();
	//注册内容变化
	private ContentObserver mRosterObserver = new RosterObserver();
	//搜索内容
	private String nowsearch = "";
	/**
	 * Main-thread handler used to show the offline toast from the worker thread and to deliver
	 * RosterObserver callbacks.
	 */
	private Handler mainHandler = new Handler();
	//设定批量上传的联系人数目，默认为100
	private int defnum = 100;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Search_End:
				hideRefreshAnimation();
				break;
			}
		}
	};
	private String nowtitle = "";
	String[] selectCol = { 
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER,
			ContactsContract.Contacts._ID };
	String[] selPhoneCols = { 
			ContactsContract.CommonDataKinds.Phone.NUMBER, 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Phone.TYPE };
	/**
	 * Offset of the next contact page. It grows by defnum only after a page is sent, so a page
	 * held back by stopsearch is read again from the same offset.
	 */
	public int nowphonehandle = 0;
	/**
	 * Checked only at the start of each batch. A request already sent still completes and may
	 * start the next batch; a batch held back by it sets searchheld, and onResume sends it.
	 */
	public boolean stopsearch = false;
	private boolean searchheld = false;
	private int nowmode = 0;
	public ServiceConnection mServiceConnection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendsfindresult);
		//nowmode=1,以姓名（user）为搜索，服务器端数据查询
		//nowmode=2,以通讯录为查询，提交电话号码到服务器匹配
		//nowmode=3,查询申请好友的用户列表
		nowtitle = getStringByKey("nowtitle");
		nowmode = getIntByKey("nowmode");
		nowsearch = getStringByKey("search_user");
		setTitle(getString(R.string.search_find_result));
		//初始化刷新标题栏
		setActionBarLayout(R.layout.ash_actionbar_loading);
		//显示“正在为您匹配通讯录好友”
		showRefreshAnimation();
		// Cleared before any page starts, so the first RequestContactData call is not held back.
		stopsearch = false;
		//搜索成功列表
		find_result_list = (ListView) findViewById(R.id.friendsfindsearch_display);
		//搜索不成功界面
		f_nodata = (LinearLayout) findViewById(R.id.friendsfindsearch_nodata);
		//适配器
		FigureComadapter = new FriendsResultAdapter(this, mFriendInfoResults);
		find_result_list.setAdapter(FigureComadapter);
		//绑定XMPP服务，未登录则登录，否则刷新好友状态
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mXxService = ((NeweService.XXBinder) service).getService();
				mXxService.registerConnectionStatusCallback(FriendsResultActivity.this);
				nowuseracc = PreVals.getString(FriendsResultActivity.this, "account", "");
				// If not yet authenticated, the list is filled later, when connectionStatusChanged
				// reports CONNECTED and calls reQuery; if already authenticated, reQuery runs now.
				if (!mXxService.isAuthenticated()) {
					String usr = nowuseracc;
					String password = PreVals.getString(FriendsResultActivity.this, "password", "");
					L.d("开始登陆链接"+nowuseracc);
					mXxService.Login(usr, password);
				} else {
					reQuery();
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				L.e("XMPP断开连接");
				mXxService.unRegisterConnectionStatusCallback();
				mXxService = null;
			}
		};
		bindXMPPService(FriendsResultActivity.this, mServiceConnection);
		// Mode 2 starts its contact pages on a worker thread right after binding; reQuery adds
		// nothing for this mode while the list is empty.
		if (nowmode == 2) {
			L.e("搜索通讯录好友");
			Thread thread = new Thread() {
				@Override
				public void run() {
					RequestContactData();
				}
			};
			thread.start();
		}

	}

	/**
	 * For users already listed, refreshes subscribe and subapply from index 0 and 1 of
	 * getRosterSubAll. With an empty list it runs the mode's search instead, which for mode 2
	 * posts nothing.
	 */
	public void reQuery() {
		int nownum = mFriendInfoResults.size();
		if (nownum > 0) {
			for (int i = 0; i < nownum; i++) {
				UserInfoResult nowuser = mFriendInfoResults.get(i);
				String nowAcc = mFriendInfoResults.get(i).getUacc();
				// 双向添加状态查询
				int[] nowsub = getRosterSubAll(XMPPUtil.parseJidAndServer(nowAcc));
				nowuser.setSubscribe(nowsub[0]);
				nowuser.setSubapply(nowsub[1]);
				mFriendInfoResults.set(i, nowuser);
			}
			FigureComadapter.notifyDataSetChanged();
		} else {
			reSearchUsers();
		}
		hideAshDialog();
	}

	/**
	 * Mode 1 searches the XMPP service for nowsearch after 500 ms on mHandler; mode 3 reads the
	 * roster provider with no delay; any other mode posts nothing.
	 */
	public void reSearchUsers() {
		if (nowmode == 1) {
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					L.e("搜索好友");
					mFriendSearch = mXxService.searchUsers(nowsearch,true,true);
					// A null result leaves the list, empty view and animation unchanged.
					if (mFriendSearch != null) {
						mFriendInfoResults.clear();
						if (mFriendSearch.size() >= 1) {
							L.e("找到联系人"+mFriendSearch.size());
							for (int i = 0; i < mFriendSearch.size(); i++) {
								UserInfoResult nowuser = new UserInfoResult();
								nowuser.setName(mFriendSearch.get(i).getAsString("Name"));
								nowuser.setUacc(mFriendSearch.get(i).getAsString("Username"));
								nowuser.setEmail(mFriendSearch.get(i).getAsString("Email"));
								nowuser.setAvatar(mFriendSearch.get(i).getAsString("Avatar"));
								nowuser.setuserHome(mFriendSearch.get(i).getAsString("HOME"));
								//双向添加状态查询
								int[] nowsub = getRosterSubAll(XMPPUtil.parseJidAndServer(mFriendSearch.get(i).getAsString("Username")));
								nowuser.setSubscribe(nowsub[0]);
								nowuser.setSubapply(nowsub[1]);
								// Skips the entry whose Username, after splitJidAndServer, equals the
								// logged-in account.
								if (!nowuseracc.equals(XMPPUtil.splitJidAndServer(mFriendSearch.get(i).getAsString("Username"))))
									mFriendInfoResults.add(nowuser);
							}
							FigureComadapter.notifyDataSetChanged();
						} else {
							showCustomToast("未查找到联系人");
							find_result_list.setEmptyView(f_nodata);
						}
						hideRefreshAnimation();
						hideAshDialog();
					}
				}
			}, 500);
			
		}
		if (nowmode == 3) {
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					L.e("查询申请好友的用户列表");
					// These rows take subscribe and subapply straight from the roster columns
					// rather than from getRosterSubAll.
					Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, PreConf.ROSTER_QUERY,
							"subscribe = 2", null, null);
					mFriendInfoResults.clear();
					hideRefreshAnimation();
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							UserInfoResult nowuser = new UserInfoResult();
							 nowuser.setSubscribe(cursor.getInt(cursor.getColumnIndexOrThrow("subscribe")));
							 nowuser.setSubapply(cursor.getInt(cursor.getColumnIndexOrThrow("subapply")));
							 nowuser.setUacc(cursor.getString(cursor.getColumnIndexOrThrow("jid")));
							 nowuser.setName(cursor.getString(cursor.getColumnIndexOrThrow("j_nick")));
							 nowuser.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("u_icon")));
							 nowuser.setuserHome(cursor.getString(cursor.getColumnIndexOrThrow("home")));
							// Same self-exclusion as mode 1, comparing against the row's jid.
							if (!nowuseracc.equals(XMPPUtil.splitJidAndServer(cursor.getString(cursor.getColumnIndexOrThrow("jid")))))
								mFriendInfoResults.add(nowuser);
							cursor.moveToNext();
						}
						FigureComadapter.notifyDataSetChanged();
					} else {
						showCustomToast("未查找到联系人");
						find_result_list.setEmptyView(f_nodata);
					}
					cursor.close();
					hideAshDialog();
				}
			},0);
		}
	}

	/**
	 * Binding also follows window focus, so anything that takes focus, such as a dialog, unbinds
	 * the service while the activity stays resumed; onResume and onPause bind and unbind as well.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			bindXMPPService(FriendsResultActivity.this, mServiceConnection);
		} else {
			unbindXMPPService(mServiceConnection);
		}
	}

	/**
	 * Reads one page of defnum contacts, posts all of their numbers in one request and returns;
	 * ajaxCallBack then starts the next page on a new thread, so each reply triggers the following
	 * page.
	 */
	private void RequestContactData() {
		// When offline, the chain ends here and this method does not retry.
		if (!mKXApp.isConn()) {
			// 工作线程不能弹Toast，交给主线程，并停止刷新动画
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showCustomToast("网络异常，请稍后再试");
					hideRefreshAnimation();
				}
			});
			return;
		}
		int numcount = 0;
		AjaxParams postParams = new AjaxParams();
		// Only contacts with a non-empty display name and a phone number are read. LIMIT rides on
		// the sort order, so with defnum 100 the third page reads LIMIT 200,100.
		String select = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
				+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
				+ ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, selectCol, select,
				null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC LIMIT "+nowphonehandle+","+defnum);
		if (!stopsearch) {
			if (cursor == null) {
				Message msg = new Message();
				msg.what = Search_End;
				mHandler.sendMessage(msg);
			} else {
				// An empty page means every contact has been read, and Search_End stops the
				// animation on the main thread.
				if (cursor.getCount() == 0) {
					Message msg = new Message();
					msg.what = Search_End;
					mHandler.sendMessage(msg);
				} else {

					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						if (cursor.getInt(COL_HAS_PHONE) > 0) {
							// 获取该联系人电话
							Cursor phoneCursor = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, selPhoneCols,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
									null, null);
							if (phoneCursor.moveToFirst()) {
								do {
									String phoneNumber = phoneCursor.getString(COL_PHONE_NUMBER);
									// numcount counts phone numbers, not contacts, and restarts at
									// zero each page: a contact with two numbers yields phone_no_1
									// and phone_no_2.
									numcount++;
									postParams.put("phone_no_" + numcount, "" + phoneNumber);
								} while (phoneCursor.moveToNext());
							}
							phoneCursor.close();
						}
						cursor.moveToNext();
					}
					cursor.close();
					// Advanced only once the page has been fully read, for example from 0 to 100
					// after the first page.
					nowphonehandle += defnum;
					L.e("提交的电话号码数" + numcount);
					// Tells the server how many phone_no_ keys were sent; it is 0 when no phone
					// rows were found.
					postParams.put("numcount", "" + numcount);
					new GetFigureContactsRequest(ajaxCallBack, postParams);
				}
			}
		} else {
			searchheld = true;
		}
	}

	/**
	 * Handles each page reply. A failure, a null body or null data stops the animation and shows
	 * the empty view, which ends the chain. Status 1 with rows appends them and requests the next
	 * page. Status 1 with an empty list only stops the animation. Any other status moves on to the
	 * next page.
	 */
	private AjaxCallBack<GetFigureContactsItems> ajaxCallBack = new AjaxCallBack<GetFigureContactsItems>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			showCustomToast("服务器异常 " + strMsg);
			find_result_list.setEmptyView(f_nodata);
			hideRefreshAnimation();
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(GetFigureContactsItems t) {
			if (t == null) {
				showCustomToast("服务器异常，数据错误。");
				find_result_list.setEmptyView(f_nodata);
				hideRefreshAnimation();
			} else {
				if (t.status == 1) {
					L.e("查找到好友");
					List<FigureAccountItem> redata = t.data;
					if (redata != null) {
						// A status-1 reply with an empty list ends the chain and stops the
						// animation without showing the empty view.
						if (redata.size() > 0) {
							for (int i = 0; i < redata.size(); i++) {
								UserInfoResult nowuser = new UserInfoResult();
								nowuser.setName(redata.get(i).contact_nick);
								nowuser.setUacc(redata.get(i).contact_acc);
								nowuser.setAvatar(redata.get(i).contact_avatar);
								nowuser.setuserHome(redata.get(i).contact_home);
								// 双向添加状态查询
								int[] nowsub = getRosterSubAll(XMPPUtil.parseJidAndServer(redata.get(i).contact_acc));
								nowuser.setSubscribe(nowsub[0]);
								nowuser.setSubapply(nowsub[1]);
								// Appended without clearing, so results from earlier pages stay;
								// the logged-in account is skipped as in mode 1.
								if (!nowuseracc.equals(XMPPUtil.splitJidAndServer(redata.get(i).contact_acc)))
									mFriendInfoResults.add(nowuser);
							}
							FigureComadapter.notifyDataSetChanged();
							// 启动新线程提交下一批电话号码
							Thread thread = new Thread() {
								@Override
								public void run() {
									RequestContactData();
								}
							};
							thread.start();
						} else {
							hideRefreshAnimation();
						}
					} else {
						showCustomToast("未查找到合适的好友。");
						find_result_list.setEmptyView(f_nodata);
						hideRefreshAnimation();
					}
				} else {
					// 启动新线程提交下一批电话号码
					Thread thread = new Thread() {
						@Override
						public void run() {
							RequestContactData();
						}
					};
					thread.start();
					// A status other than 1 is only logged, and the next page has already been
					// started, so one such reply does not end the search.
					L.d("" + t.info);
				}
				super.onSuccess(t);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before a held page is restarted, so the new thread's stopsearch check passes.
		stopsearch = false;
		if (searchheld) {
			searchheld = false;
			new Thread() {
				@Override
				public void run() {
					RequestContactData();
				}
			}.start();
		}
		L.d("NEWE主线程回复");
		bindXMPPService(FriendsResultActivity.this, mServiceConnection);
		// The listener and roster observer registered here are removed in onPause, so roster
		// changes call reQuery only while the activity is resumed.
		XXBroadcastReceiver.mListeners.add(this);
		mContentResolver.registerContentObserver(RosterProvider.CONTENT_URI, true, mRosterObserver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopsearch = true;
		unbindXMPPService(mServiceConnection);
		XXBroadcastReceiver.mListeners.remove(this);
		mContentResolver.unregisterContentObserver(mRosterObserver);
		L.d("线程挂起");
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// CONNECTED calls reQuery, which fills the list for modes 1 and 3 on first connect and
		// refreshes states afterwards; CONNECTING restarts the animation.
		switch (connectedState) {
		case NeweService.DISCONNECTED:
			L.d("连接断开");
			break;
		case NeweService.CONNECTED:
			reQuery();
			break;
		case NeweService.CONNECTING:
			showRefreshAnimation();
			break;
		}
	}

	/**
	 * Built on mainHandler, so onChange runs on the main thread and then waits 500 ms before
	 * calling reQuery.
	 */
	private class RosterObserver extends ContentObserver {

		public RosterObserver() {
			super(mainHandler);
		}

		public void onChange(boolean selfChange) {
			// 实现数据刷新
			if (FigureComadapter != null) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						L.e("联系人更新FriendsResultActivity");
						reQuery();
					}

				}, 500);
			}

		}
	}

	@Override
	public void OnRetryClick() {
		
	}

	@Override
	public void onNetChange() {
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Home finishes the activity and returns false; other items fall through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = false;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	private TextView custom_left_btn;
	ImageView refresh_icon;
	/** 显示刷新图标动画 */
	private void showRefreshAnimation() {
		hideRefreshAnimation();
		L.i(LoginActivity.class, "刷新动画");
		custom_left_btn.setText("正在为您匹配通讯录好友，请稍候。");
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		refresh_icon.startAnimation(animation);
		refresh_icon.setVisibility(View.VISIBLE);
	}

	/** 隐藏刷新图标动画 */
	private void hideRefreshAnimation() {
		// refresh_icon is null when setActionBarLayout found no action bar, and in that case this
		// method does nothing.
		if (refresh_icon != null) {
			custom_left_btn.setText(nowtitle);
			refresh_icon.clearAnimation();
			refresh_icon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only this method assigns refresh_icon and custom_left_btn, so onCreate calls it before
	 * showRefreshAnimation; with no action bar both stay null. Tapping the title finishes the
	 * activity.
	 */
	public void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(layoutId, null);
			refresh_icon = (ImageView) v.findViewById(R.id.image_refresh);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh);
			animation.setRepeatMode(Animation.RESTART);
			animation.setRepeatCount(Animation.INFINITE);
			refresh_icon.startAnimation(animation);

			custom_left_btn = (TextView) v.findViewById(R.id.custom_left_btn);
			custom_left_btn.setText(nowtitle);
			custom_left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
	}
}
