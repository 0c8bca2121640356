/*
 * Shared base activity that other screens extend. In onCreate it caches the application object,
 * the screen size, a content resolver and a loading dialog, and registers with the WeChat SDK. Its
 * roster helpers query the roster content provider by the "jid" column, and the stored "account"
 * preference identifies the user's own row. Other helpers build intents for the profile, camera
 * and re-login screens, show a centered custom toast, and read intent extras with fallbacks.
 * Resume and pause are forwarded to a static listener list shared by every instance, and most
 * helpers depend on fields that onCreate sets.
 */
package com.galnovik.physician.assistants.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.allnetrequst.CheckFigureDocRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.immomo.momo.android.dialog.FlippingLoadingDialog;
import com.immomo.momo.android.view.HandyTextView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 基础activity 公用方法存放位置
 */
public class BaseActivity extends FragmentActivity {
	
	/**
	 * Static, so one list is shared by every BaseActivity instance; any subclass's resume or pause
	 * notifies all registered handlers in insertion order.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	/**
	 * Set in onCreate from getApplication(); photo() stores the camera output path on it and
	 * RequestaccountData checks connectivity through it.
	 */
	public XXApp mKXApp;
	/**
	 * Pixel size of the default display, read once in onCreate and not updated afterwards by this
	 * class.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	public IWXAPI wxApi; /* 保存app和微信关系的 */
	/**
	 * Per-instance page state with defaults ("0" type, "-1" office, a label text), reached only
	 * through the accessors below and not persisted, so a recreated activity starts from the
	 * defaults again.
	 */
	private boolean TypeHaschange=false;
	private String FigureTypeId="0";
	private String OfficesId="-1";
	private String OfficesText="科室分类";
	/**
	 * Built once in onCreate; showAshDialog may replace its text and hideAshDialog dismisses it
	 * only while it is showing.
	 */
	protected FlippingLoadingDialog mLoadingDialog;
	/**
	 * Assigned in onCreate and again in setSelfData; the roster queries dereference it, so calling
	 * them before onCreate throws NullPointerException.
	 */
	private ContentResolver mContentResolver;
	/**
	 * Implementers placed in mListeners receive every BaseActivity's resume and pause callbacks.
	 */
	public interface BackPressHandler {
		public void activityOnResume();
		public void activityOnPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is iterated directly, so a handler that adds to or removes from mListeners
		// inside its callback causes ConcurrentModificationException.
		if (mListeners.size() > 0) {
			for (BackPressHandler listener : mListeners) {
				listener.activityOnResume();
			}
		}
		// Every resume resets "Show_Chat_Time" to true, so a value cleared elsewhere is restored
		// as soon as any subclass comes back to the foreground.
		PreVals.setBoolean(this, "Show_Chat_Time", true);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mListeners.size() > 0) {
			for (BackPressHandler listener : mListeners) {
				listener.activityOnPause();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be XXApp, or onCreate throws
		// ClassCastException.
		mKXApp = (XXApp) getApplication();	
		/* 微信apk 注册 */
		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		// Registers the same app id the API object was created with; wechatShare sends its
		// requests through this object.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		mContentResolver = getContentResolver();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		mLoadingDialog = new FlippingLoadingDialog(BaseActivity.this, "请求提交中");
	
	}
	
	public boolean TypeHaschange (){
		return TypeHaschange;	
	}
	
	public void setTypeHaschange (boolean change){
		this.TypeHaschange=change;	
	}
	
	public String getOfficesId (){
		return OfficesId;	
	}
	
	public void setOfficesId (String officesId){
		this.OfficesId=officesId;	
	}
	/** 
	 * 自身UID值
	 */
	public String getUid (){
		// Empty string when no account is saved; setSelfData and getSelfData convert this value to
		// the JID of the user's own roster row.
		return PreVals.getString(BaseActivity.this, "account", "");		
	}
	
	
	/* 图文分类请求 */
	public String getFigureTypeId (){
		return FigureTypeId;	
	}
	
	public void setFigureTypeId (String FigureTypeId){
		this.FigureTypeId=FigureTypeId;	
	}
	
	/** 科室分类文字 **/
	public String getOfficesText() {
		return OfficesText;
	}

	public void setOfficesText(String officesText) {
		this.OfficesText = officesText;
	}




	/**
	 * 显示  好友昵称  以及备注系统
	 * @param Jid String 联系人的JID
	 * @return String[0] = JID   String[1] = 如果有备注就返回备注昵称,没有备注就返回JID  String[2] = 头像信息
	 */
	public String[] getRosterNick(String Jid) { // 设置头像及姓名
		// The value XMPPUtil.splitJidAndServer derives from the JID becomes the fallback name
		// shown when the roster has no single matching row.
		String alias = XMPPUtil.splitJidAndServer(Jid);
		return getRosterNick(Jid, alias);
	}
	
	/**
	 * 显示 好友昵称 以及备注系统
	 * @param Jid  String   联系人JID
	 * @param Jnick String   联系人默认名称
	 * @return String[0] = JID   String[1] = 如果有备注就返回备注昵称,没有备注就返回ALIAS(参数)  String[2] = 头像信息
	 */	
	public String[] getRosterNick(String Jid ,String Jnick) { // 设置头像及姓名
		L.d("查询JID =" + Jid);
		
		String alias = Jnick;
		String avatar = "none";
		// Default result: the given JID, the caller's fallback name and avatar "none".
		String[] reroster = new String[] { Jid, alias, avatar };
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);

		int aliasIdx = cursor.getColumnIndex("alias");
		int avatarIdx = cursor.getColumnIndex("u_icon");
		L.d("查询结果 =" + cursor.getCount());
		// Only an exact single match replaces the defaults; zero rows or duplicate rows for one
		// JID leave them unchanged. Stored alias or avatar values may be null and are returned as
		// they are.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			alias = cursor.getString(aliasIdx);
			avatar = cursor.getString(avatarIdx);
			reroster = new String[] { Jid, alias, avatar };
		}
		cursor.close();
		return reroster;
	}

	/**
	 * 查找联系人ID---【查询一次就关闭游标】
	 * @param Jid  String  联系人jid
	 * @return int ID
	 */
	public int getRosterId(String Jid) {
		// 0 doubles as the not-found value, so callers cannot tell a missing contact from a row
		// whose _id is 0.
		int nowid = 0;
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);
		// With several rows for the JID, only the first row's value is used; both branches close
		// the cursor.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			nowid = cursor.getInt(cursor.getColumnIndex("_id"));
			L.e("查询联系人ID 结果 =" + nowid + "ID =" + Jid);
		    cursor.close();
		}else{
			cursor.close();
		}
		
		return nowid;
	}
	
	/**
	 * 查找订阅情况---【查询一次就关闭游标】
	 * 
	 * @param Jid
	 *            String
	 * @return int SUBSCRIBE
	 */
	public int getRosterSubscribe(String Jid) {
		// Same lookup as getRosterId but reads the "subscribe" column, falling back to 0 when no
		// row exists.
		int nowsub = 0;
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			nowsub = cursor.getInt(cursor.getColumnIndex("subscribe"));
			L.e("查询订阅状态 结果 =" + nowsub + "ID =" + Jid);
		    cursor.close();
		}else{
			cursor.close();
		}
		
		return nowsub;
	}
	
	/**
	 * 查找订阅情况--- 被关注 and 关注自己
	 *
	 * @param Jid  String 联系人的JID
	 * @return int[] = 0 被关注情况   int[] = 1 关注对方情况
	 */
	public int [] getRosterSubAll(String Jid) {
		int nowsub = 0;
		int nowapply = 0;
		// Returns {0, 0} when the JID has no row; otherwise index 0 holds "subscribe" and index 1
		// holds "subapply" from the first matching row.
		int [] reroster = new int[] { nowsub, nowapply };
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			nowsub = cursor.getInt(cursor.getColumnIndex("subscribe"));
			nowapply = cursor.getInt(cursor.getColumnIndex("subapply"));
			reroster = new int[] { nowsub, nowapply };
			L.e("查询关注情况 结果nowsub =" + nowsub +" 结果nowapply ="+ nowapply +"ID =" + Jid);
		    cursor.close();
		}else{
			cursor.close();
		}
		return reroster;
	}
	
	
	
	/**
	 * 保存个人信息，并设置个人数据库信息
	 * @param mInfoResult UserInfoResult 用户信息实体
	 */
	public void setSelfData(UserInfoResult mInfoResult) {
		
		// Builds one row describing the current user, keyed by the saved account converted to a
		// full JID.
		ContentValues values = new ContentValues();
		mContentResolver = this.getContentResolver();
		values.put("jid", XMPPUtil.parseJidAndServer((PreVals.getString(
				BaseActivity.this, "account", ""))));
		values.put("alias", mInfoResult.getName());
		values.put("j_nick", mInfoResult.getName());
		values.put("u_icon", mInfoResult.getAvatar());
		values.put("j_sex", mInfoResult.getGender());
		values.put("borth", mInfoResult.getBorth());
		values.put("job", mInfoResult.getJob());
		values.put("hospital", mInfoResult.getHospital());
		values.put("email", mInfoResult.getEmail());
		values.put("specialty", mInfoResult.getSpecialty());
		values.put("region", mInfoResult.getRegion());
		values.put("signed", mInfoResult.getSignature());
		values.put("constellation", mInfoResult.getConstellation());
		values.put("pubinfo", mInfoResult.getPubinfo());
		values.put("userlevel", mInfoResult.getUserlevel());
		values.put("userexp", mInfoResult.getUserexp());
		values.put("ispublic", mInfoResult.getIspublic());
		values.put("home", mInfoResult.getuserHome());
		values.put("interest", mInfoResult.getInterest());
		values.put("marryed", mInfoResult.getMarryed());
		// Places the row in the "自己" group, which sets the user's own entry apart from contacts.
		values.put("roster_group", "自己");
		
		String selectWhere = "jid = ?";
		
		L.e("XMPP------更新用户数据-----");
		
		// Upsert: rows matching the jid are updated first, and only when none was updated is a new
		// row inserted, so repeated calls do not add further self rows.
		if(mContentResolver.update(
				RosterProvider.CONTENT_URI,
				values, 
				selectWhere, 
				new String[] { XMPPUtil.parseJidAndServer((PreVals.getString(BaseActivity.this,
						"account", ""))) }) == 0){
			L.e("XMPP------插入用户数据-----");
			mContentResolver.insert(RosterProvider.CONTENT_URI, values);
		}
	}
	
	public UserInfoResult getSelfData() {
		// Fields not read below keep UserInfoResult's own defaults, so with no matching row an
		// empty object is returned.
		UserInfoResult selfData = new UserInfoResult();
		String selectWhere = "jid = ?";
		Cursor selfCursor = mContentResolver.query(RosterProvider.CONTENT_URI, 
				PreConf.ROSTER_QUERY,
				selectWhere, 
				new String[] { XMPPUtil.parseJidAndServer((PreVals.getString(
						BaseActivity.this, "account", ""))) }, null);
		
		// On an empty cursor moveToFirst returns false and the count check below skips all reads.
		selfCursor.moveToFirst();
		L.e("取得自身数据 = " + selfCursor.getCount());
		if (selfCursor.getCount() > 0) {
			selfData.setName(selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("alias")));
				selfData.setAvatar(selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("u_icon")));

				// Numeric columns are stored as text and converted with Integer.parseInt, with 0
				// when null; for example "2" gives gender 2, while a non-numeric value throws
				// NumberFormatException.
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("j_sex")) != null)
					selfData.setGender(Integer.parseInt(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("j_sex"))));
				else
					selfData.setGender(0);
				
				// Text columns fall back to placeholders: the me_signature resource here, "未填写"
				// for email, "未知" for hospital, birth and pubinfo, and "" for constellation,
				// region, home and interest.
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("signed")) != null)
					selfData.setSignature(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("signed")));
				else
					selfData.setSignature(getString(R.string.me_signature));
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("job")) != null)
					selfData.setJob(Integer.parseInt(selfCursor.getString(selfCursor
							.getColumnIndexOrThrow("job"))));
				else
					selfData.setJob(0);
				
				if(selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("ispublic"))!=null)
					selfData.setIspublic(Integer.parseInt(selfCursor.getString(selfCursor
							.getColumnIndexOrThrow("ispublic"))));
				else
					selfData.setIspublic(0);
					
				if(selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("userexp"))!=null)
					selfData.setUserexp(Integer.parseInt(selfCursor.getString(selfCursor
							.getColumnIndexOrThrow("userexp"))));
				else
					selfData.setUserexp(0);	
		
				if(selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("userlevel"))!=null)
					selfData.setUserlevel(Integer.parseInt(selfCursor.getString(selfCursor
							.getColumnIndexOrThrow("userlevel"))));
				else
					selfData.setUserlevel(0);	
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("email")) != null)
					selfData.setEmail(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("email")));
				else
					selfData.setEmail("未填写");
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("hospital")) != null)
					selfData.setHospital(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("hospital")));
				else
					selfData.setHospital("未知");
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("specialty")) != null)
					selfData.setSpecialty(Integer.parseInt(selfCursor.getString(selfCursor
							.getColumnIndexOrThrow("specialty"))));
				else
					selfData.setSpecialty(0);
				
				// Unlike the other columns, this one is read with getInt and only positive values
				// are kept; zero or negative values store 0.
				if (selfCursor.getInt(selfCursor
						.getColumnIndexOrThrow("marryed"))> 0)
					selfData.setMarryed(selfCursor.getInt(selfCursor
							.getColumnIndexOrThrow("marryed")));
				else
					selfData.setMarryed(0);
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("borth")) != null)
					selfData.setBorth(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("borth")));
				else
					selfData.setBorth("未知");
				
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("pubinfo")) != null)
					selfData.setPubinfo(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("pubinfo")));
				else
					selfData.setPubinfo("未知");
				
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("constellation")) != null)
					selfData.setConstellation(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("constellation")));
				else
					selfData.setConstellation("");
				
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("region")) != null)
					selfData.setRegion(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("region")));
				else
					selfData.setRegion("");
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("home")) != null)
					selfData.setuserHome(selfCursor
							.getString(selfCursor
									.getColumnIndexOrThrow("home")));
				else
					selfData.setuserHome("");
				
				if (selfCursor.getString(selfCursor
						.getColumnIndexOrThrow("interest")) != null)
					selfData.setInterest(selfCursor.getString(selfCursor
							.getColumnIndexOrThrow("interest")));
				else
					selfData.setInterest("");
				
		}
		selfCursor.close();
		return selfData;
	}
	
	/** 
	 * 分享基本模式，只分享链接到网页
	 * @param flag int 0 分享给好友  1 分享到朋友圈 
	 * @param info String  分享到微信内容
	 * @param pic String 图片地址
	 */
	public void wechatShare(int flag,String info,String pic) {
		// Records share mode 2 under "share_mode" in preferences before the request is sent.
		PreVals.setInt(BaseActivity.this, "share_mode", 2); //存储分享类型
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share-app.example/apps/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// The title depends on whether flag equals 1, while the scene below depends on whether
		// flag equals 0.
		if(flag == 1){
			msg.title = "我分享了医酷里的医学图片,大家来一起阅片~";
		}else{
			msg.title = "我分享了医酷里的医学图片,欢迎医疗同仁围观~";
		}
		
		msg.description = info;
		L.e("分享图片地址= " + pic);
		// An 80x80 thumbnail loaded from pic is attached directly to the message.
		Bitmap thumb = AshImgLoader.loadshareImg(pic, 80, 80);
		msg.setThumbImage(thumb);   
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is the transaction id, so two shares sent within the
		// same millisecond get the same id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 sends to a chat session; any other value sends to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	 /**
	  * 注册成功后 进入登录流程 autoLogin
	  * @param mContext  上下文
	  * @param userAcc   账号
	  * @param userPass  密码
	  * @param verified  未使用
	  */
	public void startNeweActivity(Context mContext,String userAcc,String userPass,int verified) {

		// Saves the credentials and resets "cpass" to 0 before NeweActivity starts; the verified
		// argument is never read.
		PreVals.setString(mContext, "account", userAcc);
		PreVals.setString(mContext, "password", userPass);
		PreVals.setInt(mContext, "cpass", 0);
		Intent intent = new Intent(mContext, NeweActivity.class);
		intent.putExtra("uploadcheck", 1);
		// If NeweActivity is already in the task, CLEAR_TOP finishes the activities above it
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}  
	
	/** 启动好友info简介 */
	public void startVcardActivity(Context mContext, String userJid,
			String userName, String userSex, String userSign, String userAvatar, 
			String userBorth, String userJob, String userSpecialty, String userRegion,
			String userInterest, int userSUB) { // 查看好友简介

		// mContext only supplies the intent's package context; the launch happens from this
		// activity. The JID travels both as the data URI and as the "Iu_JID" extra.
		Intent chatIntent = new Intent(mContext, FriendVcardActivity.class);
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra("Iu_JID", userJid);
		chatIntent.putExtra(FriendVcardActivity.INTENT_EXTRA_USERNAME,
				userName);
		L.i("生日 = " + userBorth  + "职业 = " + userJob + "地区 = " + userRegion + "头像 = " + userAvatar);
		chatIntent.putExtra("Iu_ICON", userAvatar);
		chatIntent.putExtra("Iu_SEX", userSex);
		chatIntent.putExtra("Iu_SIGN", userSign);
		chatIntent.putExtra("Iu_BORTH", userBorth);
		chatIntent.putExtra("Iu_JOB", userJob);
		chatIntent.putExtra("Iu_SPECIALTY", userSpecialty);
		chatIntent.putExtra("Iu_REGION", userRegion);
		// userSUB is the only int extra; all other profile fields are passed as strings.
		chatIntent.putExtra("Iu_SUB", userSUB);
		chatIntent.putExtra("Iu_INST", userInterest);
		startActivity(chatIntent);
	}

	/**
	 * 启动拍照
	 * @param mContext
	 */
	public void photo(Context mContext) {
		
		// Each capture goes to a new file under DEFAULT_SAVE_PATH/Camera named by a random UUID;
		// the path is kept on the app object so the result for request code 99 can locate the
		// photo.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件 文件名用UUID命名
		File dir = new File(PreConf.DEFAULT_SAVE_PATH + "/Camera/");
		// The result of mkdirs is not checked; if the directory cannot be created, the file
		// creation below fails.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mKXApp.mUploadPhotoPath = PreConf.DEFAULT_SAVE_PATH + "/Camera/"
				+ UUID.randomUUID().toString();
		// 根据文件地址创建文件
		File file = new File(mKXApp.mUploadPhotoPath);
		if (!file.exists()) {
			try {
				// If creation throws, the exception is ignored and the camera still receives this
				// file's URI.
				file.createNewFile();
			} catch (IOException e) {
				;
			}
		}
		// 把文件地址转换成Uri格式
		Uri uri = Uri.fromFile(file);
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Subclasses pick up the captured image in onActivityResult under request code 99.
		startActivityForResult(openCameraIntent, 99);
	}
	
	public XXApp getApp() {
		return mKXApp;
	}

	/**
	 * 主动 显示
	 * 
	 * @param s
	 *            提示文本
	 */
	public void showAshDialog(String s) {
		// A null argument keeps the dialog's current text, either the default from onCreate or the
		// text from an earlier call.
		if (null != s)
			mLoadingDialog.setText(s);
		mLoadingDialog.show();
	}
	
	/**
	 * 主动 关闭
	 */
	public void hideAshDialog() {
		// The isShowing check lets the request callback call this twice on the same path without
		// problems.
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	
	/**
	 * Protected shortcuts that choose a length and delegate to showCustomToast.
	 */
	protected void showShortToast(int msg) {
		showCustomToast(msg, Toast.LENGTH_SHORT);
	}

	protected void showShortToast(String msg) {
		showCustomToast(msg, Toast.LENGTH_SHORT);
	}

	protected void showLongToast(int msg) {
		showCustomToast(msg, Toast.LENGTH_LONG);
	}

	protected void showLongToast(String msg) {
		showCustomToast(msg, Toast.LENGTH_LONG);
	}
	
	/**
	 * 显示toast 信息
	 * @param msg
	 */
	public void showCustomToast(int msg) {
		showCustomToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示toast 信息
	 */
	public void showCustomToast(String msg) {
		showCustomToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示toast 信息
	 * @param msg
	 */
	public void showCustomToast(int msg, int duration) {
		// msg is resolved as a string resource id, so an int that is not a resource throws
		// Resources.NotFoundException. The shared toast layout is inflated and centered on screen.
		View view = LayoutInflater.from(this).inflate(
				R.layout.util_common_toast, null);
		HandyTextView toastTextView = (HandyTextView) view.findViewById(R.id.toast_text);
		toastTextView.setText(getString(msg));
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 显示toast 信息
	 * @param msg
	 */
	public void showCustomToast(String msg, int duration) {
		// Same layout and placement as the resource version, but the text is shown as given.
		View view = LayoutInflater.from(this).inflate(R.layout.util_common_toast, null);
		HandyTextView toastTextView = (HandyTextView) view.findViewById(R.id.toast_text);
		toastTextView.setText(msg);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	


	/** 获取页面传递的string值 */
	public String getStringByKey(String key) {
		// Returns "" when the intent has no extras or the key is missing or null.
		return getIntent().getExtras() != null
				&& getIntent().getExtras().getString(key) != null ? 
						getIntent().getExtras().getString(key) : "";
	}

	/** 获取页面传递的List值 */
	public ArrayList<String> getListByKey(String key) {
		// Unlike getStringByKey, a missing list yields null rather than an empty value.
		return getIntent().getExtras() != null
				&& getIntent().getExtras().getStringArrayList(key) != null ? 
						getIntent().getExtras().getStringArrayList(key) : null;
	}
	
	/** 获取页面传递的int值 */
	public int getIntByKey(String key) {
		// Returns 0 both when there are no extras and when the key is absent.
		return getIntent().getExtras() != null ? 
				getIntent().getIntExtra(key, 0) : 0;
	}

	
	/**
	 * 提交设备信息请求账号验证，成功后重新进入主页
	 */	
	
	public void RequestaccountData() {
		
		// Without a connection this only shows a toast. Otherwise it posts the device model,
		// device id, checktype "4" and account, and codeajaxCallBack handles the reply.
		if (!mKXApp.isConn()) {
			showCustomToast("网络异常，请稍后再试");
		} else {
			String useracc = PreVals.getString(BaseActivity.this, "account", "");
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission and may return
			// null, in which case null is posted.
			String deviceID = tManager.getDeviceId();
			L.e("手机型号 = " + Build.MODEL  + "手机唯一识别码 =" + deviceID);
			AjaxParams postParams = new AjaxParams();
			postParams.put("p_mode", Build.MODEL);
			postParams.put("p_device", deviceID);
			postParams.put("checktype",String.valueOf(4));
			postParams.put("useracc", useracc);
			// The request object is not kept; the reply arrives only through codeajaxCallBack.
			new CheckFigureDocRequest(codeajaxCallBack, postParams);		
		}	
	}
	
    /**
     * Handles the verification reply. Both callbacks hide the loading dialog first, so a dialog
     * shown by the caller is closed on every outcome.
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
			// A null model is reported as a data error, and the method returns before reaching
			// super.onSuccess.
			if (t == null) {
				showCustomToast("数据错误");
				return;
			}
			L.e("返回验证状态" + t.vermode + "验证信息" +t.verpinfo );
			// On status 1 it saves the login version and vermode under "cpass", then reopens
			// NeweActivity with CLEAR_TOP and uploadcheck 1 and finishes this activity; any other
			// status shows t.info in a toast.
			if (t.status == 1) { 	
				PreVals.setString(BaseActivity.this, PreConf.LOGINVERSION, "nowloginversion");
				PreVals.setInt(BaseActivity.this, "cpass", t.vermode);
				hideAshDialog();
				Intent intent = new Intent(BaseActivity.this, NeweActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("uploadcheck", 1);
				startActivity(intent);
				finish();
			}else{
				showCustomToast(t.info);
			}
			super.onSuccess(t);
		}
	};
	
}
