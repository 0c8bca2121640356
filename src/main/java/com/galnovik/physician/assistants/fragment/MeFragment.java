/*
 * Shows the signed-in user's own profile and presence, and links to the profile, signature,
 * settings, favorites and timeline screens. reload_usersta looks up the user's own roster row in
 * RosterProvider by account jid. It fills the nickname, region, signature, verification label,
 * avatar and avatar tap handler from that row. Presence is stored in PreVals as "status_mode"
 * ("chat" or "xa") with a matching "status_message". onViewCreated and the status dialog both
 * write these keys, and the dialog then asks the host's service to apply them on a worker thread.
 * The host activity must be a NeweActivity that implements FragmentCallBack.
 */
package com.galnovik.physician.assistants.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.EditTextActivity;
import com.galnovik.physician.assistants.activity.FragmentCallBack;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SettingActivity;
import com.galnovik.physician.assistants.activity.UserInfoActivity;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.fox.circleloadingdemo.CircleLoadingView;
import com.selrelio.figure.favorites.FigureFavoritesActivity;
import com.selrelio.figure.timeline.TimeLineActivity;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment {
	private FragmentCallBack mFragmentCallBack;
	private ScrollView mMeFileLayout;
	private RelativeLayout mMeLoadLayout;
	private ImageView mTitleStatusView;
	private ImageView mAvatarView;
	private TextView nicktext, signtext, regiontext,invinfo;
	private ImageView mSexView,invstamp;
	private NeweActivity mContext;
	private XXApp btAPP;
	/**
	 * Dialog item order is significant: index 0 maps to mode "chat" and index 1 to mode "xa", both
	 * here and in onViewCreated.
	 */
	private final String[] arraySta = new String[] { "在线", "隐身" };
	private int selectedStaIndex = 0;
	/**
	 * Built on the thread that constructs the fragment, which is the UI thread. The status worker
	 * thread posts its result message here.
	 */
	private Handler mainHandler = new Handler();
	private ContentResolver mContentResolver;
	/**
	 * Sent through getActivity().startActivityForResult, so the edited signature reaches the
	 * activity's onActivityResult rather than this fragment's.
	 */
	private final int RESULT_SEL_SIGN = 5;
	private CircleLoadingView circleLoadingView;
	private boolean loadend;
	/**
	 * Holds avatar URLs gathered across taps, with no duplicates, and is passed whole to
	 * PhotoActivity so it can page between them.
	 */
	private  List<String> pathesList= new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContentResolver stays null until this runs; reload_usersta checks for null and does
		// nothing before then.
		mContentResolver = getActivity().getContentResolver();
		// The cast throws ClassCastException if the host is not a NeweActivity.
		mContext = (NeweActivity) getActivity();
		btAPP = mContext.getKXApp();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.d("创建视图");
		mMeFileLayout = (ScrollView) view.findViewById(R.id.MyMyScroll);
		mMeLoadLayout = (RelativeLayout) view.findViewById(R.id.meprogress);
		mTitleStatusView = (ImageView) view.findViewById(R.id.stateicon);
		mAvatarView = (ImageView) view.findViewById(R.id.My_head);
		nicktext = (TextView) view.findViewById(R.id.My_logintoast);
		invinfo = (TextView) view.findViewById(R.id.invinfo);
		invstamp = (ImageView) view.findViewById(R.id.invstamp);
		regiontext = (TextView) view.findViewById(R.id.My_address);
		signtext = (TextView) view.findViewById(R.id.self_signature_txt);
		circleLoadingView = (CircleLoadingView) view
				.findViewById(R.id.view_loading);

		// Any stored value other than "chat" counts as invisible. For example, a stored "away"
		// becomes index 1 and is rewritten below as "xa" with the status_xa message, so the
		// preferences always end in one of the two known modes.
		int nowcheck = PreVals.getString(getActivity(), "status_mode", "chat").equals("chat") ? 0
				: 1;

		if (nowcheck == 0) {
			mTitleStatusView.setImageResource(R.drawable.status_online);
			PreVals.setString(getActivity(), "status_mode", "chat");
			PreVals.setString(getActivity(), "status_message",
					getString(R.string.status_chat));
		} else {
			mTitleStatusView.setImageResource(R.drawable.status_invisible);
			PreVals.setString(getActivity(), "status_mode", "xa");
			PreVals.setString(getActivity(), "status_message",
					getString(R.string.status_xa));
		}

		LinearLayout my_file = (LinearLayout) view.findViewById(R.id.my_file);
		my_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserInfoActivity.class));
				System.out.println("修改个人资料");
			}
		});
		ImageView my_file_sta = (ImageView) view.findViewById(R.id.stateicon);
		my_file_sta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_usersta_sel();
				System.out.println("修改个人资料");
			}
		});

		LinearLayout me_signature = (LinearLayout) view.findViewById(R.id.M_signature);
		me_signature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EditTextActivity.class);
				intent.putExtra("mtitle", "输入签名");
				// maxnum caps the signature at 50 characters in the editor.
				intent.putExtra("maxnum", 50);
				intent.putExtra("nowtext", mContext.getSelfData()
						.getSignature());
				intent.putExtra("mhint", "请输入您的个性签名");
				getActivity().startActivityForResult(intent, RESULT_SEL_SIGN);
			}
		});

		LinearLayout self_setting = (LinearLayout) view.findViewById(R.id.My_setting);
		self_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern: the request code is delivered to the activity.
				mContext.startActivityForResult(new Intent(mContext, SettingActivity.class), mContext.RESULT_SEL_SETTING);
			}
		});

		LinearLayout mfavorites = (LinearLayout) view
				.findViewById(R.id.my_favorites);
		mfavorites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FigureFavoritesActivity.class));
			}
		});

		LinearLayout mcharacter = (LinearLayout) view
				.findViewById(R.id.My_list_grally);
		mcharacter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TimeLineActivity.class));
			}
		});
		LinearLayout qb_center = (LinearLayout) view
				.findViewById(R.id.qb_center);
		qb_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.selrelio.util.T.showShort(getActivity(), "暂时无法充值。");
			}
		});
		// 资料可能在视图创建前已载入 (此时 reload_usersta 没有可写的视图), 创建后再显示一次
		reload_usersta();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_me, container,
				false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mFragmentCallBack = (FragmentCallBack) activity;
			L.d("Onattach");
			// On a first attach this runs before onCreate, so mContentResolver is still null and
			// the call returns without querying.
			reload_usersta();
		} catch (ClassCastException e) {
			// Rethrown with a message naming the host activity, so the failure shows which host
			// lacks the callback interface.
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	public void reload_usersta() {
		String selectWhere = "jid = ?";

		if (mContentResolver != null) {

			// The stored account is reduced to the jid form used as the roster key. If no account
			// is stored, the default is an empty string.
			String uself = XMPPUtil.parseJidAndServer(PreVals.getString(mContext, "account", ""));
			Cursor childCursor = mContentResolver.query(
					RosterProvider.CONTENT_URI, PreConf.ROSTER_QUERY,
					selectWhere, new String[] { uself }, null);
			L.e("查找到的自己数量为" + childCursor.getCount()+uself);
			// With no matching row, every view keeps its current content; the cursor is still
			// closed below.
			if (childCursor.getCount() > 0) {
				childCursor.moveToFirst();

				String usernick = childCursor
						.getString(childCursor
								.getColumnIndexOrThrow("alias"));

				final String avatarurl = childCursor
						.getString(childCursor
								.getColumnIndexOrThrow("u_icon"));

				String Region = childCursor
						.getString(childCursor
								.getColumnIndexOrThrow("region"));

				String Signature = childCursor
						.getString(childCursor
								.getColumnIndexOrThrow("signed"));

				childCursor
						.getInt(childCursor
								.getColumnIndexOrThrow("ispublic"));
				String pubInfo= childCursor
						.getString(childCursor
								.getColumnIndexOrThrow("pubinfo"));

				childCursor
						.getInt(childCursor
								.getColumnIndexOrThrow("j_sex"));
				L.e("重新加载用户数据 Me Fragment");
				// A missing region, or one of the placeholder strings tested here, clears the
				// field instead of showing the placeholder.
				if (Region != null && !Region.equals("null")
						&& !Region.equals("") && !Region.equals("未知"))
					regiontext.setText(Region);
				else
					regiontext.setText("");
				
				L.e("设置fragment昵称 ="+usernick);
				nicktext.setText(usernick);

				if (Signature != null && !Signature.equals(""))
					signtext.setText(Signature);
				else
					signtext.setText("这家伙很懒什么也没有留下");
				// 1 实名认证已通过 3 已提交数据待认证 其他实名认证未通过
				int cpass = PreVals.getInt(mContext, "cpass", 0);
				// Only cpass 1 shows the stamp. It shows pubInfo when present, otherwise a generic
				// verified label. Value 3 and all other values hide the stamp and show their own
				// label.
				if(cpass==1)
				{
					if(pubInfo!=null&&!pubInfo.equals(""))
					{
						invinfo.setText(pubInfo);
					}else
					{
						invinfo.setText("已认证用户");
					}	
					invstamp.setVisibility(View.VISIBLE);
				}else if(cpass==3)
				{
					invinfo.setText("待认证用户");
					invstamp.setVisibility(View.GONE);
				}else
				{
					invinfo.setText("未认证用户");
					invstamp.setVisibility(View.GONE);
				}

				// Each reload replaces the previous listener. The handler keeps the avatar URL
				// from that reload.
				mAvatarView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// A null or empty URL makes the tap do nothing.
						if(avatarurl!=null&&avatarurl.length()>=1)
						{
							if(!pathesList.contains(avatarurl))
							{
								pathesList.add(avatarurl);
							}
							
							// The URL was just ensured to be in the list, so this index is never
							// -1 here. For example, a tap on URL A gives [A] and key 0; a later
							// reload with URL B gives [A, B] and key 1.
							int nowkey = search_pathes(avatarurl);
							Intent intent = new Intent(getActivity().getWindow().getContext(),PhotoActivity.class);
							intent.putExtra("nowkey", nowkey);
							intent.putStringArrayListExtra("pathes",(ArrayList<String>) pathesList);
							// Request code 10 is started through the activity, so any result goes
							// to the activity.
							getActivity().startActivityForResult(intent, 10);
						}
						
					}
				});

				if (avatarurl != null && avatarurl.length() > 0) {
					L.d("重新加载头像");
					// The avatar loads only when a URL exists; otherwise the ImageView keeps
					// whatever it already shows.
					AshImgLoader imgLoader = new AshImgLoader(getActivity());
					imgLoader.loadBitmapByPath(2, avatarurl, mAvatarView, null);
				}
			}
			childCursor.close();
		}
	}

	/**
	 * Linear scan that returns the index of the first entry equal to fileurl, or -1 if none
	 * matches.
	 */
	private int search_pathes(String fileurl)
	{
		int rekey = -1;
		for(int i=0;i<pathesList.size();i++)
		{
			String now_url = pathesList.get(i);
			if(now_url.equals(fileurl))
			{
				rekey = i;
				break;
			}
		}
		return rekey;
		
	}
	
	public void setvis(boolean vis) {
		loadend = vis;
	}

	//聊天状态
	public void show_usersta_sel() {
		final Context mcontext = getActivity().getWindow().getContext();
		// Uses the same "chat"-or-not mapping as onViewCreated, so the dialog preselects the
		// current mode.
		int nowcheck = PreVals.getString(mcontext, "status_mode", "chat")
				.equals("chat") ? 0 : 1;
		Dialog ash_alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("请选择在线状态？")
				// 标题

				.setIcon(null)
				.setSingleChoiceItems(arraySta, nowcheck,// 设置单选项
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int which) { // 点击了哪一项
								// which is the tapped index in arraySta: 0 means online ("chat")
								// and 1 means invisible ("xa").
								selectedStaIndex = which;
								if (which == 0) {
									mTitleStatusView
											.setImageResource(R.drawable.status_online);
									PreVals.setString(mcontext, "status_mode",
											"chat");
									PreVals.setString(
											mcontext,
											"status_message",
											getString(R.string.status_chat));
								} else {
									mTitleStatusView
											.setImageResource(R.drawable.status_invisible);
									PreVals.setString(mcontext, "status_mode",
											"xa");
									PreVals.setString(mcontext,
											"status_message",
											getString(R.string.status_xa));
								}

								// The service call runs off the UI thread. The chosen index is
								// then posted to mainHandler as a message with what 1 and arg1 set
								// to that index.
								Thread thread = new Thread() {
									@Override
									public void run() {
										// Preferences are written before this thread starts, so
										// setStatusFromConfig reads the newly chosen mode and
										// message.
										mContext.getService()
												.setStatusFromConfig(); // 调用方法修改在线状态
										Message message = new Message();
										message.what = 1;
										message.arg1 = which;
										mainHandler.sendMessage(message);
									}
								};
								thread.start();

								// The dialog closes on the first choice, so one tap both applies
								// the status and dismisses the dialog.
								dialog.dismiss();
							}
						}).create();
		ash_alertDialog.show();
	}
}
