/*
 * Shows a titled dialog with up to four text menu rows and a cancel button, built from the
 * util_choice_dialog layout. The constructor only stores the texts and the listener. onCreate
 * inflates the layout, fills the views, hides rows whose text is empty and routes every click to
 * onClick. Tapping a visible row dismisses the dialog and then passes that row's view to the
 * listener. Cancel only dismisses.
 */
package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.selrelio.util.L;

public class AshChoiceDialog extends Dialog implements android.view.View.OnClickListener
{
	Context mcontext;
	private String mtitle;
	private String mmenu1txt;
	private String mmenu2txt;
	private String mmenu3txt;
	private String mmenu4txt;
	public static final int TOAST_TIME = 1000;
	public OnSureClickListener mListener;
	private boolean mshowcheck = true;

	private TextView title_text;
	private LinearLayout mmenu1btn;
	private LinearLayout mmenu2btn;
	private LinearLayout mmenu3btn;
	private LinearLayout mmenu4btn;
	private TextView mmenu1;
	private TextView mmenu2;
	private TextView mmenu3;
	private TextView mmenu4;
	private Button cancelbtn;

	int layoutRes;// 布局ID

	public AshChoiceDialog(Context context, String title, String menu1txt,
			String menu2txt, String menu3txt, String menu4txt,
			OnSureClickListener listener)
	{
		// Applies the mydialogstyle theme; no views are touched here because they exist only once
		// onCreate has set the layout.
		super(context, R.style.mydialogstyle);
		mcontext = context;
		mtitle = title;
		mmenu1txt = menu1txt;
		mmenu2txt = menu2txt;
		mmenu3txt = menu3txt;
		mmenu4txt = menu4txt;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_choice_dialog);
		L.d("设置布局");
		title_text = (TextView) findViewById(R.id.title_text);
		mmenu1btn = (LinearLayout) findViewById(R.id.menu_1_layout);
		mmenu2btn = (LinearLayout) findViewById(R.id.menu_2_layout);
		mmenu3btn = (LinearLayout) findViewById(R.id.menu_3_layout);
		mmenu4btn = (LinearLayout) findViewById(R.id.menu_4_layout);
		cancelbtn = (Button) findViewById(R.id.cancel_btn);
		mmenu1 = (TextView) findViewById(R.id.menu_1_text);
		mmenu1.setText(mmenu1txt);
		mmenu2 = (TextView) findViewById(R.id.menu_2_text);
		mmenu2.setText(mmenu2txt);
		mmenu3 = (TextView) findViewById(R.id.menu_3_text);
		mmenu3.setText(mmenu3txt);
		mmenu4 = (TextView) findViewById(R.id.menu_4_text);
		mmenu4.setText(mmenu4txt);
		
		// 菜单文字为空时隐藏该菜单项
		if("".equals(mmenu1txt))
		{
			// A null menu text does not equal the empty string, so its row stays visible rather
			// than being hidden.
			mmenu1btn.setVisibility(View.GONE);
		}
		
		
		if("".equals(mmenu2txt))
		{
			mmenu2btn.setVisibility(View.GONE);
		}
		
		if("".equals(mmenu3txt))
		{
			mmenu3btn.setVisibility(View.GONE);
		}
		
		if("".equals(mmenu4txt))
		{
			mmenu4btn.setVisibility(View.GONE);
		}
		
		title_text.setText(mtitle);

		// All five views share this dialog as their click listener, and onClick tells them apart
		// by view id.
		mmenu1btn.setOnClickListener(this);
		mmenu2btn.setOnClickListener(this);
		mmenu3btn.setOnClickListener(this);
		mmenu4btn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);

	}

	/**
	 * The view passed in is the clicked menu_N_layout row, so an implementer compares its id to
	 * choose the action.
	 */
	public interface OnSureClickListener
	{
		/** 点击菜单项时调用此方法 */
		public abstract void OnClickSure(View view);
		// 参数：确定具体的哪个菜单项被点击

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.menu_1_layout:
			// Dismissing before the callback means the dialog is already closed when the listener
			// runs, even if the listener throws or opens another dialog.
			dismiss();
			mListener.OnClickSure(v);
			break;
		case R.id.menu_2_layout:
			dismiss();
			mListener.OnClickSure(v);
			break;
		case R.id.menu_3_layout:
			dismiss();
			mListener.OnClickSure(v);
			break;
		case R.id.menu_4_layout:
			dismiss();
			mListener.OnClickSure(v);
			break;
		// The cancel button, and any other id, closes the dialog without notifying the listener.
		default:
			dismiss();
			break;
		}
	}
}
