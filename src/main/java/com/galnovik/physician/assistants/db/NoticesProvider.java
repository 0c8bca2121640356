/*
 * Stores notices in one SQLite table and exposes them to other components through content URIs.
 * The static UriMatcher sorts each URI into the whole table or a single row named by a numeric id,
 * and every query, insert, update and delete branches on that result before touching the database.
 * All four get the database from the static helper that onCreate builds, and each write notifies
 * the content resolver so that cursors returned by query can reload. The nested helper creates the
 * table and rebuilds it when the version changes. NoticesConstants holds the column names, MIME
 * types and defaults that the provider and its callers share.
 */
package com.galnovik.physician.assistants.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selrelio.util.L;

import java.util.ArrayList;

/**
 * This class is a ContentProvider which stores notices.
 * 
 */
public class NoticesProvider extends ContentProvider {
	private static final String TAG = "NoticesProvider" ;
	/**
	 * Set in onCreate and read by every data method, so it is null until the platform has called
	 * onCreate; being static, a later onCreate replaces it for all instances.
	 */
	private static SQLiteOpenHelper mOpenHelper;//数据库
	public static final String AUTHORITY = "com.selrelio.xx.provider.Notices";
	/** Table name for notices. */
	public static final String TABLE_NAME = "notices";
	

	/** Notices table and provider URI. */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notices");//表的URI

	/**
	 * Match codes: NOTICES for the table URI, NOTICES_ID for the table URI followed by one numeric
	 * row id.
	 */
	private static final int NOTICES = 1;
	private static final int NOTICES_ID = 2;
	private static final UriMatcher URI_MATCHER;
	static {
		// NO_MATCH makes match return -1 for any URI not registered below, and each method sends
		// that to its default branch, which throws.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, NOTICES);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", NOTICES_ID);
	}

	private static void infoLog(String data) {//显示日志
		L.i(TAG,data) ;
	}
	
	/**
	 * Returns the number of rows removed and notifies observers of the given URI even when that
	 * number is zero; an unmatched URI throws before anything is deleted.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		//删除行数
		int count;
		//写数据库
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		//根据uri解析数据库的参数
		switch (URI_MATCHER.match(url)) {
		case NOTICES:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		case NOTICES_ID:
			String segment = url.getPathSegments().get(1);
			// With no caller filter the id alone picks the row; otherwise id 42 and the clause
			// "from_me=1" become "_id=42 AND (from_me=1)", and the parentheses keep an OR in the
			// caller's clause from bypassing the id test.
			if (TextUtils.isEmpty(where)) {//用于判断指定的 字符串 是否为空内容。
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}

		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Maps the two URI shapes to the list and single-item MIME types in NoticesConstants.
	 */
	@Override
	public String getType(Uri url) {
		String ret;
		switch (URI_MATCHER.match(url)) {
		case NOTICES:
			ret = NoticesConstants.CONTENT_TYPE;
			break;
		case NOTICES_ID:
			ret = NoticesConstants.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}

		return ret;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Validate the requested uri
		if (URI_MATCHER.match(url) != NOTICES) {
			// Only the table URI is accepted, so a row id URI such as notices/42 cannot be used to
			// choose the id of a new row.
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		// Defaults are added to this new ContentValues and never to initialValues; a null argument
		// simply starts from no values.
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// 确保所有不为null的列都有默认值  消息列表相应的字段增删改
		for (String colName : NoticesConstants.getRequiredColumns()) {
			// The == tests match because getRequiredColumns adds these same constant String
			// objects; a list built from other String instances would match none of the branches.
			if (values.containsKey(colName) == false) {
				if (colName == NoticesConstants.VOICELEN) {// 语音长度
					values.put(colName, 0);
				}
				if (colName == NoticesConstants.DATE) {// 日期
					values.put(colName, 0);
				}

				// These columns are INTEGER in the table, so a missing value becomes 0.
				if (colName == NoticesConstants.FI_ID
						|| colName == NoticesConstants.CATEGORY
						|| colName == NoticesConstants.DIRECTION 
						|| colName == NoticesConstants.FI_PICNUM ) { 
					values.put(colName, 0);
				}
				
				if (colName == NoticesConstants.FI_READED 
						|| colName == NoticesConstants.FI_PICNUM ) { 
					values.put(colName, 0);
				}

				if (colName == NoticesConstants.FI_UACC || colName == NoticesConstants.JID || colName == NoticesConstants.JNICK
						|| colName == NoticesConstants.MESSAGE || colName == NoticesConstants.IMG_URL || colName == NoticesConstants.PACKET_ID
						|| colName == NoticesConstants.IMG_URL || colName == NoticesConstants.FI_UNICK || colName == NoticesConstants.FI_UAVATAR
						|| colName == NoticesConstants.FI_INFO || colName == NoticesConstants.FI_CATTEXT 
						|| colName == NoticesConstants.FI_REVPIC || colName == NoticesConstants.FI_PICURL 
						|| colName == NoticesConstants.FI_PICHEIGHT || colName == NoticesConstants.FI_VOTENUM 
						|| colName == NoticesConstants.FI_COMNUM || colName == NoticesConstants.FI_FAVNUM ) {
					// These columns are TEXT in the table, so a missing value becomes an empty
					// string.
					values.put(colName, "");
				}
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		//插入数据
		long noticeId = db.insert(TABLE_NAME, NoticesConstants.DATE, values);
		// If successful, return the URI for the new notice.
		if (noticeId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		Uri newUrl = ContentUris.withAppendedId(CONTENT_URI, noticeId);
		getContext().getContentResolver().notifyChange(newUrl, null);

		return newUrl;
	}

	/**
	 * Building the helper does not open the database; the file is created or upgraded on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	@Override
	public boolean onCreate() {

		mOpenHelper = new ChatDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		int type = URI_MATCHER.match(url);
		// Generate the body of the query.
		switch (type) {
		case NOTICES:
			qBuilder.setTables(TABLE_NAME);
			break;
		case NOTICES_ID:
			qBuilder.setTables(TABLE_NAME);
			// The two appendWhere calls join to text such as "_id=42", which the builder combines
			// with the caller's selection using AND.
			qBuilder.appendWhere("_id=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;
		// A null or empty sort order falls back to ascending _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = NoticesConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,null, null, orderBy);

		if (ret == null) {
			infoLog("FavProvider.query: failed");
		} else {
			// Registering the URI lets notifyChange calls from the write methods reach observers
			// of this cursor.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int type = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Stays 0 for the table URI and is used only in the log message.
		long rowId = 0;
		switch (type) {
		case NOTICES:
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case NOTICES_ID:
			String segment = url.getPathSegments().get(1);
			// The matcher guarantees digits, but a digit string too long for a long would make
			// parseLong throw NumberFormatException.
			rowId = Long.parseLong(segment);
			// Unlike delete, a row id URI ignores the caller's where and whereArgs, so only the id
			// selects the row.
			count = db.update(TABLE_NAME, values, "_id=" + rowId, null);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		infoLog("*** 通知变更 rowId: " + rowId + " url " + url);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class ChatDatabaseHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "notices.db";
		/**
		 * Raising this number makes onUpgrade run on existing databases, which discards every
		 * stored notice.
		 */
		private static final int DATABASE_VERSION = 27;

		public ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			infoLog("创建新的数据表  收藏夹");
			// AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so row URIs handed
			// out earlier never point at a newer notice.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ NoticesConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ NoticesConstants.DATE +  " INTEGER,"
					+ NoticesConstants.GROUP +  " INTEGER,"
					
					+ NoticesConstants.FI_READED +  " INTEGER,"
					
					+ NoticesConstants.FI_ID +  " INTEGER,"
					+ NoticesConstants.FI_UACC +  " TEXT,"
					+ NoticesConstants.FI_UNICK +  " TEXT,"
					+ NoticesConstants.FI_UAVATAR +  " TEXT,"
					+ NoticesConstants.FI_INFO +  " TEXT,"
					+ NoticesConstants.FI_REVPIC +  " TEXT,"
					+ NoticesConstants.FI_CATTEXT +  " TEXT,"
					+ NoticesConstants.FI_PICURL +  " TEXT,"
					
					+ NoticesConstants.FI_PICNUM +  " INTEGER,"
					
					+ NoticesConstants.FI_PICHEIGHT +  " TEXT,"
					+ NoticesConstants.FI_VOTENUM +  " TEXT,"
					+ NoticesConstants.FI_FAVNUM +  " TEXT,"
					+ NoticesConstants.FI_COMNUM +  " TEXT,"
					
					+ NoticesConstants.CATEGORY +  " INTEGER,"
					
					+ NoticesConstants.IMG_URL +  " TEXT,"
					+ NoticesConstants.VOICELEN +  " INTEGER,"

					+ NoticesConstants.DIRECTION +  " INTEGER,"
					+ NoticesConstants.JID +  " TEXT,"
					+ NoticesConstants.JNICK +  " TEXT,"
					+ NoticesConstants.MESSAGE +  " TEXT,"
					+ NoticesConstants.PACKET_ID +  " TEXT"
					+ ");");

		}

		/**
		 * Migrates nothing: the table is dropped and recreated empty, so every existing row is
		 * lost on any upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			infoLog("数据库升级: from " + oldV + " to " + newV);
			// Kills the table and existing data
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

			// Recreates the database with a new version
			onCreate(db);
		}
	}

	/**
	 * Convenience definitions for NoticesProvider
	 */
	public static final class NoticesConstants implements BaseColumns {
		/**
		 * This utility class cannot be instantiated
		 */
		private NoticesConstants() {
		}

		public static final String DATE = "date";//时间
		/**
		 * Stored as an INTEGER column named fav_group.
		 */
		public static final String GROUP = "fav_group";//列表
		public static final String FI_READED = "fig_readed";//查看
		public static final String FI_ID = "figureid";//ID
		public static final String FI_UACC = "uacc";//acc
		public static final String FI_UNICK = "unick";//昵称
		public static final String FI_UAVATAR = "uavatar";//头像
		public static final String FI_INFO = "fig_content";//内容
		public static final String FI_REVPIC = "pic_review";
		public static final String FI_CATTEXT = "fig_cattext";//分类
		public static final String FI_PICURL = "pic_url";
		public static final String FI_PICNUM = "pic_num";
		public static final String FI_PICHEIGHT = "pic_height";
		public static final String FI_VOTENUM = "vote_count";//点数
		public static final String FI_FAVNUM = "fav_count";
		public static final String FI_COMNUM = "com_count";
		public static final String CATEGORY = "category";
		
		public static final String IMG_URL = "img_url";//图片
		public static final String VOICELEN = "voicelen";//语音

		public static final String DIRECTION = "from_me";
		public static final String JID = "jid";
		public static final String JNICK = "jnick";
		public static final String MESSAGE = "message";
		public static final String PACKET_ID = "pid";
		public static final String DELIVERY_STATUS = "read";
		public static final String IMG_Status = "img_status";
		public static final String IMG_Pro = "img_pro";
		// Delivery Status code (see: Notices.DELIVERY_STATUS column)
		public static final int DS_NEW = 0;
		/**
		 * Delivery status codes 0 to 2, as the comment above documents.
		 */
		public static final int DS_SENT_OR_READ = 1;
		public static final int DS_ACKED = 2;
		// Direction code (see: Notices.DIRECTION column)
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;
		public static final int TYPE_TEXT = 1;
		
		public static final int TYPE_IMG = 2;
		public static final int TYPE_EMO = 3;
		public static final int TYPE_VOICE = 4;
		public static final int TYPE_FILE = 5;

		/**
		 * The MIME type of the notices table
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.notices";

		/**
		 * The MIME type of a single notice
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.notices";

		/**
		 * The default sort order for this table: ascending row id
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		/**
		 * Builds a new list on each call, naming every table column except _ID and PACKET_ID;
		 * insert walks it to fill the columns a caller left out.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(DATE);
			tmpList.add(DIRECTION);
			tmpList.add(CATEGORY);
			
			tmpList.add(IMG_URL);
			tmpList.add(VOICELEN);
			
			tmpList.add(JID);
			tmpList.add(JNICK);
			tmpList.add(MESSAGE);
			tmpList.add(GROUP);
			
			tmpList.add(FI_READED);
			tmpList.add(FI_ID);
			tmpList.add(FI_UACC);
			tmpList.add(FI_UNICK);
			tmpList.add(FI_UAVATAR);
			tmpList.add(FI_INFO);
			tmpList.add(FI_CATTEXT);
			tmpList.add(FI_REVPIC);
			tmpList.add(FI_PICURL);
			tmpList.add(FI_PICNUM);
			tmpList.add(FI_PICHEIGHT);
			tmpList.add(FI_VOTENUM);
			tmpList.add(FI_FAVNUM);
			tmpList.add(FI_COMNUM);
			
			return tmpList;
		}
	}
}
