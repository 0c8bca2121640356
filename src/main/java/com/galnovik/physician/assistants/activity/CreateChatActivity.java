/*
 * Lets the user pick friends and name a group chat, then creates the room through the bound
 * NeweService and opens ChatActivity on it. The selected friends live in the application-wide map
 * mKXApp.mMutChatFriendsList. onCreate resets that map, and onResume re-reads it after the friend
 * picker returns so the avatar strip can be redrawn. The service is bound while the window has
 * focus and unbound when focus is lost, so mXxService may be null at any moment. Pressing send
 * runs createRoom on a worker thread and posts the outcome to mainHandler; on success that handler
 * starts ChatActivity in group mode and finishes this screen.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.adapter.RosterAdapter;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateChatActivity extends BaseActivity implements  IConnectionStatusCallback  {
	
	/**
	 * List adapter with one row per Group in mGroupList. Tapping a row opens SelectFriendsActivity
	 * for that group's name, using request code 6.
	 */
	class GroupAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// The inflated row is stored as its own tag, so a recycled convertView hands back the
			// same view. The click listener is set again on every call because a reused row can be
			// bound to a different position.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.activity_address_item, null);
				convertView = view;
				convertView.setTag(view);
			} else {
				view = (View) convertView.getTag();
			}
			TextView text = (TextView) view.findViewById(R.id.item_address_city);
			RelativeLayout surebtn = (RelativeLayout) view.findViewById(R.id.address_layout);
			text.setText(mGroupList.get(position).getGroupName());
			surebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CreateChatActivity.this,SelectFriendsActivity.class);
					intent.putExtra("Sel_Group", mGroupList.get(position).getGroupName());
					startActivityForResult(intent,6);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Selected friends keyed by string. Each value map is read for "uid", the invitee ID passed to
	 * createRoom, and for "avatar", the image path shown in the strip. After onCreate this is the
	 * same object as mKXApp.mMutChatFriendsList.
	 */
	private Map<String, Map<String, String>> mChatFriendsList = new HashMap<String, Map<String, String>>();
	List<Group>  mGroupList;
	private EditText mChatEditText;
	private ContentResolver mContentResolver;
	private TextUtil mTextUtil;	//封装的汉字转化首写字母类
	private NeweService mXxService;	//获得的服务
	private Handler mainHandler;	//更新主线程
	/**
	 * Goes in msg.what from the worker thread to mainHandler, which only acts on this value.
	 */
	protected static final int RESULT_CREATE_END = 55;	//准备接收返回的消息，用来跳转到对话页面
	/**
	 * Set on the worker thread before the message is sent, then read in handleMessage to build the
	 * room URI and the username extra.
	 */
	private String chat_name;	//最终输入多人聊天室的名称

	@SuppressLint("DefaultLocale")
	protected List<RosterAdapter.Roster> getChildrenRosters(String groupname) {
		List<RosterAdapter.Roster> childList = new ArrayList<RosterAdapter.Roster>();
		String selectWhere = "roster_group = ?  AND jid != ?";

		Cursor childCursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, selectWhere, new String[] { groupname,PreVals.getString(this, "account","")}, null);
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and only close follows.
		childCursor.moveToFirst();

		while (!childCursor.isAfterLast()) {
			UserInfoResult result = new UserInfoResult();
			result.setUacc(childCursor.getString(childCursor.getColumnIndexOrThrow("jid")));
			result.setName(childCursor.getString(childCursor.getColumnIndexOrThrow("j_nick")));
			result.setAvatar(childCursor.getString(childCursor.getColumnIndexOrThrow("u_icon")));
			result.setName_pinyin(mTextUtil.getStringPinYin(result.getName()));	//获取用户名的拼音
			if(!TextUtils.isEmpty(result.getName_pinyin())){
				result.setName_first(result.getName_pinyin().substring(0, 1).toUpperCase());
			}
			mKXApp.mMyFriendsResults.add(result);
			childCursor.moveToNext();
		}
		childCursor.close();
		return childList;
	}
	
	/**
	 * 根据前面选择好的人员，生成多人聊天
	 */
	private void createMutChat(){
		// Nothing happens, not even a toast, when the title is empty or the service is not yet
		// bound.
		if (mChatEditText.getText().length() >= 1 && mXxService != null) {
			int mutnum = mChatFriendsList.size();
			// A connection that is not authenticated, or an empty selection, is turned away with a
			// toast before any thread starts.
			if(!mXxService.isAuthenticated()){
				showCustomToast("\u65e0\u6cd5\u521b\u5efa\u591a\u4eba\u804a\u5929\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\uff0c\u6216\u8005\u7a0d\u540e\u518d\u8bd5");
			// 生成多人聊天，需要：房间名称，邀请的好友，自己的JID
			}else if(mutnum < 1){
				showCustomToast("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u4ee5\u4e0a\u7684\u597d\u53cb\u52a0\u5165\u591a\u4eba\u804a\u5929\uff01");
			}else{
				showAshDialog("\u521b\u5efa\u7fa4\u804a\u4e2d..\u8bf7\u7a0d\u5019...");
				// createRoom runs off the main thread. The handler message carries the outcome
				// back to the UI thread, where the progress dialog is hidden.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String account = PreVals.getString(CreateChatActivity.this, "account","");
						chat_name = mChatEditText.getText().toString();
						List<String> invuser = new ArrayList<String>();
						for (Map.Entry<String, Map<String, String>> entry : mChatFriendsList.entrySet() ) {
							String invuserid = entry.getValue().get("uid");
							L.e("\u9080\u8bf7\u7684\u597d\u53cbJID="+ invuserid);
							invuser.add(invuserid);
						}
						Message msg = new Message();
						msg.what = RESULT_CREATE_END;
						// arg1 1 (room created) sends the handler down its success branch, 0 to the
						// failure toast.
						msg.arg1 = mXxService.createRoom(account, chat_name, invuser) != null ? 1 : 0;
						mainHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_create);
		// 拿到转汉字拼音类
		mTextUtil = new TextUtil();
		// A new map on each creation, so selections from an earlier visit to this screen are
		// dropped.
		mKXApp.mMutChatFriendsList = new HashMap<String, Map<String, String>>();
		mChatFriendsList = mKXApp.mMutChatFriendsList;
		setTitle("\u53d1\u8d77\u7fa4\u804a");
		// A Handler made without a looper binds to the thread running onCreate, the main thread,
		// so handleMessage may touch views and start activities.
		mainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESULT_CREATE_END:
					if(msg.arg1 == 1){
						hideAshDialog();
						// 跳转到过去
						Uri userNameUri = Uri.parse(chat_name + "@conference.chat.example");
						L.e("\u8df3\u8f6c\u5230\u591a\u4eba\u804a\u5929\u5ba4" + chat_name + "   URI = "+userNameUri);
						Intent toMutIntent = new Intent(CreateChatActivity.this, ChatActivity.class);
						toMutIntent.setData(userNameUri);
						toMutIntent.putExtra("chatmode", 1);
						toMutIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, chat_name);
						startActivity(toMutIntent);
						// Finishing here means pressing back in the chat skips the creation form.
						CreateChatActivity.this.finish();
					}else{
						// On failure the dialog closes but the title and selection stay, so the
						// user can edit the name and send again.
						hideAshDialog();
						showCustomToast("\u521b\u5efa\u7fa4\u804a\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540d\u79f0\u3002");
					}
					break;
				default:
					break;
				}
			}
		};

		
		//设置ActionBar的返回按钮
		ActionBar bar = getActionBar();
		// The up arrow is handled as android.R.id.home in onOptionsItemSelected, which finishes
		// the screen.
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		
		// The avatar strip opens friend selection with group "none" in group-chat mode (Sel_Mode 0).
		// The result comes back with request code 6.
		mFriendsList = (LinearLayout)this.findViewById(R.id.selectfriends_list);
		mFriendsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateChatActivity.this,SelectFriendsActivity.class);
				intent.putExtra("Sel_Group", "none");
				intent.putExtra("Sel_Mode", 0);
				startActivityForResult(intent,6);
			}
		});
		
		mSendMsgBtn = (Button) this.findViewById(R.id.send);
		mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createMutChat();
			}
		});
		// Read when send is tapped; createMutChat requires at least one character.
		mChatEditText = (EditText)findViewById(R.id.editText1);	//获取群聊的标题

		//已经有的好友列表
		initFriendsList();
	}

	private LinearLayout mFriendsList;
	private Button mSendMsgBtn;
	/**
	 * Holder for a group name and a members string; the adapter only reads the name.
	 */
	public class Group{
		
		private String groupName;
		private String members;

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getMembers() {
			return members;
		}

		public void setMembers(String members) {
			this.members = members;
		}

		
		
	}
	
	/** Callbacks for service binding, passed to bindService() */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casts the binder to NeweService.XXBinder and registers this activity for connection
			// status callbacks. If the service is not authenticated yet, it logs in with the
			// account and password saved in PreVals.
			mXxService = ((NeweService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(CreateChatActivity.this);
			if (!mXxService.isAuthenticated()) {
				String usr = PreVals.getString(CreateChatActivity.this, "account","");
				String password = PreVals.getString(CreateChatActivity.this, "password","");
				mXxService.Login(usr, password);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes createMutChat's null check block sends until the
			// service connects again.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	/**
	 * 断开XMPP服务
	 */
	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound, for
			// example on a focus loss before any focus gain. The exception is logged and ignored.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			L.e("Service wasn't bound!");
		}
	}

	/**
	 * 绑定XMPP服务
	 */
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, NeweService.class);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Gaining focus binds, and BIND_AUTO_CREATE starts the service if needed; losing focus
		// unbinds. The connection is therefore dropped while a dialog or another activity covers
		// this one.
		if (hasFocus) {
			bindXMPPService();
		} else {
			unbindXMPPService();
		}

	}

	/**
	 * 初始化已经选择的好友列表,显示在最前面的位置上
	 */
	private void initFriendsList() {
		// Rebuilds the strip from scratch: one avatar per selected friend, then the add icon last.
		// With no selection only the add icon shows. A click anywhere on the strip opens the
		// picker through the listener set in onCreate.
		mFriendsList.removeAllViews();	//移除所有的view对象视图
		for (Map.Entry<String, Map<String, String>> entry : mChatFriendsList.entrySet() ) {
			ImageView imageView = getImageView();
			new AshImgLoader(this).loadBitmapByPath(2,entry.getValue().get("avatar"), imageView, null);	//获取对应的头像
			mFriendsList.addView(imageView);
			mFriendsList.invalidate();
		}
		//最后加上一张“+”去加群聊
		ImageView imageView = getImageView();
		imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ash_add_more));
		mFriendsList.addView(imageView);
		mFriendsList.invalidate();
	}


	private ImageView getImageView() {
		ImageView imageView = new ImageView(this);
		// 35 dp converted to pixels for the screen density; at density 2.0 that is 70 px square.
		// The padding of 4 is in raw pixels.
		int widthAndHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthAndHeight,	widthAndHeight);
		imageView.setLayoutParams(params);
		imageView.setPadding(4, 4, 4, 4);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d("\u66f4\u65b0\u5934\u50cf\u5217\u8868");
		// The picker (Sel_Mode 0) hands its selection over by replacing mMutChatFriendsList.
		mChatFriendsList = mKXApp.mMutChatFriendsList;
		// Runs on every resume, including the return from the picker, so the strip always matches
		// the current map.
		initFriendsList();
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		// Returns false even after handling home; finish has already been called by then.
		return false;
	}

	/**
	 * Connection status changes are ignored here; only isAuthenticated is checked, at bind time
	 * and at send time.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
	}
}
