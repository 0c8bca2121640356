/*
 * Serves the contact table through a ContentProvider in three shapes: the whole table, one row by
 * _id, and a grouped view for the group list. Each operation dispatches on the UriMatcher code;
 * the groups query aliases the table as main_result and groups rows by roster_group. The helper
 * builds the schema from INT_COLUMNS and TEXT_COLUMNS plus a separate status_mode column, and
 * insert defaults only the integer array. Insert notifies CONTENT_URI, while update and delete
 * notify it only when rows changed. A version change drops the table and rebuilds it empty.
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
 * 联系人 roster.db 的 "roster" 表 (列见 PreConf.ROSTER_QUERY 加 roster_group):
 * "roster" 整表, "roster/<数字>" 按 _id 一行, "groups" 按 roster_group 分组 (表别名 main_result).
 * subscribe: 0 无, 1 已申请/等待对方, 2 对方申请待同意, 3 互为好友. 自己的一行 roster_group = "自己".
 */
public class RosterProvider extends ContentProvider {
	private static final String TAG = "RosterProvider";
	public static final String AUTHORITY = "com.selrelio.xx.provider.Roster";
	public static final String TABLE_ROSTER = "roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/roster");
	public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/groups");
	private static final UriMatcher URI_MATCHER;
	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	/**
	 * GROUPS shares the directory MIME type with CONTACTS in getType.
	 */
	private static final int GROUPS = 3;

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.roster";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.roster";
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	// 整数列, 插入时缺省为 0 (status_mode 由写入者给出)
	private static final String[] INT_COLUMNS = { "subapply", "subscribe", "u_img_loaded",
			"j_sex", "userexp", "userlevel", "ispublic", "specialty", "job", "marryed" };
	/**
	 * Text columns are not defaulted on insert, so any one a writer omits stays NULL.
	 */
	private static final String[] TEXT_COLUMNS = { "jid", "j_nick", "u_icon", "alias", "usertag",
			"email", "pubinfo", "hospital", "borth", "constellation", "region", "home", "signed",
			"interest", "status_message", "roster_group" };

	private SQLiteOpenHelper mOpenHelper;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "roster", CONTACTS);
		URI_MATCHER.addURI(AUTHORITY, "roster/#", CONTACT_ID);
		URI_MATCHER.addURI(AUTHORITY, "groups", GROUPS);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new RosterDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri url) {
		switch (URI_MATCHER.match(url)) {
		case CONTACTS:
		case GROUPS:
			return CONTENT_TYPE;
		case CONTACT_ID:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		String groupBy = null;
		switch (URI_MATCHER.match(url)) {
		case CONTACTS:
			qBuilder.setTables(TABLE_ROSTER);
			break;
		case CONTACT_ID:
			qBuilder.setTables(TABLE_ROSTER);
			// Segment 1 is digits because of the "#" pattern, so roster/8 adds _id=8, ANDed with
			// the caller's selection.
			qBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
			break;
		case GROUPS:
			// 调用者的计数子查询引用 main_result.roster_group
			qBuilder.setTables(TABLE_ROSTER + " main_result");
			// One result row per distinct roster_group; columns that are not aggregated take their
			// value from one row of that group, per SQLite's rule. With three contacts in 我的好友 and
			// one in 自己 the cursor has two rows.
			groupBy = "roster_group";
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// No HAVING clause, so every group is returned.
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs, groupBy, null, orderBy);
		if (ret == null) {
			L.i(TAG, "RosterProvider.query: failed");
		} else {
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URI_MATCHER.match(url) != CONTACTS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		// Works on a copy so the defaulting below does not change the caller's values.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
				: new ContentValues();
		// status_mode is not in this array, so it is left as the writer gave it or NULL.
		for (String colName : INT_COLUMNS) {
			if (!values.containsKey(colName)) {
				values.put(colName, 0);
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The nullColumnHack never applies because INT_COLUMNS always adds entries.
		long rowId = db.insert(TABLE_ROSTER, "jid", values);
		if (rowId >= 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			// Notifies the table URI, not the new row's, so every observer of the roster refreshes
			// once per insert.
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case CONTACTS:
			count = db.update(TABLE_ROSTER, values, where, whereArgs);
			break;
		case CONTACT_ID:
			count = db.update(TABLE_ROSTER, values,
					"_id=" + Long.parseLong(url.getPathSegments().get(1)), null);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// An update that matches nothing, such as presence for a jid with no row, causes no
		// refresh.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case CONTACTS:
			count = db.delete(TABLE_ROSTER, where, whereArgs);
			break;
		case CONTACT_ID:
			String segment = url.getPathSegments().get(1);
			// The caller's where is kept, in parentheses and ANDed with the id, so it can only
			// narrow the one-row match.
			count = db.delete(TABLE_ROSTER, TextUtils.isEmpty(where) ? "_id=" + segment
					: "_id=" + segment + " AND (" + where + ")", whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	private static class RosterDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "roster.db";

		public RosterDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, PreConf.NEWE_ROSER_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			L.i(TAG, "创建新的数据表  联系人");
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_ROSTER
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_mode INTEGER");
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
			// No migration: every contact row is dropped and the empty table rebuilt.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROSTER);
			onCreate(db);
		}
	}
}
