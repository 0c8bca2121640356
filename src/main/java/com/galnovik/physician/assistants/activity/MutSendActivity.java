/*
 * Sends one typed message to every friend in the app-wide selection map
 * mKXApp.mMutsendFriendsList, and shows those friends as a strip of avatars. Tapping the strip
 * opens SelectFriendsActivity, and onResume rebuilds the strip from the shared map when this
 * screen returns. The send button goes through sendMessageIfNotNull, then a confirm dialog, then a
 * background thread that sends to each entry. That thread posts RESULT_MUT_END to mainHandler,
 * which re-enables the button. The chat service is bound and unbound as the window gains and loses
 * focus, and mXxService is null until the connection callback fires.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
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
import com.selrelio.ui.view.AshCustomDialog;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.T;
import com.selrelio.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutSendActivity extends BaseActivity implements
		IConnectionStatusCallback {

	/**
	 * RESULT_MUT_END is a Handler message code read by mainHandler, not an activity result code.
	 */
	protected static final int RESULT_MUT_END = 10;
	private static final String COUNT_MEMBERS = "SELECT COUNT() "
			+ "FROM roster inner_query "
			+ "WHERE inner_query.roster_group = main_result.roster_group";

	private static final String COUNT_AVAILABLE_MEMBERS = "SELECT COUNT() "
			+ "FROM roster inner_query "
			+ "WHERE inner_query.roster_group = main_result.roster_group";

	/**
	 * The members column evaluates to "n/n", where n counts the roster rows sharing this row's
	 * roster_group; a group of 3 rows gives "3/3". It resolves only inside a query whose outer
	 * table is aliased main_result.
	 */
	private static final String[] GROUPS_QUERY_COUNTED = {
			"_id",
			"roster_group",
			"(" + COUNT_MEMBERS + ") || '/' " + "|| (" + COUNT_MEMBERS
					+ ") AS members", };

	/**
	 * 向好友发送消息
	 */
	private NeweService mXxService;

	private Button mSendMsgBtn;
	private EditText mChatEditText;

	private Handler mHandler;
	private ContentResolver mContentResolver;

	/**
	 * 群发中所有的好友列表
	 */
	private Map<String, Map<String, String>> mMutsendFriendsList = new HashMap<String, Map<String, String>>();
	/**
	 * 所有的分组列表
	 */
	List<Group> mGroupList;
	
	private LinearLayout mFriendsList;
	
	private TextUtil mTextUtil;

	/**
	 * 群发完成后更新界面
	 */
	private Handler mainHandler;
	public class Group {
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

	/**
	 * getChildrenRosters reads the roster rows of one group, leaving out the row whose jid equals
	 * the saved account. It turns each row into a UserInfoResult appended to
	 * mKXApp.mMyFriendsResults.
	 */
	protected List<RosterAdapter.Roster> getChildrenRosters(String groupname) {
		List<RosterAdapter.Roster> childList = new ArrayList<RosterAdapter.Roster>();
		String selectWhere = "roster_group" + " = ? " + " AND "
				+ "jid" + " != ?";

		Cursor childCursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, selectWhere, new String[] { groupname,
						PreVals.getString(MutSendActivity.this, "account", "") },
				null);
		// On an empty cursor isAfterLast is already true, so the loop body never runs.
		childCursor.moveToFirst();
		while (!childCursor.isAfterLast()) {
			UserInfoResult result = new UserInfoResult();
			result.setUacc(childCursor.getString(childCursor
					.getColumnIndexOrThrow("jid")));
			result.setName(childCursor.getString(childCursor
					.getColumnIndexOrThrow("j_nick")));
			result.setAvatar(childCursor.getString(childCursor
					.getColumnIndexOrThrow("u_icon")));
			result.setName_pinyin(mTextUtil.getStringPinYin(result.getName()));
			// Name_first is the upper-cased first pinyin letter, for example "zhang" gives "Z". It
			// is skipped for empty pinyin, so substring never runs on an empty string.
			if (!TextUtils.isEmpty(result.getName_pinyin())) {
				result.setName_first(result.getName_pinyin().substring(0, 1).toUpperCase());
			}
			mKXApp.mMyFriendsResults.add(result);
			childCursor.moveToNext();
		}
		childCursor.close();
		return childList;
	}

	/**
	 * 发送群发消息
	 */
	private void sendMessageIfNotNull() {
		// Empty text or a not-yet-bound service returns silently, with no toast.
		if (mChatEditText.getText().length() < 1 || mXxService == null) {
			return;
		}
		int mutnum = mMutsendFriendsList.size();

		if (!mXxService.isAuthenticated()) {
			T.showShort(this, "无法群发消息，请检查你的网络，或者稍后再试");
		} else if (mutnum < 1) {
			T.showShort(this, "没有选择群发的对象！");
		} else {
				// The text is captured here because the confirm handler clears the edit box before
				// the thread starts.
				final String send_msg = mChatEditText.getText().toString();
				AshCustomDialog dialog = new AshCustomDialog(this,
						R.style.mydialogstyle, "群发确认", "本次群发给 "
								+ mutnum
								+ " 位好友，确定要发送消息吗？",
								false, 1,
						R.layout.util_custom_dialog,
						new AshCustomDialog.OnSureClickListener() {
							@Override
							public void OnClickSure(View view, int check_count) {
								switch (view.getId()) {
								case R.id.confirm_btn:
									mChatEditText.setText("");
									// Stays disabled until the send thread posts RESULT_MUT_END to
									// mainHandler, which re-enables it.
									mSendMsgBtn.setEnabled(false);
									
									new Thread(){
										public void run() {
											// The thread walks the shared map off the main thread,
											// sending once per entry to the value's "uid".
											for (Map.Entry<String, Map<String,String>> entry : mMutsendFriendsList.entrySet()) {
												L.i("UID = " + entry.getValue().get("uid"));
												mXxService.sendMessage(0, entry.getValue().get("uid"), send_msg, "none", "");
											}
											// This posts RESULT_MUT_END only after the loop ends;
											// mainHandler does not read arg1.
											Message msg = new Message();
											msg.what = RESULT_MUT_END;
											msg.arg1 = 1;
											mainHandler.sendMessage(msg);
										};
									}.start();
									break;
								case R.id.cancel_btn:
									T.showShort(MutSendActivity.this, "取消了群发");
									break;
								}
							}
						});
				dialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_post);
		mTextUtil = new TextUtil();
		// The field now refers to the app-level map itself, so entries changed there are seen
		// here. onResume reassigns it in case the app object holds a new map.
		mMutsendFriendsList = mKXApp.mMutsendFriendsList;
		setTitle(getString(R.string.plus_mut_chat));
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		mFriendsList = (LinearLayout) findViewById(R.id.selectfriends_list);
		mFriendsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent friends = new Intent(MutSendActivity.this,
						SelectFriendsActivity.class);
				friends.putExtra("Sel_Group", "none");
				// The strip is rebuilt in onResume when this activity comes back to the front.
				startActivityForResult(friends, 6);
			}
		});
		// mainHandler is created on the main thread, so handleMessage runs there and may touch
		// mSendMsgBtn, which the send thread could not safely do.
		mainHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESULT_MUT_END:
					T.showShort(MutSendActivity.this, "消息已经群发完毕");
					mSendMsgBtn.setEnabled(true);
					break;

				default:
					break;
				}
			}
		};
		mSendMsgBtn = (Button) findViewById(R.id.send);
		mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMessageIfNotNull();
			}
		});
		mChatEditText = (EditText) findViewById(R.id.input);
		initFriendsList();
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// On connect this registers the activity as status callback, and logs in with the
			// saved account and password when the service is not yet authenticated.
			mXxService = ((NeweService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(MutSendActivity.this);
			if (!mXxService.isAuthenticated()) {
				String usr = PreVals.getString(MutSendActivity.this, "account", "");
				String password = PreVals.getString(MutSendActivity.this, "password", "");
				mXxService.Login(usr, password);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This callback comes only when the service connection is lost, not on an
			// unbindService call, so after a normal unbind mXxService keeps its last value.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when nothing is bound; the catch lets
		// repeated focus losses pass quietly.
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			L.e("Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, NeweService.class);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Binding follows window focus, so one visit can bind and unbind several times, for
		// example when a dialog takes focus.
		if (hasFocus) {
			bindXMPPService();
		} else {
			unbindXMPPService();
		}
	}

	/**
	 * 初始化好友列表
	 */
	private void initFriendsList(){
		// Clearing first keeps repeated calls from onCreate and onResume from stacking duplicate
		// avatars.
		mFriendsList.removeAllViews();
		for (Map.Entry<String, Map<String, String>> entry : mMutsendFriendsList.entrySet()) {
			ImageView imageView = getImageView();
			AshImgLoader loader = new AshImgLoader(this);
			loader.loadBitmapByPath(2,
					entry.getValue().get("avatar"), imageView, null);
			mFriendsList.addView(imageView);
			mFriendsList.invalidate();
		}
		// The trailing add-more icon has no listener of its own; ImageViews are not clickable by
		// default, so taps on it reach the layout's listener.
		ImageView imageView = getImageView();
		imageView.setImageBitmap(BitmapFactory
				.decodeResource(getResources(),
						R.drawable.ash_add_more));
		mFriendsList.addView(imageView);
		mFriendsList.invalidate();
	}
	
	private ImageView getImageView(){
		ImageView imageView = new ImageView(this);
		// 35dp is converted to pixels for a square cell; at density 2.0 that gives 70 by 70
		// pixels.
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
						.getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, width);
		imageView.setLayoutParams(params);
		// Padding is in raw pixels, so it does not scale with density.
		imageView.setPadding(4, 4, 4, 4);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	protected void onResume() {
		super.onResume();
		L.d("更新头像列表");
		mMutsendFriendsList = mKXApp.mMutsendFriendsList;
		initFriendsList();
	};

	/**
	 * GroupAdapter shows group names from mGroupList, which must be set before the adapter is
	 * attached. A row tap opens SelectFriendsActivity with that group name as "Sel_Group" and
	 * request code 6.
	 */
	class GroupAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				View v = getLayoutInflater().inflate(
						R.layout.activity_address_item, null);
				convertView = v;
				convertView.setTag(v);
			}
			View v = (View) convertView.getTag();
			TextView city_name = (TextView) v
					.findViewById(R.id.item_address_city);
			RelativeLayout surebtn = (RelativeLayout) v
					.findViewById(R.id.address_layout);
			city_name.setText(mGroupList.get(position).getGroupName());
			// The listener is set again on every bind, so a recycled row always opens the group at
			// its current position.
			surebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mut = new Intent(MutSendActivity.this,
							SelectFriendsActivity.class);
					mut.putExtra("Sel_Group", mGroupList.get(position).getGroupName());
					startActivityForResult(mut,6);
				}
			});
			return convertView;
		}
	}
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returning false even after the home case has already called finish.
		return false;
	}
}
