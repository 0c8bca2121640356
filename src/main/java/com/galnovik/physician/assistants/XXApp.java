/*
 * Application subclass that stores itself in a static field in onCreate so any code can reach
 * shared state through getInstance. At startup it attaches the crash handler, lists wallpaper
 * assets, reads the chosen wallpaper index and fills the emoticon map. The public list and map
 * fields are plain in-memory caches that other screens read and write directly. It also offers
 * helpers for connectivity, version info and decoding wallpaper or album bitmaps.
 */
package com.galnovik.physician.assistants;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvino.config.PreVals;
import com.galnovik.base.CrashReportHandler;
import com.galnovik.physician.assistants.result.UserInfoResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口 全局数据存放位置
 */
public class XXApp extends Application {

	/**
	 * This is null until onCreate runs, so getInstance must not be called before the Application
	 * is created.
	 */
	private static XXApp mInstance;

	/* 拍照存放路径 */
	public String mUploadPhotoPath;

	/* 好友列表缓存 按首字母分组 */
	public List<UserInfoResult> mMyFriendsResults = new ArrayList<UserInfoResult>();
	/**
	 * These are kept next to mMyFriendsResults for grouping by first letter. Callers keep them
	 * consistent with each other.
	 */
	public List<Integer> mMyFriendsPosition = new ArrayList<Integer>();
	public List<String> mMyFriendsFirstName = new ArrayList<String>();
	public Map<String, List<UserInfoResult>> mMyFriendsGroupByFirstName = new HashMap<String, List<UserInfoResult>>();
	public Map<String, Integer> mMyFriendsFirstNamePosition = new HashMap<String, Integer>();

	/* 群发 及 群聊 选中的好友 */
	public Map<String, Map<String, String>> mMutsendFriendsList = new HashMap<String, Map<String, String>>();
	public Map<String, Map<String, String>> mMutChatFriendsList = new HashMap<String, Map<String, String>>();

	/* 背景图片 存放于 assets/wallpager */
	public String[] mWallpagersName = new String[0];
	public int mWallpagerPosition = 0;

	/* 聊天页面定位 */
	private int mChatAct = 0;
	private int mChatActID = 0;

	/* 表情 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		CrashReportHandler.attach(this);
		try {
			// If listing fails, the array stays empty and getTitleWallpager falls back to the
			// built-in drawable.
			mWallpagersName = getAssets().list("wallpager");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mWallpagerPosition = PreVals.getInt(this, "wallpager", 0);// 所选壁纸
		// LinkedHashMap keeps the emoticon keys in insertion order for anyone who iterates
		// getFaceMap.
		mFaceMap.put("[微笑]", R.drawable.face_smile);
		mFaceMap.put("[大笑]", R.drawable.face_laugh);
		mFaceMap.put("[难过]", R.drawable.face_sad);
		mFaceMap.put("[生气]", R.drawable.face_angry);
	}

	public static XXApp getInstance() {
		return mInstance;
	}

	/** 网络是否可用 */
	public boolean isConn() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// This is false when there is no active network at all.
		return info != null && info.isConnected();
	}

	public String GetVersion() {
		PackageInfo info = getPackage();
		// This returns an empty string, or 0 in GetVersionCode, when the package info can't be
		// read.
		return info == null ? "" : info.versionName;
	}

	public int GetVersionCode() {
		PackageInfo info = getPackage();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackage() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public Map<String, Integer> getFaceMap() {
		return mFaceMap;
	}

	public int GetChatAct() {
		return mChatAct;
	}

	public void SetChatAct(int chatAct) {
		mChatAct = chatAct;
	}

	public int GetChatActID() {
		return mChatActID;
	}

	public void SetChatActID(int chatActID) {
		mChatActID = chatActID;
	}

	/** 读取相册图片 */
	public Bitmap getPhoneAlbum(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 背景缩略图 */
	public Bitmap getWallpager(int position) {
		return getTitleWallpager(position);
	}

	/** 背景大图 */
	public Bitmap getTitleWallpager(int position) {
		if (mWallpagersName.length == 0) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.smallpaper00);
		}
		try {
			// The position wraps with modulo. With 3 names, position 4 opens index 1. Position
			// must be non-negative, or the index goes negative.
			InputStream is = getAssets().open("wallpager/" + mWallpagersName[position % mWallpagersName.length]);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			// A failed open or read returns null, not the fallback drawable.
			return null;
		}
	}
}
