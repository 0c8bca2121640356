/*
 * Shows the user's own album as a timeline, with rows grouped by calendar day in an expandable
 * list under a profile header. The rows come from FavoritesProvider rows whose fav_group is 3.
 * When none are stored, or the "ReFreshTimeLine" preference is set, onCreate shows a dialog and
 * calls RequestNetData on a worker thread. netCallBack may replace the stored rows, and then posts
 * RESULT_SEL_NEAR_RE to mainHandler, which runs getListData and initExpandListView on the main
 * thread. Otherwise those two run directly. getListData fills groupList asynchronously, and the
 * adapter shares that list by reference.
 */
package com.selrelio.figure.timeline;

import android.app.ActionBar;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.AddFeedbackModle;
import com.galnovik.allnetmodle.GetFigureSelfItems;
import com.galnovik.allnetrequst.AddFigureFeedBackRequest;
import com.galnovik.allnetrequst.GetFigureSelfRequest;
import com.galnovik.base.tools.MaxExpandListView;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.physician.assistants.activity.ChangeWallpagerActivity;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.TimeUtil;
import com.selrelio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeLineActivity extends BaseActivity
{
	/************************************图像部分****************************/
	private MaxExpandListView expandlistView;
	/**
	 * One entry per run of same-day rows, appended by getListData's query callback. The adapter
	 * holds this same list, so the groups it adds show after notifyDataSetChanged.
	 */
	private List<GroupStatusEntity> groupList;
	private StatusExpandAdapter statusAdapter;
	/**
	 * Read from the "ReFreshTimeLine" preference. True forces a server sync even when rows are
	 * stored, and netCallBack clears the preference only after a successful rewrite.
	 */
	private boolean RefreshImg = false;
	/************************************公共部分****************************/
	private Handler mainHandler;
	private XXApp btAPP;

	/**
	 * Taken from the "uid" extra. Only when it is absent is the header filled from the current
	 * user's data.
	 */
	private String mUid;

	private ImageView mHead_Wallpager;
	private ImageView mHead_Avatar;
	private RelativeLayout mHead_wallpager_rel;
	private TextView mHead_Name;
	private ImageView mHead_Gender;
	private TextView mHead_Constellation;
	private TextView mHead_Sig;

	/********************发送访问部分*********************************/
	private final int RESULT_SEL_NEAR_RE = 87;  // 同步时光轴数据的消息

	private UserInfoResult mInfoResult;

	private EditText mFeedBackEt;
	/****************************数据库查询区********************/
	private static final String SORT_ORDER = "date DESC"; // 排序
	/**
	 * Every count, query, delete and insert here is limited to, or tagged with, group 3, so other
	 * groups in the provider are never touched.
	 */
	private static final String SELECT_IMAGE = "fav_group = 3";// 查询范围 

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline);
		ActionBar bar = getActionBar();
		RefreshImg = PreVals.getBoolean(this, "ReFreshTimeLine", false);
		btAPP = (XXApp) getApplication();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		//得到节点布局		
		expandlistView = (MaxExpandListView) findViewById(R.id.expandlist);
		// Created in onCreate on the main thread, so messages posted from the worker thread or
		// network callbacks run their UI work there.
		mainHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case RESULT_SEL_NEAR_RE:
						// arg1 is 1 only after the local table was rewritten. Any other value
						// means failure, no connection or empty data; the stored rows are shown
						// then, and with none the dialog is closed here.
						if (msg.arg1 != 1 && getSelfFavNum() < 1)
						{
							hideAshDialog();
							showCustomToast("没有相册数据");
						}
						else
						{
							getListData();
							initExpandListView();
						}
						break;
				}
			};
		};
		// For example, 0 stored rows leads to a sync, and so does 5 rows with the flag true. With
		// 5 rows and the flag false, the stored rows load at once with no network call.
		if (getSelfFavNum() < 1 || RefreshImg)
		{
			showAshDialog("记录同步中..请稍候...");
			// Each branch of RequestNetData and netCallBack posts RESULT_SEL_NEAR_RE, which is
			// what eventually closes this dialog.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					RequestNetData();
				}
			}).start();
		}
		else
		{
			getListData();
			initExpandListView();
		}
		// Runs after setContentView so the header views exist, and before init, because setInfo
		// writes into them.
		this.findViewById();
		this.setListener();
		init();
    }
	
	/**
	 * A private no-argument overload, separate from Activity.findViewById(int) used inside it.
	 */
	private void findViewById()
	{
		mHead_wallpager_rel = (RelativeLayout) findViewById(R.id.friendinfo_head_wallpager_rel);
		mHead_Wallpager = (ImageView) findViewById(R.id.friendinfo_head_wallpager);
		mHead_Avatar    = (ImageView) findViewById(R.id.friendinfo_head_avatar);
		mHead_Name = (TextView) findViewById(R.id.friendinfo_head_name);
		mHead_Gender = (ImageView) findViewById(R.id.friendinfo_head_gender);
		mHead_Constellation = (TextView) findViewById(R.id.friendinfo_head_constellation);
		mHead_Sig = (TextView) findViewById(R.id.friendinfo_head_sig);
	}

	private void setListener()
	{
		mHead_wallpager_rel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Request code 0. onActivityResult ignores both codes and just redraws the
				// wallpaper.
				startActivityForResult(new Intent(
						TimeLineActivity.this,
						ChangeWallpagerActivity.class), 0);
			}
		});
	}

	private void init()
	{
		// A caller that passes a uid gets the header exactly as the layout defines it.
		mUid = getIntent().getStringExtra("uid");
		if (mUid == null)
		{
			L.e("ID为空");
			mInfoResult = getSelfData();
			setInfo();
		}
	}

	private void setInfo()
	{
		L.e("mInfoResult.getName() =" + mInfoResult.getName());
		mHead_Name.setText(mInfoResult.getName());
		setTitle(mInfoResult.getName() + "的相册");
		String avatarurl = mInfoResult.getAvatar();
		new AshImgLoader(this).loadBitmapByPath(2, avatarurl, mHead_Avatar, null);
		mHead_Gender.setImageBitmap(Utils.getGender(getResources(), mInfoResult.getGender()));
		mHead_Constellation.setText(mInfoResult.getConstellation());
		mHead_Sig.setText(mInfoResult.getSignature());
		mHead_Wallpager.setImageBitmap(mKXApp.getTitleWallpager(mKXApp.mWallpagerPosition));
	}

	// 从壁纸选择返回: 显示所选壁纸
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result, cancel included, and re-reads the same wallpaper position that
		// setInfo uses.
		mHead_Wallpager.setImageBitmap(mKXApp.getTitleWallpager(mKXApp.mWallpagerPosition));
	}

	/**
	 * May run while groupList is still empty or partial, since getListData's query callback has
	 * not finished. Groups added later reach the list through notifyDataSetChanged.
	 */
	private void initExpandListView()
	{
		statusAdapter = new StatusExpandAdapter(this, groupList);
		expandlistView.setAdapter(statusAdapter);
		expandlistView.setGroupIndicator(null);
		expandlistView.setSelection(0);
		expandlistView.invalidate();
		expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{

				// Toggles the group itself. Returning true consumes the click so the default
				// handling does not toggle it a second time.
				if (!expandlistView.isGroupExpanded(groupPosition))
				{
					expandlistView.expandGroup(groupPosition);
				}
				else
				{
					expandlistView.collapseGroup(groupPosition);
				}
				return true;
			}
		});
		hideAshDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
			}
			break;
		}
		return false;
	}

	/**
	 * Synchronous count on the calling thread of the group 3 rows; 0 when there are none. onCreate
	 * and the handler use it to choose between syncing, loading or closing the dialog.
	 */
	public int getSelfFavNum()
	{
		Cursor cursor = getContentResolver().query(FavoritesProvider.CONTENT_URI, PreConf.FAV_FIELD, SELECT_IMAGE, null, null); // 直接进行查询 
		int nowsub = 0;
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			nowsub = cursor.getCount();
			cursor.close();
		}
		else
		{
			cursor.close();
		}
		return nowsub;

	}

	private void getListData()
	{
		groupList = new ArrayList<GroupStatusEntity>();
		// Despite the name, this is the sort order: highest _id first.
		String limit = "_id desc"; // 排序
		L.d("更新开始 =");
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(this.getContentResolver())
		{
			// 查询结束后更改UI
			protected void onQueryComplete(int token, Object cookie, Cursor cursor)
			{
				if (cursor.getCount() >= 1)
				{
					L.d("查询结果 =" + cursor.getCount());
					cursor.moveToFirst();
					// The walk starts at the last row and moves backwards. With the descending _id
					// sort, rows are visited from lowest _id to highest, which is insertion order.
					cursor.moveToLast();
					String lastGroupName = null;
					GroupStatusEntity gStatusEntity = new GroupStatusEntity();
					List<ChildStatusEntity> childList = new ArrayList<ChildStatusEntity>();
					boolean nowadd = false;
					for (int i = 0; i < cursor.getCount(); i++)
					{
						long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));//时间 				
						String nowGroupName = getMMDD(dateMilliseconds);
						// Groups form from runs of adjacent rows. Days A, A, B give group A with 2
						// children and group B with 1. Days A, B, A give three groups, two of them
						// named A.
						if (!nowGroupName.equals(lastGroupName))
						{
							lastGroupName = nowGroupName;
							gStatusEntity = new GroupStatusEntity();
							gStatusEntity.setGroupName(nowGroupName);
							childList = new ArrayList<ChildStatusEntity>();
							nowadd = true;
						}
						int fi_id = cursor.getInt(cursor.getColumnIndex("figureid"));//ID
						String fi_nick = cursor.getString(cursor.getColumnIndex("unick"));//昵称
						String fi_avatar = cursor.getString(cursor.getColumnIndex("uavatar"));//头像
						String fi_acc = cursor.getString(cursor.getColumnIndex("uacc"));//账号
						String cat_text = cursor.getString(cursor.getColumnIndex("fig_cattext"));//分类
						String fi_content = cursor.getString(cursor.getColumnIndex("fig_content"));//文本
						String pic = cursor.getString(cursor.getColumnIndex("pic_url"));//图像
						String rev_pic = cursor.getString(cursor.getColumnIndex("pic_review"));//图像
						String pic_height = cursor.getString(cursor.getColumnIndex("pic_height"));//图像缩放
						String vote_num = cursor.getString(cursor.getColumnIndex("vote_count"));//投票
						String com_num = cursor.getString(cursor.getColumnIndex("com_count"));//评论
						ChildStatusEntity childStatusEntity = new ChildStatusEntity();
						L.e("fi_auther =" + fi_acc);
						L.e("rev_pic =" + rev_pic);
						L.e("fi_content =" + fi_content);

						L.e("pic_height =" + pic_height);
						childStatusEntity.setFid(fi_id);
						childStatusEntity.setImagecontext(fi_content);
						childStatusEntity.setImageurl(pic);
						childStatusEntity.setImageRev(rev_pic);
						childStatusEntity.setImageHeight(pic_height);
						childStatusEntity.setVoteNum(vote_num);
						childStatusEntity.setComNum(com_num);
						childStatusEntity.setAuthAcc(fi_acc);
						childStatusEntity.setAuthAvatar(fi_avatar);
						childStatusEntity.setAuthNick(fi_nick);
						childStatusEntity.setCatText(cat_text);
						// The stored date is in seconds, as getMMDD also assumes, so it is scaled
						// to milliseconds here.
						childStatusEntity.setImageDate(TimeUtil.getTimess(dateMilliseconds * 1000));
						childList.add(childStatusEntity);
						// Reset on every row with the same list object. The group is added once,
						// and the children appended after that still show because the list is
						// shared.
						gStatusEntity.setChildList(childList);
						if (nowadd)
						{
							nowadd = false;
							groupList.add(gStatusEntity);
							// The adapter is built by initExpandListView, which callers run right
							// after getListData. The callback usually comes later through the
							// handler's looper, but may come before the adapter exists.
							if (statusAdapter != null)
								statusAdapter.notifyDataSetChanged();
						}
						cursor.moveToPrevious();
					}
					cursor.close();
				}
			};
		};

		// 执行查询，结果通过回调返回
		queryHandler.startQuery(0, null, FavoritesProvider.CONTENT_URI, PreConf.FAV_FIELD, SELECT_IMAGE, null, limit);

	}

	public String getMMDD(long time)
	{
		// Seconds times 1000. The pattern has no year, so the same day in different years gives
		// the same group name, in the default locale and time zone.
		Long timestamp = time * 1000;
		SimpleDateFormat format = new SimpleDateFormat("MM 月 dd 日");
		return format.format(new Date(timestamp));
	}

	/**********************************访问网络部分************************************/
	private AjaxCallBack<GetFigureSelfItems> netCallBack = new AjaxCallBack<GetFigureSelfItems>()
	{
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			Message msg = new Message();
			msg.what = RESULT_SEL_NEAR_RE;
			msg.arg1 = 0;
			mainHandler.sendMessage(msg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(GetFigureSelfItems t)
		{
			if (t == null)
			{
				Message msg = new Message();
				msg.what = RESULT_SEL_NEAR_RE;
				msg.arg1 = 0;
				mainHandler.sendMessage(msg);
			}
			else
			{
				L.e("返回时光轴文本个数 =" + (t.data == null ? 0 : t.data.size()));
				if (t.status == 1)
				{
					if (t.data == null)
					{
						Message msg = new Message();
						msg.what = RESULT_SEL_NEAR_RE;
						msg.arg1 = 0;
						mainHandler.sendMessage(msg);
						return;
					}
					if (t.data.size() < 1)
					{
						Message msg = new Message();
						msg.what = RESULT_SEL_NEAR_RE;
						msg.arg1 = 0;
						mainHandler.sendMessage(msg);
						return;
					}
					// Old group 3 rows are removed only once a non-empty list has arrived, so
					// failures and empty replies keep what was stored. The sync replaces rows
					// rather than appending them.
					TimeLineActivity.this.getContentResolver().delete(FavoritesProvider.CONTENT_URI, SELECT_IMAGE, null);
					for (int i = 0; i < t.data.size(); i++)
					{
						ContentValues values = new ContentValues();
						// Group 3 makes the new rows match SELECT_IMAGE, so getSelfFavNum and
						// getListData find them.
						values.put("fav_group", 3);
						values.put("figureid", t.data.get(i).id);
						values.put("date", t.data.get(i).fav_time);
						values.put("fig_cattext", t.data.get(i).cat_text);
						values.put("fig_content", t.data.get(i).content);
						values.put("pic_url", t.data.get(i).pic);
						values.put("pic_height", t.data.get(i).pic_height);
						values.put("pic_num", t.data.get(i).pic_num);
						values.put("pic_review", t.data.get(i).revpic);
						values.put("uacc", t.data.get(i).auther_acc);
						values.put("unick", t.data.get(i).auther);
						values.put("uavatar", t.data.get(i).auther_pic);
						values.put("vote_count", t.data.get(i).vote_num);
						values.put("com_count", t.data.get(i).com_num);
						values.put("fav_count", t.data.get(i).fav_num);
						TimeLineActivity.this.getContentResolver().insert(FavoritesProvider.CONTENT_URI, values);
					}
					// Cleared only here, so any failed attempt leaves the forced refresh pending
					// for the next start.
					PreVals.setBoolean(TimeLineActivity.this, "ReFreshTimeLine", false);
					Message msg = new Message();
					msg.what = RESULT_SEL_NEAR_RE;
					// arg1 1 makes the handler load the list without checking the row count.
					msg.arg1 = 1;
					mainHandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = RESULT_SEL_NEAR_RE;
					msg.arg1 = 0;
					mainHandler.sendMessage(msg);

				}
				super.onSuccess(t);
			}

		}
	};

	/**
	 * With no connection, arg1 0 is posted at once, so the handler falls back to stored rows or
	 * closes the dialog. Otherwise the saved account is sent as userid, and the reply goes to
	 * netCallBack.
	 */
	private void RequestNetData()
	{
		if (!btAPP.isConn())
		{
			Message msg = new Message();
			msg.what = RESULT_SEL_NEAR_RE;
			msg.arg1 = 0;
			mainHandler.sendMessage(msg);
		}
		else
		{
			String useracc = PreVals.getString(this, "account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("userid", useracc);
			new GetFigureSelfRequest(netCallBack, postParams);
		}
	}

	/**
	 * Any non-null reply clears the input field. Status 1 and every other status both toast the
	 * server's info text; only a null reply gets the fixed error message.
	 */
	private AjaxCallBack<AddFeedbackModle> ajaxCallBack = new AjaxCallBack<AddFeedbackModle>()
	{
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(AddFeedbackModle t)
		{
			hideAshDialog();
			if (t == null)
			{
				showCustomToast("数据错误");
			}
			else
			{
				L.e("返回评论文本");
				mFeedBackEt.setText("");
				if (t.status == 1)
				{
					showCustomToast(t.info);
				}
				else
				{
					showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}
	};

	/**
	 * Sends the saved account and the field's text. The dialog opened here stays up until
	 * ajaxCallBack hides it on success or failure.
	 */
	private void RequestComData()
	{
		if (!btAPP.isConn())
		{
			showCustomToast("网络异常，请稍后再试");
		}
		else
		{
			String useracc = PreVals.getString(this, "account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("userid", useracc);
			postParams.put("comtext", mFeedBackEt.getText().toString());
			showAshDialog("反馈提交中..请稍候...");
			new AddFigureFeedBackRequest(ajaxCallBack, postParams);
		}
	}

	public void myListAdapter()
	{

	}
}
