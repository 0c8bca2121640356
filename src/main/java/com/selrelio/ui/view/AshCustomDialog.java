/*
 * Builds a configurable confirm dialog from a layout supplied by the caller, with its behaviour
 * chosen by a mode number. The constructors only store their arguments. onCreate inflates the
 * layout, looks up the fixed set of ids it expects and then sets visibility by mode. Below 1
 * replaces the title and message with the exit strings. 3 swaps the confirm button for share
 * options. 4 shows only the confirm button, as a system alert that ignores outside taps. onClick
 * dismisses the dialog and reports the clicked view together with a toggle count for the radio
 * button, which itself only flips its drawable.
 */
package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.selrelio.util.L;

public class AshCustomDialog extends Dialog implements
		android.view.View.OnClickListener
{
	Context mcontext;
	public static final int TOAST_TIME = 1000;
	/**
	 * Starts at 0 and only ever increases, so its parity, not its value, reflects the checked
	 * state reported to the listener.
	 */
	private int check_count = 0;// 记录选中以及取消选中
	private int dialog_mode = 0;// 弹出对话框的模式 小于1为默认的退出对话框，3显示分享布局

	// 4 隐藏取消按钮，且点击外部不消失
	/** 布局文件必须要有的控件：标题【title_text】、内容【message_text】、按钮【confirm_btn】和【cancel_btn】等 */
	private String mtitle;
	private String mmessage;
	private RadioButton myRadioButton;
	// 调用者监听器
	public OnSureClickListener mListener;
	// 全局变量
	private TextView title_text;
	private TextView message_text;
	private Button confirmBtn;
	private Button cancelBtn;
	private LinearLayout check_layout;
	private LinearLayout share_layout;
	private LinearLayout share_weixin_friend;
	private LinearLayout share_weixin_timeline;
	private LinearLayout share_weibo;
	private boolean mshowcheck = true;
	int layoutRes;// 布局ID

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 */
	public AshCustomDialog(Context context)
	{
		// Stores only the context; layoutRes and the listener keep their defaults of 0 and null.
		super(context);
		mcontext = context;
	}

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 * @param theme
	 *            样式
	 * @param resLayout
	 *            资源布局
	 * @param listener
	 *            调用者的监听器
	 */
	public AshCustomDialog(Context context, int theme, int resLayout,
			OnSureClickListener listener)
	{
		// Title, message and check keep their defaults: mode stays 0, so onCreate supplies the
		// exit texts, and the checkbox row shows because mshowcheck starts true.
		super(context, theme);
		mcontext = context;
		mListener = listener;
		layoutRes = resLayout;
	}

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 * @param theme
	 *            样式
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param check
	 *            是否显示复选框
	 * @param mode
	 *            模式：大于等于1时为非默认，小于1为默认
	 * @param resLayout
	 *            资源布局
	 * @param listener
	 *            监听器
	 */
	public AshCustomDialog(Context context, int theme, String title,
			String message, boolean check, int mode, int resLayout,
			OnSureClickListener listener)
	{
		super(context, theme);
		mcontext = context;
		mListener = listener;
		layoutRes = resLayout;
		mtitle = title;
		mmessage = message;
		mshowcheck = check;
		dialog_mode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		L.d("设置布局");
		// Example: mode 0 or -1 overwrites any title and message passed to the constructor with
		// the exit strings, while modes 1 to 4 keep them.
		if (dialog_mode < 1)
		{
			mtitle = mcontext.getString(R.string.exit);
			mmessage = mcontext.getString(R.string.exit_dialog_title);
		}

		title_text = (TextView) findViewById(R.id.title_text);
		message_text = (TextView) findViewById(R.id.message_text);
		check_layout = (LinearLayout) findViewById(R.id.check_layout);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);

		title_text.setText(mtitle);
		message_text.setText(mmessage);
		if (mshowcheck)
		{
			check_layout.setVisibility(View.VISIBLE);
		} else
		{
			check_layout.setVisibility(View.GONE);
		}
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		myRadioButton = (RadioButton) findViewById(R.id.my_rbtn);
		share_weixin_friend = (LinearLayout) findViewById(R.id.share_weixin_friend);
		share_weixin_timeline = (LinearLayout) findViewById(R.id.share_weixin_timeline);
		share_weibo = (LinearLayout) findViewById(R.id.share_weibo);
		// This runs after the checkbox branch, so mode 3 hides the checkbox even when check was
		// true. Modes other than 3 and 4 leave share_layout as the layout file sets it.
		if (dialog_mode == 3)
		{
			check_layout.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.GONE);
			share_layout.setVisibility(View.VISIBLE);
		}

		if (dialog_mode == 4)
		{
			check_layout.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			share_layout.setVisibility(View.GONE);
			// TYPE_SYSTEM_ALERT places the dialog above other applications' windows; Android
			// requires the SYSTEM_ALERT_WINDOW permission for this window type.
			getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			this.setCanceledOnTouchOutside(false);//点击外部不消失
		}

		// Listeners are attached in every mode, but views set to GONE receive no taps, so in mode
		// 4 only confirm can be clicked.
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		myRadioButton.setOnClickListener(this);

		share_weixin_friend.setOnClickListener(this);
		share_weixin_timeline.setOnClickListener(this);
		share_weibo.setOnClickListener(this);

	}

	public interface OnSureClickListener
	{
		/** 点击按钮时调用此方法 */
		public abstract void OnClickSure(View view, int checkcount);

		// 第一个参数：确定具体的哪个按钮被点击
		/** 第二个参数 checkcount 为复选按钮被点击的次数，奇数为选中状态 */

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Cancel, the three share targets and confirm all dismiss first and then report the
		// current check_count, so the listener sees the final parity.
		case R.id.cancel_btn:
			dismiss();
			mListener.OnClickSure(v, check_count);
			break;
		case R.id.share_weixin_friend:
			dismiss();
			mListener.OnClickSure(v, check_count);
			break;
		case R.id.share_weixin_timeline:
			dismiss();
			mListener.OnClickSure(v, check_count);
			break;
		case R.id.share_weibo:
			dismiss();
			mListener.OnClickSure(v, check_count);
			break;
		case R.id.my_rbtn:
			// Example: a second tap gives 2 and shows the unchecked drawable, and a third gives 3
			// and shows the checked one; the dialog stays open throughout.
			check_count++;
			// check_count%2==0表示第2,4,6,8...触发,按钮放弃选中状态(偶数为本身默认没选中)
			if (check_count % 2 == 0)
			{
				myRadioButton.setButtonDrawable(mcontext.getResources()
						.getDrawable(R.drawable.radio)); // 初始状态
			} else
			{ // =1表示第1,3,5,7...触发，按钮选中状态
				myRadioButton.setButtonDrawable(mcontext.getResources()
						.getDrawable(R.drawable.radio_check)); // 选中状态图像
			}
			break;
		case R.id.confirm_btn:
			dismiss();
			mListener.OnClickSure(v, check_count);
			break;
		// Unknown ids are ignored and the dialog stays open.
		default:

			break;
		}

	}
}
