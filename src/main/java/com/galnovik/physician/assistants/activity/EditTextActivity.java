/*
 * A single-field text editor opened for a result. The caller passes a title, a length limit
 * (default 10), the initial text and a hint as extras. The caller gets the text back under
 * "nowinput" with RESULT_OK when the action bar's confirm button is pressed. Back and the home
 * arrow return RESULT_CANCELED with no data. A TextWatcher keeps a counter of the characters left
 * against the limit.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

/**
 * 
 * 自定义输入框
 *
 */
public  class EditTextActivity extends BaseActivity{
	private int maxnum;	//最大的数值
	private TextView meditnum;	//剩余的字数
	private EditText medittext;	//要填充的文本
	private String mtitle;	//显示的标题
	/**
	 * Reused: it first holds the text length, then the count remaining under the limit or the
	 * count over it.
	 */
	private int nowlen;	//现在剩余的值
	/**
	 * Refreshed on every text change; the confirm button reads the EditText directly instead.
	 */
	private String resultcontent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ash_edittext);
		
		Intent intent = getIntent();
		mtitle = intent.getStringExtra("mtitle");	//标题
		maxnum = intent.getIntExtra("maxnum",10);	//字符个数
		String defa = intent.getStringExtra("nowtext");
		String mhint = intent.getStringExtra("mhint");
		//设置自适应的action bar
		setActionBarLayout(R.layout.ash_actionbar_newe);
		
		medittext = (EditText) findViewById(R.id.editText);
		meditnum = (TextView) findViewById(R.id.edit_num);
		// 设置长度限制
		medittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxnum) });
		medittext.setHint(mhint);
		medittext.setText(defa);
		if(defa != null){
			nowlen = defa.length();
			if(nowlen >0){
				meditnum.setTextColor(this.getResources().getColor(R.color.gray));
				meditnum.setText(String.valueOf(nowlen) + "/" + maxnum);	//设置字符长度显示
			}
		}
		meditnum.setText(maxnum + "");	//设置剩余的数字
		
		//添加对应的TextWatcher
		medittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter reads remaining/max. With maxnum 10 and 7 characters it shows 3/10
				// in gray. Over the limit it shows the excess as a negative in red; 12 characters
				// would give -2/10.
				resultcontent = medittext.getText().toString();	//转化为String类型
				nowlen = resultcontent.length();	//长度
				if(nowlen <= maxnum){
					nowlen = maxnum - nowlen;	//剩余的字符数
					meditnum.setTextColor(EditTextActivity.this.getResources().getColor(R.color.gray));
					meditnum.setText(String.valueOf(nowlen) + "/" + maxnum);	//设置字符长度显示
				}else{
					nowlen = nowlen - maxnum;
					meditnum.setTextColor(Color.RED);
					meditnum.setText("-" + String.valueOf(nowlen) + "/" + maxnum);	//设置字符长度显示
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The caller gets no text.
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	
	/** 设置Action Bar的自定义导航区域 */
	public void setActionBarLayout(int layoutId) {
		// 获取当前的Action Bar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
			Button leftbtn = (Button) v.findViewById(R.id.custom_left_btn);
			leftbtn.setVisibility(View.GONE);
			Button middlebtn = (Button) v.findViewById(R.id.custom_middle_btn);
			middlebtn.setVisibility(View.GONE);
			
			Button surebtn = (Button) v.findViewById(R.id.custom_right_btn);
			surebtn.setText("\u786e\u5b9a");
			// 将输入的内容传递回去
			surebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The key the caller reads the edited text from.
					intent.putExtra("nowinput", medittext.getText().toString());
					setResult(RESULT_OK,intent);
					EditTextActivity.this.finish();
				}
			});
			// MATCH_PARENT in both directions makes the custom view fill the whole action bar.
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is treated the same as the home arrow: cancelled, with no text returned.
		setResult(RESULT_CANCELED);
		finish();
	}
}
