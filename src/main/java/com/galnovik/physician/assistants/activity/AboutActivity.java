/*
 * Shows the app name and version at once, then fills five text views from an AboutusRequest when
 * the network is up. The request reports back through the ajaxCallBack field. On failure it toasts
 * the server message, and on success it copies each field of AboutusModle into its view. The home
 * button in the action bar closes the screen.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.galnovik.allnetmodle.AboutusModle;
import com.galnovik.allnetrequst.AboutusRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 关于页面: 显示当前版本, 并通过 AboutusRequest 取回简介、帮助、声明与隐私说明。
 */
public class AboutActivity extends BaseActivity {

	private TextView mDesView, mInfoView, mHelpView, mDeclareView, mPrivateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ActionBar bar = getActionBar();
		bar.setTitle("关于");
		bar.setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " V" + mKXApp.GetVersion());
		// These views stay empty until onSuccess fills them, or for good if the request fails or
		// there is no network.
		mDesView = (TextView) findViewById(R.id.about_des);
		mInfoView = (TextView) findViewById(R.id.about_info);
		mHelpView = (TextView) findViewById(R.id.about_help);
		mDeclareView = (TextView) findViewById(R.id.about_declare);
		mPrivateView = (TextView) findViewById(R.id.about_private);

		if (mKXApp.isConn()) {
			// Creating the request sends it. Results arrive in ajaxCallBack, which is a field
			// initializer and so already assigned before onCreate runs.
			new AboutusRequest(ajaxCallBack);
		} else {
			showCustomToast(R.string.net_error_tip);
		}
	}

	private AjaxCallBack<AboutusModle> ajaxCallBack = new AjaxCallBack<AboutusModle>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(AboutusModle t) {
			// A null body leaves every text view unchanged.
			if (t != null) {
				mDesView.setText(t.des);
				mInfoView.setText(t.info);
				mHelpView.setText(t.help);
				mDeclareView.setText(t.declare);
				mPrivateView.setText(t.privateinfo);
			}
			super.onSuccess(t);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
