/*
 * Shows one conversation, either one-to-one or a group room (intent extra "chatmode" 1), and sends
 * text, large emoji, files, photos, screenshots and voice clips through the bound NeweService.
 * onCreate reads the chat JID from the intent data, builds the views and binds the service.
 * mServiceConnection then logs in, or joins the group room, and connectionStatusChanged joins it
 * again after each reconnect. The message list is filled by an asynchronous ChatProvider query
 * that content observers rerun whenever chat or roster rows change. Voice recording is driven by
 * the static RECODE_STATE machine, a timer thread and a UI-thread Handler.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.adapter.ChatAdapter;
import com.galnovik.physician.assistants.adapter.ParticipantStatus;
import com.galnovik.physician.assistants.adapter.UStatusListener;
import com.galnovik.physician.assistants.chatmenu.MenuAdapter;
import com.galnovik.physician.assistants.chatmenu.MenuInfo;
import com.galnovik.physician.assistants.chatmenu.MenuUtils;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.selrelio.imagefactory.ImageFilterActivity;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.ui.xlistview.MsgListView;
import com.selrelio.util.FileUtils;
import com.selrelio.util.L;
import com.selrelio.util.MyRecorder;
import com.selrelio.util.PhotoUtil;
import com.selrelio.util.ScreenShot;
import com.selrelio.util.T;
import com.selrelio.util.XMPPUtil;
import com.zhy.imageloader.FindImageActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatActivity extends SwipeBackActivity implements
		View.OnTouchListener, View.OnClickListener, MsgListView.IXListViewListener,
		IConnectionStatusCallback {

	// ====== 图片相关------========
	private static final String[] STATUS_QUERY = new String[] { "u_icon",
             "j_nick", "subscribe", "status_mode",
    		 "status_message"};
	// 请求相册
		
	private final static int RESULT_CUT_PHOTO = 70;
	private final static int RESULT_SEL_SIGN_CACT = 15;
	private final static int RESULT_LOAD_IMAGE = 1;
	private final static int RESULT_LOAD_SCRAWL = 13;
	private final static int TAKE_PICTURE = 99;
	// ========语音相关--------------------
	private Button mVoiceBtn;
	/**
	 * Longest recording in seconds. ImageThread ends the recording once recodeTime reaches it.
	 */
	private static int MAX_TIME = 60;
	/**
	 * Shortest accepted recording in seconds. VoiceStop discards anything shorter.
	 */
	private static int MIX_TIME = 1;
	/**
	 * Recording states: RECORD_NO is idle, RECORD_READY means the button is pressed but recording
	 * has not started, RECORD_ING means recording, and RECODE_ED means stopped or cancelled.
	 */
	private static int RECORD_READY = 3;
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;
	/**
	 * Static, so the recording state, the elapsed time and the amplitude below are shared by every
	 * ChatActivity instance and outlive any single one.
	 */
	private static int RECODE_STATE = 0;
	/**
	 * Seconds recorded so far. The timer thread advances it in 0.2 steps and the UI handler reads
	 * it for the countdown.
	 */
	private static float recodeTime = 0.0f;
	/**
	 * Latest amplitude sample from the recorder. setDialogImage maps it to an animation frame, and
	 * it is reset to 0 when recording stops.
	 */
	private static double voiceValue = 0.0;
	private static boolean playState = false;
	private Dialog dialog;
	private MyRecorder recorder;
	private ProgressBar bar;
	private Thread timeThread;
	private Thread barThread;
	private MediaPlayer media;
	private ImageButton dialog_image;
	private TextView dialog_tv;
	private ProgressBar voicestartlayout;
	private LinearLayout voiceinglayout;
	// =============表情相关--------------------
	private EmojiKeyboard mFaceRoot;
	/**
	 * True while the emoji keyboard is shown. The back key, the face switch button and touches on
	 * the input or the list all reset it.
	 */
	private boolean mIsFaceShow = false;
	private ImageButton mFaceSwitchBtn;
	private ImageButton mSendMsgBtn;
	private ImageButton mChatAddMoreBtn;
	private LinearLayout mChatMoreAll;
	private GridView menuGridView;
	private List<MenuInfo> menulists;
	private MenuAdapter menuAdapter;
	/**
	 * True while the input box holds text. The TextWatcher keeps it in step with the send button
	 * icon.
	 */
	private boolean Canbesend = false;
	/**
	 * True while the extra tools grid (mChatMoreAll) is visible.
	 */
	private boolean IsMoremode = false;
	private boolean nowIsBind = false;
	/**
	 * Group room joined through the service. It stays null in one-to-one mode and until the
	 * service is connected and authenticated.
	 */
	private MultiUserChat nowChat;
	public static final String INTENT_EXTRA_USERNAME = ChatActivity.class
			.getName() + ".username";
	/**
	 * JID of this chat, lower-cased from the intent data. It is the chat_name key in every
	 * ChatProvider query and the data URI used when binding the service.
	 */
	private String mWithJabberID = null;
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	/**
	 * JIDs of the room owners collected by findMulitUser. The list is handed to
	 * ChatSettingActivity as the current member list.
	 */
	private List<String> NowGroupMember = new ArrayList<String>();
	/**
	 * Number of newest rows loaded. It starts at 20, and each pull-down refresh adds 10 while it
	 * is below 1000, so it tops out at exactly 1000 (20, 30, … 990, 1000).
	 */
	private int maxlimit = 20;
	private String nowChatName;
	private Handler mainHandler = new Handler();
	private int NowChatMode = 0;// 聊天窗口模式-- 0单人模式 1多人
	private InputMethodManager mInputMethodManager;
	// ======聊天消息相关===========================
	private View mNetErrorView;
	private View mSubErrorView;
	// ======聊天消息相关===========================
	private ChatAdapter mChatAdapter;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private MsgListView mMsgListView;
	private EditText mChatEditText;
	private RelativeLayout inputBar;
	/**
	 * _id of the newest row seen by the previous query, 0 before the first one. A different newest
	 * _id means a new message arrived and triggers a scroll to the bottom.
	 */
	private int ChatlastID;
	private ContentObserver mContactObserver = new ContactObserver();
	private ContentObserver mChatmsgObserver = new ChatmsgObserver();
	  /**
     * The layout information to control the window manager.
     */
    private WindowManager.LayoutParams mWindowNanagerParams;
    
	/**
	 * Clears NowGroupMember and refills it with the JID of each owner of the room. An
	 * XMPPException from getOwners is only printed, and the members gathered before the failure
	 * are kept.
	 */
	public List<String> findMulitUser(MultiUserChat muc) {
		NowGroupMember.clear();
		List<String> listUser = new ArrayList<String>();
		try {
			Collection<Affiliate> owners = muc.getOwners();
			for (Iterator<Affiliate> it = owners.iterator(); it.hasNext();) {
				Affiliate element = it.next();
				NowGroupMember.add(element.getJid());
				L.e("聊天室成员 =" + element.getJid());
			}

		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return listUser;
	}

	// 绑定监听
	private void bingChatinv() {
		L.e("绑定聊天监听");
		if (mXxService == null) {
			L.e("服务端错误!");
		} else if (!mXxService.isAuthenticated()) {
			L.e("服务端未连接!");
		} else if (nowChat == null) {
			L.e("聊天对象为空!");
		} else {
			nowChat.addParticipantStatusListener(new ParticipantStatus());
			nowChat.addUserStatusListener(new UStatusListener());
			findMulitUser(nowChat);
		}
	}

	/**
	 * Binds NeweService with the chat JID as intent data. BIND_AUTO_CREATE starts the service if
	 * needed, and the binder arrives in mServiceConnection.onServiceConnected.
	 */
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, NeweService.class);
		Uri chatURI = Uri.parse(mWithJabberID);
		mServiceIntent.setData(chatURI);
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public MsgListView get_view() {
		return mMsgListView;
	}

	public  void scroll_to_bottom() {
		mMsgListView.setSelection(mMsgListView.getBottom());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The chat settings menu only exists in group mode, so R.id.chat_setting can only be
		// selected there.
		if (NowChatMode == 1) {
			new MenuInflater(this).inflate(R.menu.chat, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

    @SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Swipe-to-go-back is turned off for this screen.
    	setSwipeBackEnable(false);
		setContentView(R.layout.activity_chat);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ashinitData();
			}
		});
		Intent nowtent = getIntent();
		// The launching intent must carry a data URI. Without it getDataString returns null and
		// toLowerCase throws.
		mWithJabberID = nowtent.getDataString().toLowerCase();
		NowChatMode = nowtent.getIntExtra("chatmode", 0);
		// Partner avatar from the intent. In one-to-one mode updateContactStatus replaces it with
		// the roster's u_icon whenever a single roster row matches.
		Tavatar = nowtent.getStringExtra("Target_Avatar");
		// initView must run before binding and building the adapter, because both the service
		// callbacks and the adapter use the views it looks up.
		initView();
		bindXMPPService();
		L.e("NowChatMode = " + NowChatMode);
		markAsReadDelayed();
		// The adapter holds the same mDataArrays list that the query callback clears and refills.
		// It must be told through notifyDataSetChanged after each refill.
		mChatAdapter = new ChatAdapter(this, mDataArrays, mMsgListView);
		mMsgListView.setAdapter(mChatAdapter);

		// Own avatar, falling back to the literal "none" when it is null. It is sent along with
		// every outgoing message.
		if (getSelfData().getAvatar() != null
				&& getSelfData().getAvatar().equals("none") == false) {
			Uavatar = getSelfData().getAvatar();
		} else {
			Uavatar = "none";
		}
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:

					break;
				default:
					break;
				}
			}
		};
		nowChatName = XMPPUtil.splitJidAndServer(nowtent.getStringExtra(INTENT_EXTRA_USERNAME));
		setTitle(nowChatName);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		// First status check and first message load. The observers are registered with
		// notifyForDescendants true, so a change to any row URI under either provider also
		// triggers a refresh.
		updateContactStatus();
		setChatWindowAdapter(false);
		getContentResolver().registerContentObserver(
				RosterProvider.CONTENT_URI, true, mContactObserver);
		getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI,
				true, mChatmsgObserver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the chat. The settings item opens ChatSettingActivity with request code 6,
		// and the result is handled in onActivityResult. The cast below works because
		// NowGroupMember is always created as an ArrayList.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.chat_setting:
			Intent nowintent = new Intent();
			nowintent.setClass(this, ChatSettingActivity.class);
			nowintent.putExtra("nowChatName", nowChatName);
			nowintent.putStringArrayListExtra("nowGroupMember",
					(ArrayList<String>) NowGroupMember);
			startActivityForResult(nowintent, 6);
			break;
		}
		return Canbesend;
	}

	public XXApp GetApp() {
		return mKXApp;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Roster data may have changed while another screen was in front.
		updateContactStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Messages received while the chat was visible count as read when leaving it.
		markAsRead();
	}

	/**
	 * One-to-one mode only. It reads the partner's roster row, and when exactly one row matches it
	 * shows the input bar or the not-subscribed bar and takes the roster avatar. Zero or several
	 * matches leave the views unchanged. The cursor is closed in every case.
	 */
	private void updateContactStatus() {
		if (NowChatMode != 1) {
			Cursor cursor = getContentResolver().query(
					RosterProvider.CONTENT_URI, STATUS_QUERY,
					"jid = ?",
					new String[] { mWithJabberID }, null);

			int MODE_IDX = cursor.getColumnIndex("status_mode");
			int MSG_IDX = cursor
					.getColumnIndex("status_message");
			int UICON_IDX = cursor
					.getColumnIndex("u_icon");
			int SUB_MODE = cursor
					.getColumnIndex("subscribe");
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				int status_mode = cursor.getInt(MODE_IDX);
				int sub_mode = cursor.getInt(SUB_MODE);
				String status_message = cursor.getString(MSG_IDX);
				String status_avatar = cursor.getString(UICON_IDX);
				L.d("contact status changed: " + status_mode + " "
						+ status_message);
				// Only a subscribe value of 3 keeps the input bar. Any other value hides it and
				// shows the bar that leads to the contact card.
				if(sub_mode != 3){
					mSubErrorView.setVisibility(View.VISIBLE);
					inputBar.setVisibility(View.GONE);
				}else{
					mSubErrorView.setVisibility(View.GONE);
					inputBar.setVisibility(View.VISIBLE);
				}
				Tavatar = status_avatar;
			}

			cursor.close();
		}
	}
	

	public int getChatMode() {
		return NowChatMode;
	}

	/**
	 * Binding follows window focus: each focus gain binds again and each loss unbinds. This is
	 * also why onDestroy unbinds only when the window still has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			bindXMPPService();
		} else {
			unbindXMPPService(mServiceConnection);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.e("销毁聊天窗口");
		System.gc();
		// If focus was already lost, onWindowFocusChanged has unbound the service, so it is
		// unbound here only when focus is still held.
		if (hasWindowFocus()) {
			unbindXMPPService(mServiceConnection);
		}
		getContentResolver().unregisterContentObserver(mContactObserver);
		getContentResolver().unregisterContentObserver(mChatmsgObserver);
	}

	/**
	 * Copies the keys of the application's face map into mFaceMapKeys.
	 */
	private void ashinitData() {
		Set<String> keySet = XXApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	private List<String> mFaceMapKeys;

	/**
	 * Sends the typed text as type "none" with the own avatar. When the service is bound but not
	 * authenticated, it still hands the message over and tells the user it will be sent later. The
	 * input is then emptied, the button goes back to the voice icon and the list scrolls down.
	 */
	private void sendMessageIfNotNull() {
		if (mChatEditText.getText().length() >= 1) {
			if (mXxService != null) {
				mXxService.sendMessage(NowChatMode, mWithJabberID, mChatEditText
						.getText().toString(), "none", Uavatar);
				if (!mXxService.isAuthenticated()) {
					T.showShort(this, "消息已经保存随后发送");
				}
			}
			mChatEditText.setText("");
			Canbesend = false;
			mSendMsgBtn.setImageResource(R.drawable.skin_aio_voice);
			mMsgListView.setSelection(mMsgListView.getBottom());
		}
	}

	/**
	 * Large emoji are sent as their link with type "emo", and only when isConnected reports a
	 * connection; otherwise a network error toast is shown.
	 */
	private void sendEmoIfNotNull(String tmurl) {
		if (isConnected()) {
			L.d("发送大表情到" + mWithJabberID);
			mXxService.sendMessage(NowChatMode, mWithJabberID, tmurl, "emo",
					Uavatar);
		} else {
			showCustomToast("网络错误，请稍候再试");
		}
	}
	
	/**
	 * Uploads a local file through the service's FTP send, with tmtype "file" or "voice". A
	 * missing connection or a missing file only shows a toast. The sender name is the stored
	 * "account" preference, which defaults to empty.
	 */
	private void sendFileIfNotNull(String tmtype, String tmurl) {
		if (isConnected()) {
			L.d("发送文件准备到" + mWithJabberID);
			if (FileUtils.isFileExist(tmurl) == false) {
				showCustomToast("文件系统错误，请重试!");
			} else {
				File tm_file = new File(tmurl);
				String uself = PreVals.getString(this, "account",
						"");
				mXxService.sendFileFtp(NowChatMode, tmtype, uself,
						mWithJabberID, tm_file, Uavatar);
			}
		} else {
			showCustomToast("网络错误，请稍候再试");
		}
	}
	
	/**
	 * Resolves a content URI to the file path in its "_data" column. Returns null when the query
	 * yields no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		L.d("文件真实路径 = "+contentUri);
		  String res = null;
		  String[] proj = { "_data" };
		  Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		  if(cursor.moveToFirst()){
		    int column_index = cursor.getColumnIndexOrThrow("_data");
		    res = cursor.getString(column_index);
		  }
		  cursor.close();
		  return res;
		}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("返回数据: "+requestCode+"返回code = "+resultCode);
		switch (requestCode) {
		// A camera photo is first passed through ImageFilterActivity with request code
		// RESULT_CUT_PHOTO. The filtered path comes back under that case and is sent from there.
		case TAKE_PICTURE:
			// Requires RESULT_OK and mounted external storage. The captured photo at
			// mUploadPhotoPath is rescaled to the screen size and saved again before
			// ImageFilterActivity gets the new path.
			if(resultCode == RESULT_OK){
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(this, ImageFilterActivity.class);
					Bitmap bitmap = PhotoUtil.createBitmap(mKXApp.mUploadPhotoPath, mScreenWidth, mScreenHeight);
					String path = PhotoUtil.saveToLocal(bitmap);
					intent.putExtra("mode", 1);
					intent.putExtra("path", path);
					intent.putExtra("isSetResult", true);
					this.startActivityForResult(intent,RESULT_CUT_PHOTO);
					L.d("拍照文件路径: "+path);
				}
			}
			break;
		// Picked images come back as a "path" extra and are uploaded as type "file". A cancelled
		// pick or a missing path sends nothing.
		case RESULT_LOAD_IMAGE:
			if(resultCode ==  RESULT_OK && data!=null){
				String now_path = data.getStringExtra("path");
				L.d("文件路径: "+now_path);
				if(now_path != null){
					sendFileIfNotNull("file", now_path);
				}
			}
			break;
		// Drawings from ScrawlActivity come back the same way as picked images and are also sent
		// as "file".
		case RESULT_LOAD_SCRAWL:
			if(resultCode ==  RESULT_OK && data!=null){
				String now_path = data.getStringExtra("path");
				L.d("返回涂鸦文件路径: "+now_path);
				if(now_path != null){
					sendFileIfNotNull("file", now_path);
				}
			}
			break;
		// Filtered camera photo. A failure while sending is printed and swallowed, so the activity
		// stays open.
		case RESULT_CUT_PHOTO:
			if(resultCode ==  RESULT_OK && data!=null){
				String now_path = data.getStringExtra("path");
				L.d("拍照返回文件"+now_path);
				new File(now_path);
				try {
					sendFileIfNotNull("file", now_path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Result from ChatSettingActivity, started with code 6. QuitChat == 1 leaves the room and
		// closes the chat; added and removed members are handled either way. A result without
		// data (the screen ended by the system) changes nothing.
		case 6: 
			if(data == null){ break; }
			if(data.getIntExtra("QuitChat", 0) == 1){
				mXxService.leaveMultiUserChat(mWithJabberID);  
				finish();
			}
			L.e("添加的用户合集");
			// Invitations go out on a background thread because they are network calls, and the
			// list is final so the thread can capture it.
			final List<String> AddMemberList = data.getStringArrayListExtra("AddMemberList");
			if(AddMemberList!=null && AddMemberList.size()>0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						String reason = mXxService.getSelfName()+"邀请你加入聊天";
						for (int i = 0; i < AddMemberList.size(); i++) {
							String nowinvuser = AddMemberList.get(i);
							// In both loops, an entry equal to
							// XMPPUtil.parseJidAndServer("addmore") is skipped.
							if(nowinvuser.equals(XMPPUtil.parseJidAndServer("addmore"))==false){
								L.e("添加 邀请人"+i+"ID="+nowinvuser);
								// Each invited user is also granted ownership, which puts them in
								// the owner list that findMulitUser reads. Removal revokes
								// ownership first and then bans.
								nowChat.invite(nowinvuser, reason);
								try {
									// A failed grant is printed and the loop goes on with the next
									// invitee.
									nowChat.grantOwnership(nowinvuser);
								} catch (XMPPException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start(); 
			}
			// Removals also run on a background thread. Revoke and ban share one try block, so a
			// failed revoke skips the ban for that user.
			final List<String> DelMemberList = data.getStringArrayListExtra("DelMemberList");
			if(DelMemberList!=null && DelMemberList.size()>0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						String reason = mXxService.getSelfName()+"将你移出了群聊";
						for (int i = 0; i < DelMemberList.size(); i++) {
							String nowinvuser = DelMemberList.get(i);
							if(nowinvuser.equals(XMPPUtil.parseJidAndServer("addmore"))==false){
								L.e("删除 邀请人"+i+"ID="+nowinvuser);
								try {
									nowChat.revokeOwnership(nowinvuser);
									nowChat.banUser(nowinvuser,reason);
								} catch (XMPPException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start(); 
			}
			break;
		}
	}

	/**
	 * Pull-down handler that loads older messages. It clears the list, raises maxlimit by 10 and
	 * reloads after 200 ms. At 401 ms, after the reload has been started, it jumps to row 11.
	 */
	@Override
	public void onRefresh() {
		mDataArrays.clear();
		if (maxlimit < 1000) {
			maxlimit = maxlimit + 10;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setChatWindowAdapter(false);
				mMsgListView.stopRefresh();
				// 设置下拉刷新文本
				mMsgListView.setRefreshTime("刚刚");
			}
		}, 200);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMsgListView.setSelection(11);
			}
		}, 401);

	}

	@Override
	public void onLoadMore() {
		L.i("显示更多");
	}

	/**
	 * Static, so these avatar strings are shared by all instances and the last ChatActivity
	 * created overwrites them. The adapter can read them through the getters below.
	 */
	private static String Tavatar;
	private static String Uavatar;

	public String getTavatar() {
		return Tavatar;
	}

	public String getUavatar() {
		return Uavatar;
	}

	/**
	 * Runs markAsRead 2000 ms after opening.
	 */
	private void markAsReadDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead();
			}
		}, 2000);
	}

	/**
	 * Marks every received message of this chat for the current account as read (on own messages
	 * "read" is the delivery status). markAsReadDelayed runs it
	 * 2 s after opening, and onPause runs it again when leaving.
	 */
	private void markAsRead() {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// now_token limits the update to rows stored for the account now in preferences, so other
		// accounts' copies of the same chat stay untouched.
		getContentResolver()
				.update(ChatProvider.CONTENT_URI,
						values,
						"chat_name= ? AND now_token= ? AND from_me = 0",
						new String[] { mWithJabberID, PreVals.getString(this, "account",
								"") });
	}

	/**
	 * Reloads the newest maxlimit rows of this chat for the current account into mDataArrays. The
	 * LIMIT rides on the sort string, e.g. maxlimit 30 gives "_id desc limit 30".
	 */
	private void setChatWindowAdapter(boolean isinit) {
		String nowID = getUid();
		String Where = "chat_name= ? AND now_token= ?";
		String Limit = "_id desc limit" + " " + maxlimit;
		L.d("更新开始 = mWithJabberID =" + mWithJabberID);
		// AsyncQueryHandler runs the query off the UI thread and calls onQueryComplete on the
		// thread that created it, here the UI thread, so the views can be touched there.
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(
				getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				// The list is emptied before refilling, so rows never pile up across reloads.
				mDataArrays.clear();
				if (cursor.getCount() >= 1) {
					boolean autoscrollbtn = false;
					// Because the sort is _id desc, the first row is the newest. For example, if
					// ChatlastID was 57 and a new message has _id 58, the ids differ, so the list
					// scrolls to the bottom and 58 is remembered.
					cursor.moveToFirst();
					int nowID = cursor
							.getInt(cursor.getColumnIndex("_id"));
					L.d("当前ID =" + nowID + "最后ID =" + ChatlastID);
					// 有新消息时滚动到底部
					if (ChatlastID != nowID) {
						L.d("记录最后ID =" + ChatlastID);
						autoscrollbtn = true;
						ChatlastID = nowID;
					}
					// Rows are walked from the last cursor row back to the first, so mDataArrays
					// runs oldest to newest: rows 58, 57, 56 become 56, 57, 58.
					cursor.moveToLast();
					for (int i = 0; i < cursor.getCount(); i++) {
						ChatMsgEntity entity = new ChatMsgEntity();
						String message = cursor.getString(cursor
								.getColumnIndex("message"));
						int _id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						int come = cursor.getInt(cursor
								.getColumnIndex("from_me"));

						// from_me 1 marks an outgoing message. It sets the entity's message type
						// and is also stored raw through setCome.
						boolean fromMe = come == 1;
						int jtype = cursor.getInt(cursor
								.getColumnIndex("jtype"));
						long dateMilliseconds = cursor.getLong(cursor
								.getColumnIndex("date"));
						int voiceLen = cursor.getInt(cursor
								.getColumnIndex("voicelen"));
						int category = cursor.getInt(cursor
								.getColumnIndex("category"));
						int show_time = cursor.getInt(cursor
								.getColumnIndex("show_time"));
						String fileurl = cursor.getString(cursor
								.getColumnIndex("img_url"));
						String filesta = cursor.getString(cursor
								.getColumnIndex("img_status"));
						String packetID = cursor.getString(cursor
								.getColumnIndex("pid"));
						String filepro = cursor.getString(cursor
								.getColumnIndex("img_pro"));
						String jnick = cursor.getString(cursor
								.getColumnIndex("jnick"));
						String jid = cursor.getString(cursor
								.getColumnIndex("jid"));
						String fromjid = cursor.getString(cursor
								.getColumnIndex("fromjid"));
						String chat_name = cursor.getString(cursor
								.getColumnIndex("chat_name"));
						String from_avatar = cursor.getString(cursor
								.getColumnIndex("javatar"));
						int delivery_status = cursor.getInt(cursor
								.getColumnIndex("read"));

						entity.setID(_id);
						entity.setShowTime(show_time);
						entity.setRead(delivery_status);
						entity.setCategory(category);
						entity.setCome(come);
						entity.setDirectJid(jid);
						entity.setFromJid(fromjid);
						entity.setNick(jnick);
						entity.setChatname(chat_name);
						entity.setJtype(jtype);
						entity.setDate(dateMilliseconds);
						entity.setMsgType(fromMe);
						entity.setVoiceLen(voiceLen);
						entity.setText(message);
						entity.setFromavatar(from_avatar);
						entity.setPacketID(packetID);
						entity.setFileurl(fileurl);
						entity.setFilesta(filesta);
						entity.setFilepro(filepro);
						mDataArrays.add(entity);
						cursor.moveToPrevious();
					}
					cursor.close();
					L.d("一共显示消息" + mDataArrays.size() + "条");
					// A pending delete action recorded in the app (GetChatAct 2) restores the list
					// position it saved. The action and its id are then cleared so it applies
					// once.
					if (mKXApp.GetChatAct() == 2) {
						// 如果是删除操作
						L.e("删除操作");
						mMsgListView.setSelection(mKXApp.GetChatActID());
						mKXApp.SetChatAct(0);
						mKXApp.SetChatActID(0);
						mChatAdapter.notifyDataSetChanged();
					}
					// Only a new newest row triggers the refresh and the jump to the last item.
					if (autoscrollbtn) {
						mChatAdapter.notifyDataSetChanged();
						mMsgListView.setSelection(mChatAdapter.getCount());
					}
				} else {
					mChatAdapter.notifyDataSetChanged();
				}
			}
		};
		// Token 0 and a null cookie, since this handler runs only this one query. The selection
		// arguments are the chat JID and the current uid, matching chat_name and now_token.
		queryHandler.startQuery(0, null, ChatProvider.CONTENT_URI,
				PreConf.CHAT_FROM, Where, new String[] { mWithJabberID, nowID }, Limit);
	}

	private MsgListView getmsgview() {
		return mMsgListView;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();

		mNetErrorView = findViewById(R.id.net_status_bar_top);
		mSubErrorView = findViewById(R.id.not_subscribe_bar_top);
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		// Touching the list goes through onTouch, which hides the keyboard and all panels. Loading
		// at the bottom is off, and pulling down calls onRefresh.
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);
		mSendMsgBtn = (ImageButton) findViewById(R.id.send);
		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_switch_btn);
		mChatAddMoreBtn = (ImageButton) findViewById(R.id.chat_add_more_btn);
		mChatMoreAll = (LinearLayout) findViewById(R.id.chat_more_all);
		mChatEditText = (EditText) findViewById(R.id.input);
		inputBar = (RelativeLayout) findViewById(R.id.inputBar);
		mVoiceBtn = (Button) findViewById(R.id.vio_btn);
		mFaceRoot = (EmojiKeyboard) findViewById(R.id.face_ll);
		// Large emoji are sent at once. Small emoji and backspace only edit the text in the input
		// box.
		mFaceRoot.setEventListener(new EmojiKeyboard.EventListener() {
			@Override
			public void onBigEmojiSel(String link) {
				L.d("发送大表情" + link);
				sendEmoIfNotNull(link);
			}

			@Override
			public void onEmojiSelected(String key) {
				EmojiKeyboard.input(mChatEditText, key);
			}

			@Override
			public void onBackspace() {
				EmojiKeyboard.backspace(mChatEditText);
			}
		});
		mChatEditText.setOnTouchListener(this);
		mVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The dialog is built only when entering RECORD_READY. Recording starts 500 ms
					// after the press, and VoiceStart ignores the call unless still RECORD_READY,
					// that is, unless the button is still held.
					if (RECODE_STATE != RECORD_READY) {
						RECODE_STATE = RECORD_READY;
						showVoiceDialog();
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							VoiceStart();
						}
					}, 500);
				}
					break;
				// VoiceStop sends only if recording actually started, which means the state is
				// RECORD_ING.
				case MotionEvent.ACTION_UP:
					if (RECODE_STATE == RECORD_READY) {
						// 松开时录音还未开始，取消
						RECODE_STATE = RECORD_NO;
						dialog.dismiss();
					}
					VoiceStop();
					break;
				// getY is relative to the button, so sliding the finger more than 100 px above its
				// top cancels the recording without sending it.
				case MotionEvent.ACTION_MOVE:
					if (event.getY() < -100) {
						VoiceCancel();
					}
					break;
				}
				// Returning false lets the button still get its normal press handling.
				return false;
			}
		});

		mChatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// With the emoji panel open, or the soft input state set to visible, back closes
				// the panel and consumes the key instead of leaving the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							|| mIsFaceShow) {
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						return true;
					}
				}
				return false;
			}
		});

		menuGridView = (GridView) findViewById(R.id.chat_tools_grid);
		menuGridView.setFocusableInTouchMode(true);
		menulists = MenuUtils.getMenuList();
		menuAdapter = new MenuAdapter(this, menulists);
		menuGridView.setAdapter(menuAdapter);
		menuGridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MenuInfo mInfo = menulists.get(position);
						// Items flagged ishide are shown but do nothing when tapped.
						if (mInfo.ishide) {
							return;
						}
						Intent intent = new Intent();
						// The menu ids are 7 for camera, 1 for screenshot, 2 for call request, 6
						// for gallery picker and 9 for drawing. Any other id does nothing.
						switch (mInfo.menuId) {
						case 7:
							photo();
							break;
						case 1:
							// The screenshot is saved under DEFAULT_SAVE_PATH/Shot with a random
							// UUID name, so shots never overwrite each other. It is then uploaded
							// as "file".
							String fileName = UUID.randomUUID().toString()
									+ ".png";
							File dir = new File(PreConf.DEFAULT_SAVE_PATH
									+ "/Shot/");
							if (!dir.exists()) {
								dir.mkdirs();
							}
							String filePath = PreConf.DEFAULT_SAVE_PATH
									+ "/Shot/" + fileName;
							File tpfile = new File(filePath);
							ScreenShot.shoot(ChatActivity.this, tpfile);
							sendFileIfNotNull("file", filePath);
							break;
						case 2:
							if (isConnected()) {
								L.d("发送通话请求");
								mXxService.SendPhoneCall(mWithJabberID);
							} else {
								T.showShort(ChatActivity.this,
										"暂时无法进行通话,请稍候再试");
							}
							break;
						case 6:
							intent.setClass(ChatActivity.this, FindImageActivity.class);
							intent.putExtra("NowSelMode", 1);
							startActivityForResult(intent, RESULT_LOAD_IMAGE);
							break;
						case 9:
							 intent.setClass(ChatActivity.this, ScrawlActivity.class);
							 startActivityForResult(intent,RESULT_LOAD_SCRAWL);
							break;
						}
					}

				});

		mChatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button doubles as the voice toggle. It shows the send icon only while
				// there is text, and onClick checks the text length to pick its role.
				if (s.length() > 0) {
					mSendMsgBtn.setImageResource(R.drawable.chat_send_btn);
					Canbesend = true;
				} else {
					mSendMsgBtn.setImageResource(R.drawable.skin_aio_voice);
					Canbesend = false;
				}
			}
		});
		mFaceSwitchBtn.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mChatAddMoreBtn.setOnClickListener(this);
		mSubErrorView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the not-subscribed bar opens the contact card with the current subscription
		// state and closes this chat.
		case R.id.not_subscribe_bar_top:
			int nowsub = getRosterSubscribe(XMPPUtil
					.parseJidAndServer(mWithJabberID));
			startVcardActivity(this, XMPPUtil.splitJidAndServer(mWithJabberID), "", "",
					"未知", Tavatar, "", "0", "", "", "", nowsub);
			finish();
			break;
		// Toggles the tools grid and always hides the emoji panel and the keyboard. The 80 ms
		// sleep blocks the UI thread between hiding the keyboard and changing the grid.
		case R.id.chat_add_more_btn:
			mFaceRoot.setVisibility(View.GONE);
			if (!IsMoremode) {
				IsMoremode = true;
				mChatAddMoreBtn
						.setImageResource(R.drawable.skin_aio_collapse_nor);
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				try {
					Thread.sleep(80L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mChatMoreAll.setVisibility(View.VISIBLE);
			} else {
				IsMoremode = false;
				mChatAddMoreBtn.setImageResource(R.drawable.skin_aio_more);
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				try {
					Thread.sleep(80L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mChatMoreAll.setVisibility(View.GONE);
			}
			mMsgListView.setSelection(mMsgListView.getBottom());
			break;

		case R.id.send:
			// With empty input the button switches modes. From voice mode it goes back to the
			// keyboard and closes the panels; otherwise it hides the keyboard and shows the
			// hold-to-record button. With text, it sends.
			if (mChatEditText.getText().length() < 1) {
				if (mVoiceBtn.getVisibility() == View.VISIBLE) {
					mSendMsgBtn.setImageResource(R.drawable.skin_aio_voice);
					mChatEditText.requestFocus();
					mInputMethodManager.showSoftInput(mChatEditText, 0);
					mFaceSwitchBtn
							.setImageResource(R.drawable.qzone_edit_face_drawable);
					mFaceRoot.setVisibility(View.GONE);
					mChatMoreAll.setVisibility(View.GONE);
					mChatAddMoreBtn.setImageResource(R.drawable.skin_aio_more);
					IsMoremode = false;
					mMsgListView.setSelection(mMsgListView.getBottom());
					mIsFaceShow = false;
					mFaceSwitchBtn.setVisibility(View.VISIBLE);
					mVoiceBtn.setVisibility(View.GONE);
				} else {
					mSendMsgBtn.setImageResource(R.drawable.aio_keyboard);
					mInputMethodManager.hideSoftInputFromWindow(
							mChatEditText.getWindowToken(), 0);
					mFaceSwitchBtn.setVisibility(View.GONE);
					mVoiceBtn.setVisibility(View.VISIBLE);
					mVoiceBtn.setText("按住录制语音消息");
				}
			} else {
				sendMessageIfNotNull();
			}
			break;

		// Swaps between the emoji panel and the soft keyboard, and always closes the tools grid
		// first.
		case R.id.face_switch_btn:
			mChatMoreAll.setVisibility(View.GONE);
			IsMoremode = false;
			mChatAddMoreBtn.setImageResource(R.drawable.skin_aio_more);
			if (!mIsFaceShow) {
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				try {
					Thread.sleep(80L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFaceRoot.setVisibility(View.VISIBLE);
				mFaceSwitchBtn.setImageResource(R.drawable.aio_keyboard);
				mIsFaceShow = true;
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				mFaceSwitchBtn
						.setImageResource(R.drawable.qzone_edit_face_drawable);
				mIsFaceShow = false;
			}
			mMsgListView.setSelection(mMsgListView.getBottom());
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both branches return false, so the input box and the list still handle the touch
		// normally after the panels are adjusted.
		switch (v.getId()) {
		case R.id.input:
			mInputMethodManager.showSoftInput(mChatEditText, 0);
			mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
			mFaceRoot.setVisibility(View.GONE);
			mChatMoreAll.setVisibility(View.GONE);
			mChatAddMoreBtn.setImageResource(R.drawable.skin_aio_more);
			IsMoremode = false;
			mMsgListView.setSelection(mMsgListView.getBottom());
			mIsFaceShow = false;
			break;
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
			mFaceRoot.setVisibility(View.GONE);
			mChatMoreAll.setVisibility(View.GONE);
			IsMoremode = false;
			mChatAddMoreBtn.setImageResource(R.drawable.skin_aio_more);
			mIsFaceShow = false;
			break;
		}
		return false;
	}

	// =============录音相关函数
	// ======================================================================================
	private void VoiceStart() {
		// Starts only while the button is still held (RECORD_READY). The file name is "voice" plus
		// a 14-digit yyyyMMddHHmmss stamp, so two starts in the same second share a name.
		if (RECODE_STATE == RECORD_READY) {
			voicestartlayout.setVisibility(View.GONE);
			voiceinglayout.setVisibility(View.VISIBLE);
			// The yyyyMMddHHmmss stamp uses the device's default locale.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String timestep = formatter.format(curDate);
			try {
				recorder = new MyRecorder("voice" + timestep);// 新建

				// The state is set before start so the timer thread's loop condition holds as soon
				// as myThread starts it.
				RECODE_STATE = RECORD_ING;
				recorder.start();
				myThread();
			} catch (Exception e) {
				VoiceCancel();
				showWarnToast("录音失败！");
			}
		}
	}

	/**
	 * Stops the recording without sending it. It acts only in RECORD_ING, and moving to RECODE_ED
	 * also ends the timer thread's loop.
	 */
	private void VoiceCancel() {
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			if (dialog.isShowing())
				dialog.dismiss();
			recorder.stop();
			voiceValue = 0.0;
		}
	}

	/**
	 * Stops the recording and sends it as "voice" if it reached MIX_TIME. For example, a release
	 * after 4 ticks (0.8 s) is rejected as too short and the state goes back to RECORD_NO. After a
	 * send the state stays RECODE_ED until the next press sets RECORD_READY.
	 */
	private void VoiceStop() {
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			if (dialog.isShowing())
				dialog.dismiss();
			recorder.stop();
			voiceValue = 0.0;
			if (recodeTime < MIX_TIME) {
				showWarnToast("时间太短 录音失败！");
				mVoiceBtn.setText("按住录音");
				RECODE_STATE = RECORD_NO;
			} else {
				mVoiceBtn.setText("按住录音");
				MediaPlayer player = new MediaPlayer();
				if (FileUtils.isFileExist(recorder.getVocePath()) == false) {
					showCustomToast("文件系统错误，请重试!");
				} else {
					File file = new File(recorder.getVocePath());
					L.i("发送录音文件" + file.getAbsolutePath());
					sendFileIfNotNull("voice", file.getPath());
					try {
						player.setDataSource(file.getAbsolutePath());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A new dialog is built for each press. It shows the spinner until VoiceStart switches to the
	 * recording layout whose image and text the timer handler updates.
	 */
	private void showVoiceDialog() {
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout);
		voicestartlayout = (ProgressBar) dialog
				.findViewById(R.id.voicestartbar);
		voiceinglayout = (LinearLayout) dialog
				.findViewById(R.id.voiceinglayout);
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		dialog_tv = (TextView) dialog.findViewById(R.id.talk_tv);
		voicestartlayout.setVisibility(View.VISIBLE);
		voiceinglayout.setVisibility(View.GONE);
		dialog.show();
	}

	/**
	 * Custom toast with a warning icon above white 14sp text, centred on screen.
	 */
	void showWarnToast(String warnmsg) {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.icon_chat_talk_no);
		TextView mTv = new TextView(this);
		mTv.setText(warnmsg);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		// 将ImageView和TextView添加到LinearLayout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.trans_round_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Picks one of 13 frames by amplitude band, for example 950 falls between 800 and 1600 and
	 * gives frame 04. A value exactly on a bound such as 200.0, or 28000 and above, matches no
	 * branch and leaves the current image.
	 */
	void setDialogImage() {
		if (voiceValue < 200.0) {
			dialog_image.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			dialog_image.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			dialog_image.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			dialog_image.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			dialog_image.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			dialog_image.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			dialog_image.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_09);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_11);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_12);
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			dialog_image.setImageResource(R.drawable.record_animate_13);
		}
	}

	/**
	 * Polls every 100 ms and posts message 18, whose handler copies the media player's position
	 * into bar.
	 */
	private Runnable BarUpdateThread = new Runnable() {
		public void run() {
			bar.getProgress(); // 得到当前进度
			while (bar.getProgress() <= bar.getMax()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(18);
			}
		}

		// Created when the activity object is constructed, on the main thread, so message 18 is
		// handled on the UI thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 18:
					bar.setProgress(media.getCurrentPosition());
					break;
				default:
					break;
				}
			}
		};
	};

	private void barUpdate() {
		barThread = new Thread(BarUpdateThread);
		barThread.start();
	}

	/**
	 * Starts the ImageThread timer. VoiceStart calls it once recording is under way.
	 */
	private void myThread() {
		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	/**
	 * Ticks every 200 ms, adding 0.2 s to recodeTime and sampling the amplitude. About 300 ticks
	 * reach MAX_TIME of 60 s, and message 16 then ends and sends the recording.
	 */
	private Runnable ImageThread = new Runnable() {
		public void run() {
			// Reset at the start, so each recording counts from zero.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// Once the limit is reached the loop keeps posting 16 without sleeping until the
				// UI handler's VoiceStop moves the state out of RECORD_ING.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					handler.sendEmptyMessage(16);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// Checked again after the sleep because the recording may have been
						// stopped during it, and the stopped recorder is then not sampled.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = recorder.getAmplitude();
							handler.sendEmptyMessage(17);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Created with the activity on the main thread, so VoiceStop and the dialog updates run on
		// the UI thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16:
					// 到达最长时间，结束录音并发送
					VoiceStop();
					break;
				case 17:
					mVoiceBtn.setText("正在录音");
					// Seconds left, truncated: at recodeTime 12.4 the result is 47.6 and the
					// dialog shows "47S".
					float result = MAX_TIME - recodeTime;
					dialog_tv.setText((int) result + "S");
					setDialogImage();
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		final ActionBar actionBar = getActionBar();
		switch (connectedState) {
		// DISCONNECTED shows the network error bar and CONNECTED hides it; other states change nothing.
		case NeweService.DISCONNECTED:
			// The error bar is changed only when an action bar exists.
			if (actionBar != null) {
				mNetErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case NeweService.CONNECTED:
			if (actionBar != null) {
				mNetErrorView.setVisibility(View.GONE);
			}
			// Group rooms are joined again each time the connection reports CONNECTED, and the
			// listeners are attached again through bingChatinv.
			if (NowChatMode == 1) {
				// Joins with the stored account name; the returned room replaces any earlier one.
				String usr = PreVals.getString(this, "account", "");
				nowChat = mXxService.joinMultiUserChat(usr, mWithJabberID);
				bingChatinv();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On connect it keeps the service, registers for status callbacks and clears this chat's
	 * notifications. An unauthenticated service gets a login with the stored account and password,
	 * and the group room is then joined from connectionStatusChanged once it reports CONNECTED. An
	 * authenticated one joins the room at once.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mXxService = ((NeweService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(ChatActivity.this);
			mXxService.clearNotifications(mWithJabberID);
			String usr = PreVals.getString(ChatActivity.this, "account",
					"");
			if (!mXxService.isAuthenticated()) {
				String password = PreVals.getString(ChatActivity.this, "password",
						"");
				mXxService.Login(usr, password);
			} else {
				if (NowChatMode == 1) {
					nowChat = mXxService.joinMultiUserChat(usr, mWithJabberID);
					bingChatinv();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// After the service is dropped mXxService is null, and later sends depend on the null
			// checks and isConnected.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * Reloads the message list on any change under ChatProvider.CONTENT_URI. Its Handler is
	 * created with the activity on the main thread, so onChange runs there.
	 */
	private class ChatmsgObserver extends ContentObserver {
		public ChatmsgObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			L.e("ChatmsgObserver.onChange: " + selfChange);
			setChatWindowAdapter(false);
		}
	}

	/**
	 * Rechecks the partner's roster status and avatar on any change under
	 * RosterProvider.CONTENT_URI.
	 */
	private class ContactObserver extends ContentObserver {
		public ContactObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			L.d("ContactObserver.onChange: " + selfChange);
			updateContactStatus();
		}
	}

}
