/*
 * Exposes a single SQLite table through a ContentProvider with two URI shapes, the whole table and
 * one row by _id. Each operation dispatches on the UriMatcher code. The helper builds the schema
 * from the same INT_COLUMNS and TEXT_COLUMNS arrays that insert uses to fill absent columns, so
 * adding a name to an array changes both the table and the defaults. Queries register their URI
 * for change notification and each successful write calls notifyChange, so open cursors see new
 * data. Any change of the database version drops the table and recreates it empty.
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
import android.text.TextUtils;

import com.galvino.config.PreConf;
import com.selrelio.util.L;

/**
 * 聊天记录 chats.db 的 "chats" 表: "chats" 整表, "chats/<数字>" 按 _id 一行.
 * 列见 PreConf.CHAT_FROM 加 now_token(所属帐号).
 */
public class ChatProvider extends ContentProvider {
	private static final String TAG = "ChatProvider";
	public static final String AUTHORITY = "com.selrelio.xx.provider.Chats";
	public static final String TABLE_NAME = "chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	private static final UriMatcher URI_MATCHER;
	/**
	 * Match codes; the "#" in the second pattern matches only a numeric segment, so in the row
	 * branches path segment 1 is always digits.
	 */
	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.chat";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.chat";
	/**
	 * Used when the caller gives no sort order; ascending autoincrement _id gives insertion order.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	// 整数列, 其余为文本列
	private static final String[] INT_COLUMNS = { "date", "mute", "top_sort", "isnotice",
			"from_me", "jtype", "show_time", "voicelen", "category", "read" };
	private static final String[] TEXT_COLUMNS = { "fromjid", "jid", "jnick", "javatar",
			"chat_name", "message", "img_url", "img_pro", "pid", "img_status", "now_token" };

	/**
	 * Created in onCreate; every operation gets its database from it, so the helper's onCreate or
	 * onUpgrade runs on first access.
	 */
	private SQLiteOpenHelper mOpenHelper;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri url) {
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			return CONTENT_TYPE;
		case MESSAGE_ID:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(TABLE_NAME);
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			break;
		case MESSAGE_ID:
			// Segment 0 is the table name and segment 1 the id, so chats/42 adds _id=42, which the
			// builder ANDs with any selection the caller passes.
			qBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// 排序原样传入 (调用者在其中带 "limit N")
		String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);
		// A null cursor is only logged and passed on, so callers must handle null.
		if (ret == null) {
			L.i(TAG, "ChatProvider.query: failed");
		} else {
			// Ties the cursor to the request URI so the notifyChange calls in insert, update and
			// delete reach it.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URI_MATCHER.match(url) != MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		// A copy is filled, so the caller's ContentValues are left as they were after the
		// defaulting below.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
				: new ContentValues();
		// 保证列不为 null: 整数 0, 文本 ""
		for (String colName : INT_COLUMNS) {
			if (!values.containsKey(colName)) {
				values.put(colName, 0);
			}
		}
		for (String colName : TEXT_COLUMNS) {
			if (!values.containsKey(colName)) {
				values.put(colName, "");
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The nullColumnHack never applies because the loops above always add columns; db.insert
		// returns -1 on failure, which falls through to the exception.
		long rowId = db.insert(TABLE_NAME, "date", values);
		if (rowId >= 0) {
			// The new row's URI, such as chats/17, is both returned and notified; observers
			// registered on the table URI also see it because cursor notification covers
			// descendants.
			Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case MESSAGE_ID:
			count = db.update(TABLE_NAME, values,
					"_id=" + Long.parseLong(url.getPathSegments().get(1)), null);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// Notifies even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case MESSAGES:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case MESSAGE_ID:
			String segment = url.getPathSegments().get(1);
			// Unlike update, a row delete keeps the caller's where, wrapped in parentheses and
			// ANDed, so an OR inside it cannot reach rows with another _id.
			count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ? "_id=" + segment
					: "_id=" + segment + " AND (" + where + ")", whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	private static class ChatDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "chats.db";

		public ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, PreConf.NEWE_CHAT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			L.i(TAG, "创建新的数据表  聊天记录");
			// Column order follows the arrays: _id, then every integer column, then every text
			// column, giving "(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, ... ,
			// now_token TEXT);".
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String colName : INT_COLUMNS) {
				sql.append(", ").append(colName).append(" INTEGER");
			}
			for (String colName : TEXT_COLUMNS) {
				sql.append(", ").append(colName).append(" TEXT");
			}
			db.execSQL(sql.append(");").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			L.i(TAG, "数据库升级: from " + oldVersion + " to " + newVersion);
			// No migration: stored messages are dropped and the table rebuilt by onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
