/*
 * A base activity that binds to NeweService and keeps the bound service in mXxService. Once the
 * service connects, it registers the activity passed to bindXMPPService as the connection status
 * callback. If the service is not yet authenticated, it also logs in with the saved account and
 * password. onCreate must run before bindXMPPService, because that is where the ServiceConnection
 * is built. The activity also offers roster lookups through the content resolver, a chat launcher
 * and camera capture into a fresh file.
 */
package com.galnovik.physician.assistants.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.selrelio.util.L;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

@SuppressWarnings("static-access")
public class BaseServiceActivity extends BaseActivity {
	/**
	 * Built in onCreate and null before it, so subclasses pass it to bindXMPPService only after
	 * super.onCreate has run.
	 */
	public ServiceConnection mServiceConnection;
	public ContentResolver mContentResolver;
	/**
	 * Set only by bindXMPPService. onServiceConnected casts it to IConnectionStatusCallback, so
	 * the activity bound must implement that interface or the cast throws.
	 */
	private BaseServiceActivity nowcontext;
	/**
	 * Null until the service connects and again after it disconnects; isConnected checks for null
	 * before asking about authentication.
	 */
	public NeweService mXxService;
	public XXApp btAPP;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btAPP = XXApp.getInstance();
		mContentResolver = getContentResolver();
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mXxService = ((NeweService.XXBinder) service).getService();
				mXxService
						.registerConnectionStatusCallback(((IConnectionStatusCallback) nowcontext));
				// Logs in only when the service is not already authenticated, so rebinding to a
				// logged-in service does not start a second login. A missing account or password
				// is read as an empty string.
				if (!mXxService.isAuthenticated()) {
					String usr = PreVals.getString(nowcontext, "account", "");
					String password = PreVals.getString(nowcontext, "password", "");
					L.d("开始登陆链接" + usr);
					mXxService.Login(usr, password);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				L.e("XMPP断开连接");
				// The callback is unregistered before the field is cleared, because the reference
				// is needed for that call.
				mXxService.unRegisterConnectionStatusCallback();
				mXxService = null;
			}
		};
	};

	public void unbindXMPPService(ServiceConnection mSConnection) {
		try {
			unbindService(mSConnection);
			L.i(NeweActivity.class, "[SERVICE] 解除绑定");
		} catch (IllegalArgumentException e) {
			L.e(NeweActivity.class, "服务端没有绑定!");
		}
	}

	public void bindXMPPService(BaseServiceActivity mContext,
			ServiceConnection mSConnection) {
		nowcontext = mContext;
		L.i(LoginActivity.class, "[SERVICE] 绑定服务端");
		// BIND_AUTO_CREATE starts the service if it is not running; the connection's callbacks
		// then fire later on the main thread.
		bindService(new Intent(mContext, NeweService.class), mSConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	public NeweService getService() {
		return mXxService;
	}

	public boolean isRosterFind(String Jid) {
		L.d("查询JID =" + Jid);
		boolean rosterhas = false;
		// Returns true when at least one roster row has this jid. The cursor is closed on both
		// branches.
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);
		L.d("查询结果 =" + cursor.getCount());
		if (cursor.getCount() > 0) {
			rosterhas = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return rosterhas;
	}

	public int isRosterSub(String Jid) {
		L.d("查询JID =" + Jid);
		int nowsub = 0;
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);
		L.d("查询结果 =" + cursor.getCount());
		// With no matching row the result stays 0; otherwise it is the subscribe column of the
		// first match. getColumnIndexOrThrow throws if ROSTER_QUERY leaves that column out.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			nowsub = cursor.getInt(cursor
					.getColumnIndexOrThrow("subscribe"));
			cursor.close();
		} else {
			cursor.close();
		}

		return nowsub;
	}

	public IWXAPI getwxApi() {
		return wxApi;
	}

	public void startChatActivity(Context mContext, String userJid, String userName, String userAvatar) {
		Intent chatIntent = new Intent(mContext, ChatActivity.class);
		// The jid travels as the intent's data URI, while the avatar and display name go as
		// extras.
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra("Target_Avatar",userAvatar);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME,userName);
		startActivity(chatIntent);
	}
	
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(PreConf.DEFAULT_SAVE_PATH + "/Camera/");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The full-size photo is written to a new file with a random UUID name under Camera. The
		// path is kept on mKXApp so that the result handler for request 99 can find the file.
		mKXApp.mUploadPhotoPath = PreConf.DEFAULT_SAVE_PATH + "/Camera/" + UUID.randomUUID().toString();
		File file = new File(mKXApp.mUploadPhotoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		startActivityForResult(intent, 99);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public boolean isConnected() {
		return mXxService != null && mXxService.isAuthenticated();
	}
}
