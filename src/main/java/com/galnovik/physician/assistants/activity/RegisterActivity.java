/*
 * First step of sign-up, which checks that the user owns a phone number. Tapping the get-code
 * button locks the phone field and starts a 60-second countdown on the button. It then posts the
 * check type, the stored account and the phone number through GetFigureWisCodeRequest. A status of
 * 1 reveals the hidden submit button, which posts the typed code and the number through
 * CheckFigureWisCodeRequest. A second status of 1 opens RegisterFinalActivity with the number and
 * closes this screen.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.allnetrequst.CheckFigureWisCodeRequest;
import com.galnovik.allnetrequst.GetFigureWisCodeRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.util.L;

public class RegisterActivity extends BaseActivity implements  
android.view.View.OnClickListener {

	protected static final int RESULT_LOAD_IMAGE = 6;
	protected static final int RESULT_CUT_PHOTO = 97;

	private XXApp btAPP;

	/**
	 * Countdown that drives the get-code button label; a new one is created on every tap of that
	 * button.
	 */
	private TimeCount time;

	private EditText phone_num_input; // 手机号码

	private EditText ver_code_input; // 验证码

	private Button get_ver_code; // 获取验证码按钮

	private Button submit_code;

	CustomProgressDialog loaddia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		btAPP = (XXApp) getApplication();
		setContentView(R.layout.activity_reg_step1);
		setTitle("注册医酷账号");
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		initview();
	}

	public void initview() {

		phone_num_input = (EditText) findViewById(R.id.phone_num_input);
		ver_code_input = (EditText) findViewById(R.id.ver_code_input);
		get_ver_code = (Button) findViewById(R.id.get_ver_code);
		get_ver_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locking the number here keeps the number the code was sent to the same as the
				// one later checked and passed on; the failure paths of RequestverData and
				// ajaxCallBack unlock it again.
				phone_num_input.setEnabled(false);
				// 60000 ms in 1000 ms steps: the label shows the remaining whole seconds, for
				// example 42500 ms left gives 42500 / 1000 = 42. The countdown runs even if the
				// request that follows is refused for lack of network.
				time = new TimeCount(60000, 1000);
				time.start();
				RequestverData(1, "");
			}
		});

		submit_code = (Button) findViewById(R.id.submit_code);
		// Hidden until a code request returns status 1, so a code cannot be checked before one has
		// been requested.
		submit_code.setVisibility(View.GONE);
		submit_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestcodeData(1, "");
			}
		});

	}

	/**
	 * Callback for the code request; any outcome other than status 1 unlocks the phone field so
	 * the user can correct the number and ask again.
	 */
	private AjaxCallBack<CheckMesCodeModle> ajaxCallBack = new AjaxCallBack<CheckMesCodeModle>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			phone_num_input.setEnabled(true);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(CheckMesCodeModle t) {
			hideAshDialog();
			if (null == t) {
				showCustomToast("数据错误");
			} else {
				L.e("注册返回信息" + t.status);
				if (t.status == 1) {
					submit_code.setVisibility(View.VISIBLE);
					showCustomToast(t.info);
				} else {
					showCustomToast(t.info);
					phone_num_input.setEnabled(true);
				}
				super.onSuccess(t);
			}
		}
	};

	/**
	 * Callback for the code check; only status 1 moves on to the next step, otherwise the server's
	 * info text is shown and the user may retype the code.
	 */
	private AjaxCallBack<CheckMesCodeModle> codeajaxCallBack = new AjaxCallBack<CheckMesCodeModle>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(CheckMesCodeModle t) {
			hideAshDialog();
			if (null == t) {
				showCustomToast("数据错误");
			} else {
				L.e("返回验证信息" + t.status);
				if (t.status == 1) {

					showCustomToast(t.info);
					Intent nowintent = new Intent(RegisterActivity.this,
							RegisterFinalActivity.class);
					// The number is read from the still-locked field, so the next screen receives
					// the number that was verified.
					nowintent.putExtra("getphonenum", phone_num_input.getText()
							.toString());
					startActivity(nowintent);
					finish();
				} else {
					showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}
	};

	// 获取验证码逻辑
	private void RequestverData(int checktype, String doccardurl) {
		// Offline, no request is sent, and the field locked by the click handler must be unlocked
		// here.
		if (!btAPP.isConn()) {
			showCustomToast("网络异常，请稍后再试");
			phone_num_input.setEnabled(true);
			return;
		} else {

			// Account saved in preferences under "account", which RegisterFinalActivity writes
			// after a successful sign-up; an empty string is sent when none is stored.
			String useracc = PreVals.getString(RegisterActivity.this, "account",
					"");
			String phonenum = phone_num_input.getText().toString();

			AjaxParams postParams = new AjaxParams();

			postParams.put("checktype", "" + checktype);
			postParams.put("useracc", useracc);
			postParams.put("phonenum", phonenum);
			showAshDialog("请求提交中..请稍候...");
			new GetFigureWisCodeRequest(ajaxCallBack, postParams);
		}
	}

	// 提交校验逻辑
	private void RequestcodeData(int checktype, String doccardurl) {
		if (!btAPP.isConn()) {
			showCustomToast("网络异常，请稍后再试");
			return;
		} else {

			String phonenum = phone_num_input.getText().toString();

			AjaxParams postParams = new AjaxParams();

			postParams.put("code", ver_code_input.getText().toString());
			postParams.put("phonenum", phonenum);
			showAshDialog("请求提交中..请稍候...");
			new CheckFigureWisCodeRequest(codeajaxCallBack, postParams);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_ver_code.setText("获取");
			get_ver_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-applied on every tick; onFinish is the only place that makes the button clickable
			// again.
			get_ver_code.setClickable(false);
			get_ver_code.setText(millisUntilFinished / 1000 + "秒");

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}
		// Returns false even after handling the home button.
		return false;
	}

	@Override
	public void onClick(View arg0) {

	}
}
