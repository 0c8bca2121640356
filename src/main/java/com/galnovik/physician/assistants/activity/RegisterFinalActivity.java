/*
 * Second step of sign-up, which creates the account for the phone number verified by
 * RegisterActivity. The number arrives in the "getphonenum" extra and is shown in a label.
 * RequestregData checks the password, confirmation, nickname and email locally, then posts them
 * with the number through AddFigureAccountRequest. On status 1 the account, password and verified
 * flag returned by the server are stored in preferences. NeweActivity is then opened as the root
 * of a new task.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.AddFigureAccountModle;
import com.galnovik.allnetrequst.AddFigureAccountRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.util.L;

public class RegisterFinalActivity extends BaseActivity implements
android.view.View.OnClickListener {

	protected static final int RESULT_LOAD_IMAGE = 6;
	protected static final int RESULT_CUT_PHOTO = 97;

	private XXApp btAPP;

	/**
	 * Taken from the "getphonenum" extra; if the extra is absent this is null and the label shows
	 * the text "null", because "" + null concatenates that word.
	 */
	private String getphonenum;

	private TextView user_phone_text;

	private EditText user_pass_input;
	private EditText user_passconf_input;
	private EditText user_nick_input;
	private EditText user_email_input;

	private Button accpt_register;

	CustomProgressDialog loaddia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		btAPP = (XXApp) getApplication();
		setContentView(R.layout.activity_reg_step2);
		getphonenum = getIntent().getStringExtra("getphonenum");
		setTitle("填写注册信息");
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		initview();
	}

	public void initview() {
		user_phone_text = (TextView) findViewById(R.id.user_phone_text);
		user_phone_text.setText("" + getphonenum);
		user_email_input = (EditText) findViewById(R.id.user_email_input);
		user_nick_input = (EditText) findViewById(R.id.user_nick_input);
		user_pass_input = (EditText) findViewById(R.id.user_pass_input);
		user_passconf_input = (EditText) findViewById(R.id.user_passconf_input);
		accpt_register = (Button) findViewById(R.id.accpt_register);
		accpt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestregData();
			}
		});
	}

	/**
	 * Callback for the account request; only status 1 stores credentials and leaves the screen,
	 * while any other status keeps the form open with the server's message.
	 */
	private AjaxCallBack<AddFigureAccountModle> ajaxCallBack = new AjaxCallBack<AddFigureAccountModle>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(AddFigureAccountModle t) {
			hideAshDialog();
			if (null == t) {
				showCustomToast("数据错误");
			} else {
				L.e("返回注册信息" + t.status);
				if (t.status == 1) {
					showCustomToast(t.info);
					String wxacc = t.wxacc;
					String wxpass = t.wxpass;
					int wxverified = t.wxverified;

					// Stores the values returned by the server rather than the typed ones;
					// "account" is the key RegisterActivity reads as useracc.
					PreVals.setString(RegisterFinalActivity.this, "account",
							wxacc);
					PreVals.setString(RegisterFinalActivity.this, "password",
							wxpass);
					PreVals.setInt(RegisterFinalActivity.this, "cpass",
							wxverified);

					Intent intent = new Intent(RegisterFinalActivity.this,
							NeweActivity.class);
					// Passes a flag value of 1 under "uploadcheck" to NeweActivity.
					intent.putExtra("uploadcheck", 1);
					// Together, the two flags make NeweActivity the only activity in its task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 登录页不留在主页之下
					startActivity(intent);
					finish();
				} else {
					showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}
	};

	// 填写资料逻辑
	private void RequestregData() {
		// The checks run in order and stop at the first failure with a toast. For example,
		// password "abc" with confirmation "abd" shows the mismatch message, and nickname and
		// email are never checked. Only emptiness is tested, with no check on length beyond one
		// character or on email format.
		if (!btAPP.isConn()) {
			showCustomToast("网络异常，请稍后再试");
			return;
		} else if (user_pass_input.getText().toString().length() < 1) {
			showCustomToast("请输入密码");
			return;
		} else if (!user_pass_input.getText().toString()
				.equals(user_passconf_input.getText().toString())) {
			showCustomToast("两次输入的密码不相同");
			return;
		} else if (user_nick_input.getText().toString().length() < 1) {
			showCustomToast("请输入昵称");
			return;
		} else if (user_email_input.getText().toString().length() < 1) {
			showCustomToast("请输入邮箱");
			return;
		} else {
			AjaxParams postParams = new AjaxParams();

			postParams.put("nickname", user_nick_input.getText().toString());
			postParams.put("password", user_pass_input.getText().toString());
			postParams.put("email", user_email_input.getText().toString());
			// The number is read back from the label, so it is the text set from the extra in
			// initview.
			postParams.put("phonenum", user_phone_text.getText().toString());
			showAshDialog("资料提交中..请稍候...");
			new AddFigureAccountRequest(ajaxCallBack, postParams);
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
