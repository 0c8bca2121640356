/*
 * Collects free-text feedback or, when the mode read under "now_mode" is 1, a complaint about a
 * target whose id, account and nickname are read under other keys. A text watcher keeps a
 * remaining-characters counter against maxnum. The send button checks length and emptiness before
 * RequestComData posts the text with the stored account and the target fields. RequestComData
 * opens a progress dialog that only ajaxCallBack closes, and that callback clears the input once
 * any response model arrives.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.AddFeedbackModle;
import com.galnovik.allnetrequst.AddFigureFeedBackRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.L;
import com.selrelio.util.T;

public class FeedBackActivity extends SwipeBackActivity {
	private XXApp btAPP;
	private EditText mFeedBackEt;
	private EditText cp_target_et;
	private LinearLayout complain_target_layout;
	private Button mSendBtn;
	private String resultcontent;
	/**
	 * Mode 1 selects complaint mode; every other value, including the default 0, is plain
	 * feedback.
	 */
	private int nowmode=0;
	private int cp_target_comid;
	private String cp_target_uacc;
	private String cp_target_nick;
	/**
	 * Single limit shared by the counter and the send check.
	 */
	private int maxnum=999;
	/**
	 * Holds the text length first, then either the characters left or the characters over the
	 * limit.
	 */
	private int nowlen;
	private TextView feed_text_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_feed_back);
		ActionBar actionBar = getActionBar(); 
		// The target values are read even in feedback mode, and RequestComData sends them in both
		// modes.
		nowmode=getIntByKey("now_mode");
		cp_target_comid=getIntByKey("now_cp_comid");
		cp_target_uacc=getStringByKey("now_cp_uacc");
		cp_target_nick=getStringByKey("now_cp_nick");
		this.setTitle("问题反馈");
		btAPP = (XXApp) getApplication();  
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		feed_text_num= (TextView) findViewById(R.id.feed_text_num);
		complain_target_layout= (LinearLayout) findViewById(R.id.complain_target_layout);
		mFeedBackEt = (EditText) findViewById(R.id.feed_info);
		cp_target_et = (EditText) findViewById(R.id.complain_target);
		if(nowmode==1){
			mFeedBackEt.setHint("请输入要投诉的内容");
			complain_target_layout.setVisibility(View.VISIBLE);
			// Only the visible field is prefilled; the request sends cp_target_nick, not whatever
			// is typed into cp_target_et.
			cp_target_et.setText(cp_target_nick);
		}else{
			mFeedBackEt.setHint("请填写您的意见和建议，以帮助我们完善和改进医酷，谢谢: >。");
			complain_target_layout.setVisibility(View.GONE);
		}
		mFeedBackEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resultcontent=mFeedBackEt.getText().toString();
				nowlen=resultcontent.length();
				// With 990 characters the counter shows "9/999" in gray; with 1000 it shows
				// "-1/999" in red.
				if(nowlen<=maxnum){
					nowlen=maxnum-nowlen;
					feed_text_num.setTextColor(getResources().getColor(R.color.gray));
					feed_text_num.setText(String.valueOf(nowlen)+"/"+maxnum);
				}else{
					nowlen=nowlen-maxnum;
					feed_text_num.setTextColor(Color.RED);
					feed_text_num.setText("-"+String.valueOf(nowlen)+"/"+maxnum);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSendBtn = (Button) findViewById(R.id.feed_Send_Btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				String content = mFeedBackEt.getText().toString();
				// Length is checked before emptiness, so exactly 999 characters is accepted and
				// 1000 is rejected.
				if(content.length()>maxnum){
					T.showShort(FeedBackActivity.this, "反馈内容过长！");
				}else{
					if (!TextUtils.isEmpty(content)) { 
						RequestComData();  
					} else { 
						T.showShort(FeedBackActivity.this, "请输入反馈内容！"); 
					}
				}
			} 
		}); 
	} 
	private AjaxCallBack<AddFeedbackModle> ajaxCallBack = new AjaxCallBack<AddFeedbackModle>() { 
		@Override 
		public void onFailure(Throwable t, int errorNo, String strMsg) { 
			hideAshDialog();
			showCustomToast("服务器异常 "+strMsg); 
			super.onFailure(t, errorNo, strMsg); 
		} 

		@Override 
		public void onSuccess(AddFeedbackModle t) { 
			hideAshDialog();
			if(t==null){
				showCustomToast("数据错误");
			}else{
				L.e("返回评论文本");
				// The input is cleared on any non-null response, whatever its status, and both
				// status branches show t.info.
				mFeedBackEt.setText(""); 
				if (t.status == 1) { 
					showCustomToast(t.info);
				}else{
					showCustomToast(t.info);
				}
				super.onSuccess(t); 
			} 
		} 

	};
	private void RequestComData(){
		// When offline, no dialog is shown and nothing is sent, so the typed text stays.
		if(!btAPP.isConn()){
			showCustomToast("网络异常，请稍后再试");
		}else{
			String useracc = PreVals.getString(this, "account", "");
			AjaxParams postParams=new AjaxParams();
			postParams.put("userid", useracc);
            postParams.put("cpcomid", "" + cp_target_comid);
            postParams.put("cpuacc", cp_target_uacc);
            postParams.put("cpunick", cp_target_nick);
			postParams.put("comtext", mFeedBackEt.getText().toString());
			showAshDialog("反馈提交中..请稍候...");
			new AddFigureFeedBackRequest(ajaxCallBack, postParams);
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
		// Returns false even after handling the home button.
		return false;
	}
}
