/*
 * Drives the three recovery steps from the phone field, whose text is read again by each request.
 * The first two steps also send the account stored under "account" and checktype 2. Each step
 * opens a progress dialog that its own callback hides. The code button also starts a TimeCount
 * that relabels it every second for 60 seconds and makes it clickable again at the end.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.allnetmodle.DoUpdatePasswordModle;
import com.galnovik.allnetrequst.CheckFigureWisCodeRequest;
import com.galnovik.allnetrequst.DoUpdatePasswordRequest;
import com.galnovik.allnetrequst.GetFigureWisCodeRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.util.L;

/**
 * Password recovery in three steps. First an SMS code is requested, then it is checked, then the
 * new password is sent. The check button and the reset layout stay hidden until the matching
 * request returns status 1.
 */
public class ForgetPasswordActivity extends BaseActivity {
	private XXApp btAPP;
	private LinearLayout phone_need_layout;
	private LinearLayout reset_pass_layout;
	private Button get_vacode_btn;
	private Button find_pass_btn;
	private EditText phone_num_input;
	protected static final int RESULT_LOAD_IMAGE = 6;
	protected static final int RESULT_CUT_PHOTO = 97;
	CustomProgressDialog loaddia;
	/**
	 * A new TimeCount is created on every click of the code button.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btAPP= (XXApp) getApplication(); 
		setContentView(R.layout.activity_forget_password);
		this.setTitle("密码找回");
		ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		initview();
	}
	public void initview(){
		phone_num_input= (EditText) findViewById(R.id.phone_num_input);
		reset_pass_layout= (LinearLayout) findViewById(R.id.reset_pass_layout);
		phone_need_layout= (LinearLayout) findViewById(R.id.reset_pass_layout);
		get_vacode_btn= (Button) findViewById(R.id.get_vacode_btn);
		get_vacode_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View arg0) {
				// The phone number is locked while a code is pending. It is unlocked again when no
				// request goes out, when it fails, or when the server answers with a status other
				// than 1.
				phone_num_input.setEnabled(false);
				// 60000 ms in total with a tick every 1000 ms, so the label counts down from about
				// 59 seconds.
				time = new TimeCount(60000, 1000);
				time.start();
				// The countdown starts before this call, so it keeps running even when
				// RequestverData finds no connection.
				RequestverData(2,"");
			} 
		});
		find_pass_btn= (Button) findViewById(R.id.find_pass_btn);
		// Stays hidden until ajaxCallBack sees status 1 for the SMS step.
		find_pass_btn.setVisibility(View.GONE);
		find_pass_btn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View arg0) {
				RequestcodeData(2,"");
			} 
		});
		findViewById(R.id.reset_pass_btn).setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View arg0) {
				// Unlike the other two steps, this one is sent without the btAPP.isConn() check
				// and without the stored account, only with the phone text and the password.
				String pwd = ((EditText) findViewById(R.id.user_pass_input)).getText().toString();
				showAshDialog("请求提交中..请稍候...");
				new DoUpdatePasswordRequest(passajaxCallBack, phone_num_input.getText().toString(), pwd);
			} 
		});
	}

	/**
	 * Callback of the SMS step. Status 1 reveals find_pass_btn. A null model leaves the phone
	 * field disabled, because only the failure and non-1 branches re-enable it.
	 */
	private AjaxCallBack<CheckMesCodeModle> ajaxCallBack = new AjaxCallBack<CheckMesCodeModle>() { 
		@Override 
		public void onFailure(Throwable t, int errorNo, String strMsg) { 
			hideAshDialog();
			showCustomToast("服务器异常 "+strMsg); 
			phone_num_input.setEnabled(true);
			super.onFailure(t, errorNo, strMsg); 
		} 

		@Override 
		public void onSuccess(CheckMesCodeModle t) { 
			hideAshDialog();
			if(t==null){
				showCustomToast("数据错误");
			}else{
				L.e("返回找回密码短信"+t.status);
				if (t.status == 1) { 
					find_pass_btn.setVisibility(View.VISIBLE);
					showCustomToast(t.info);
				} else {
					phone_num_input.setEnabled(true);
					showCustomToast(t.info); 
				}
				super.onSuccess(t); 
			} 
		} 

	}; 
	/**
	 * Callback of the code check. Status 1 reveals reset_pass_layout. No branch here re-enables
	 * the phone field, so it stays locked from the first step.
	 */
	private AjaxCallBack<CheckMesCodeModle> codeajaxCallBack = new AjaxCallBack<CheckMesCodeModle>() { 
		@Override 
		public void onFailure(Throwable t, int errorNo, String strMsg) { 
			hideAshDialog();
			showCustomToast("服务器异常 "+strMsg); 
			super.onFailure(t, errorNo, strMsg); 
		} 

		@Override 
		public void onSuccess(CheckMesCodeModle t) { 
			hideAshDialog();
			if(t==null){
				showCustomToast("数据错误");
			}else{
				L.e("返回找回密码信息"+t.status);
				if (t.status == 1) { 
					reset_pass_layout.setVisibility(View.VISIBLE);
					showCustomToast(t.info);
				} else {
					showCustomToast(t.info); 
				}
				super.onSuccess(t); 
			} 
		} 

	}; 
	/**
	 * Result of the new password. Status 1 closes the screen.
	 */
	private AjaxCallBack<DoUpdatePasswordModle> passajaxCallBack = new AjaxCallBack<DoUpdatePasswordModle>() { 
		@Override 
		public void onFailure(Throwable t, int errorNo, String strMsg) { 
			hideAshDialog();
			showCustomToast("服务器异常 "+strMsg); 
			super.onFailure(t, errorNo, strMsg); 
		} 

		@Override 
		public void onSuccess(DoUpdatePasswordModle t) { 
			hideAshDialog();
			if(t==null){
				showCustomToast("数据错误");
			}else{
				showCustomToast(t.info);
				if (t.status == 1) { 
					finish();
				}
				super.onSuccess(t); 
			} 
		} 

	}; 
	/**
	 * When offline, the phone field is unlocked at once and no dialog opens, but the countdown
	 * started by the click still disables the button.
	 */
	private void RequestverData(int checktype,String doccardurl){
		if(!btAPP.isConn()){
			showCustomToast("网络异常，请稍后再试");
			phone_num_input.setEnabled(true);
		}else{
			String useracc = PreVals.getString(this, "account", "");
			String phonenum=phone_num_input.getText().toString();
			AjaxParams postParams=new AjaxParams();
			// The int is sent as its decimal string, for example "2".
			postParams.put("checktype",""+checktype);
			postParams.put("useracc",useracc);
			postParams.put("phonenum",phonenum);
			showAshDialog("请求提交中..请稍候...");
			new GetFigureWisCodeRequest(ajaxCallBack, postParams);
		}
	}
	/**
	 * Sends the fields of RequestverData plus the typed code, to another request class and callback.
	 */
	private void RequestcodeData(int checktype,String doccardurl){
		// Unlike RequestverData, the offline branch here does not touch the phone field's enabled
		// state.
		if(!btAPP.isConn()){
			showCustomToast("网络异常，请稍后再试");
		}else{
			String useracc = PreVals.getString(this, "account", "");
			String phonenum=phone_num_input.getText().toString();
			AjaxParams postParams=new AjaxParams();
			postParams.put("checktype",""+checktype);
			postParams.put("useracc",useracc);
			postParams.put("phonenum",phonenum);
			// The code is read from its field at the moment of sending.
			postParams.put("code",((EditText) findViewById(R.id.ver_code_input)).getText().toString());
			showAshDialog("请求提交中..请稍候...");
			new CheckFigureWisCodeRequest(codeajaxCallBack, postParams);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
		}
		@Override
		public void onFinish() {//计时完毕时触发
			get_vacode_btn.setText("获取");
			get_vacode_btn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			get_vacode_btn.setClickable(false);
			// Integer division shows whole seconds: 45300 ms left gives "45秒".
			get_vacode_btn.setText(millisUntilFinished /1000+"秒");
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns false even when the home item closes the screen.
		return false;
	}
}
