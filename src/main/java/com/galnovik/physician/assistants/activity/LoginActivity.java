/*
 * Login screen whose account login goes through NeweService. A tap on the login button checks the
 * input and network, starts the service with the LOGIN action and binds to it. When the binding
 * connects, this activity registers as the status callback and calls Login with the saved account
 * and password. connectionStatusChanged moves to the UI thread, and on CONNECTED or DISCONNECTED
 * it drops the binding. On success it also stores the credentials and calls RequestaccountData.
 * Register, forgot-password and the SendAuth login run on their own.
 */
package com.galnovik.physician.assistants.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.galvino.config.PreVals;
import com.selrelio.util.L;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 登录页 账号密码登录 注册 找回密码 微信登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		IConnectionStatusCallback {

	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private NeweService mXxService;
	private String mAccount;
	private String mPassword;

	/**
	 * Login runs in onServiceConnected, so mAccount and mPassword must be set before bindService
	 * is called.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((NeweService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(LoginActivity.this);
			mXxService.Login(mAccount, mPassword);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActionBar().setTitle("登录");
		mAccountEdit = (EditText) findViewById(R.id.login_account);
		mPasswordEdit = (EditText) findViewById(R.id.login_password);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
		findViewById(R.id.login_wechat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Only the account is trimmed. The password is used exactly as typed, spaces included.
			mAccount = mAccountEdit.getText().toString().trim();
			mPassword = mPasswordEdit.getText().toString();
			if (mAccount.length() == 0 || mPassword.length() == 0) {
				showCustomToast("请输入账号和密码");
			} else if (!mKXApp.isConn()) {
				showCustomToast("网络异常，请稍后再试");
			} else {
				showAshDialog("登录中");
				// Any earlier binding is released first, so repeated taps leave one binding and
				// one registered callback.
				unbindLogin();
				Intent intent = new Intent(this, NeweService.class);
				intent.setAction("com.selrelio.action.LOGIN");
				// The service is started as well as bound, so it keeps running after unbindLogin
				// unbinds it.
				startService(intent);
				bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			}
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.login_wechat:
			// Stores share_mode 1 before sending the authorization request with scope
			// snsapi_userinfo and state "login".
			PreVals.setInt(this, "share_mode", 1);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "login";
			wxApi.sendReq(req);
			break;
		}
	}

	@Override
	public void connectionStatusChanged(final int connectedState, final String reason) {
		// The service may call this off the main thread, and dialogs and toasts need the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				L.i(LoginActivity.class, "登录状态 " + connectedState + " " + reason);
				if (connectedState == NeweService.CONNECTED) {
					hideAshDialog();
					unbindLogin();
					PreVals.setString(LoginActivity.this, "account", mAccount);
					PreVals.setString(LoginActivity.this, "password", mPassword);
					RequestaccountData(); // 登记本设备 取得认证状态后进入主页
				} else if (connectedState == NeweService.DISCONNECTED) {
					hideAshDialog();
					unbindLogin();
					// The LOGIN_FAILED reason maps to a wrong-credentials message. Any other
					// reason is shown as it is.
					showCustomToast(NeweService.LOGIN_FAILED.equals(reason) ? "账号或密码错误" : "登录失败 " + reason);
				}
			}
		});
	}

	/**
	 * The null check makes repeated calls harmless, for example a status callback followed by
	 * onDestroy.
	 */
	private void unbindLogin() {
		if (mXxService != null) {
			mXxService.unRegisterConnectionStatusCallback();
			unbindService(mServiceConnection);
			mXxService = null;
		}
	}

	@Override
	protected void onDestroy() {
		unbindLogin();
		super.onDestroy();
	}
}
