/*
 * Shows the splash layout without an action bar and, when online, starts a request for a splash
 * picture while a 1500 ms timer runs; the two go on independently. When the timer fires, startNext
 * picks the next screen from saved preferences: no saved account leads to LoginActivity, a saved
 * account with no saved login version while online calls RequestaccountData, and anything else
 * leads to NeweActivity. Only the first and last paths finish the splash.
 */
package com.galnovik.physician.assistants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.galnovik.allnetmodle.GetSplashItem;
import com.galnovik.allnetrequst.GetSplashRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.selrelio.util.AshImgLoader;

/**
 * 启动页 有账号进入主页 没有账号进入登录页
 */
public class SplashActivity extends BaseActivity {

	private static final int SPLASH_TIME = 1500;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getActionBar().hide();
		if (mKXApp.isConn()) {
			new GetSplashRequest(splashCallBack);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startNext();
			}
		}, SPLASH_TIME);
	}

	private void startNext() {
		// The delayed Runnable still runs if the user left during the wait, so returning here
		// keeps a finished splash from starting another screen.
		if (isFinishing()) {
			return;
		}
		// The empty default makes a missing account key and an empty saved account take the same
		// path to login.
		if (PreVals.getString(this, "account", "").length() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else if (PreVals.getString(this, PreConf.LOGINVERSION, "").length() == 0 && mKXApp.isConn()) {
			RequestaccountData(); // 本设备尚未登记 登记后进入主页
		} else {
			startActivity(new Intent(this, NeweActivity.class));
			finish();
		}
	}

	private AjaxCallBack<GetSplashItem> splashCallBack = new AjaxCallBack<GetSplashItem>() {
		@Override
		public void onSuccess(GetSplashItem t) {
			// Only a status 1 reply with a non-empty pic replaces splash_img; any other reply
			// leaves the image the layout set.
			if (t != null && t.status == 1 && t.pic != null && t.pic.length() > 0) {
				new AshImgLoader(SplashActivity.this).loadBitmapByPath(PreConf.LOAD_IMG, t.pic,
						(ImageView) findViewById(R.id.splash_img), null);
			}
			super.onSuccess(t);
		}
	};
}
