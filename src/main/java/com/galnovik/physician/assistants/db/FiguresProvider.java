/*
 * Stores figure records in one SQLite table and serves it through an Android content provider,
 * either as the whole collection or as one row addressed by its numeric id. A static UriMatcher
 * maps each Uri to a collection code or an item code, and each CRUD method switches on that code
 * before using the database from the helper built in onCreate. insert defaults the picture count
 * to 0 when it is missing, and insert, update and delete notify observers of the Uri so cursors
 * from query can refresh. The nested constants class holds the column names, MIME types, sort
 * order and the required-column list.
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

public class FiguresProvider extends ContentProvider {
	private static final String TAG = "FigureesProvider";
	public static final String AUTHORITY = "com.selrelio.xx.provider.figures";
	private static final UriMatcher URI_MATCHER;
	public static final String TABLE_NAME = "figures";
	/**
	 * Codes from URI_MATCHER: "figures" gives 1, and "figures/<digits>" gives 2.
	 */
	private static final int FIGURES = 1;
	private static final int FIGURES_ID = 2;
	private static void infoLog(String data) {
		L.i(TAG, data);
	}
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/figures");
	/**
	 * Per-instance helper, set in onCreate; each CRUD method needs it non-null.
	 */
	private SQLiteOpenHelper mOpenHelper;
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String segment;

		switch (URI_MATCHER.match(url)) {
		case FIGURES:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case FIGURES_ID:
			segment = url.getPathSegments().get(1);
			count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ? "_id="
					+ segment : "_id=" + segment + " AND (" + where + ")",
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		case FIGURES:
			return FigureConstants.CONTENT_TYPE;
		case FIGURES_ID:
			return FigureConstants.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}
	
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Validate the requested uri
		if (URI_MATCHER.match(url) != FIGURES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		// Of the required columns, only PICNUM gets a default (0) when absent; the others stay
		// unset if the caller omits them.
		for (String colName : FigureConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				// 以下判断是为了 保证 数据不出现 null 的情况。
				if(colName == FigureConstants.PICNUM) 	{ values.put(colName, 0);	}
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// CDATE is named as the null-column hack, used by SQLiteDatabase only when values is
		// empty. A result of -1 means failure and leads to the SQLException below.
		long rowId = db.insert(TABLE_NAME, FigureConstants.CDATE, values);
		if (rowId >= 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}


	@Override
	public boolean onCreate() {
		// Builds the helper without opening the database; the first read or write opens or creates
		// figures.db.
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	private static class ChatDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "figures.db";
		/**
		 * Changing this value triggers onUpgrade on existing installs.
		 */
		private static final int DATABASE_VERSION = 17;

		public ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			infoLog("创建新的数据表  FIGURE数据");
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" 
					+ FigureConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ FigureConstants.FID + " INTEGER,"
					+ FigureConstants.CDATE + " INTEGER,"
					+ FigureConstants.UPDATE + " INTEGER,"
					+ FigureConstants.CONTENT + " TEXT,"					
					+ FigureConstants.CATTEXT + " TEXT,"					
					+ FigureConstants.AUTHERID + " TEXT,"
					+ FigureConstants.AUTHERACC + " TEXT,"
					+ FigureConstants.AUTHNICK + " TEXT,"
					+ FigureConstants.AUAVATAR + " TEXT,"
					+ FigureConstants.VOTECOUNT + " INTEGER,"
					+ FigureConstants.COMCOUNT + " INTEGER,"
					+ FigureConstants.FAVCOUNT + " INTEGER,"
					+ FigureConstants.REVPIC + " TEXT,"
					+ FigureConstants.PICURL + " TEXT,"
					+ FigureConstants.PICNUM + " INTEGER,"
					+ FigureConstants.PICWIDTH + " TEXT,"
					+ FigureConstants.PICHEIGHT + " TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			infoLog("数据库升级: from " + oldVersion + " to " + newVersion);
			// Upgrading discards every stored figure and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		int match = URI_MATCHER.match(url);
		switch (match) {
		case FIGURES:
			qBuilder.setTables(TABLE_NAME);
			break;
		case FIGURES_ID:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere(FigureConstants._ID + "=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = FigureConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				null, null, orderBy);

		if (ret == null) {
			infoLog("FiguresProvider.query: failed");
		} else {
			 ret.setNotificationUri(getContext().getContentResolver(), url);
		}

		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		long rowId = 0;
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String segment;

		switch (match) {
		case FIGURES: {
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		}
		case FIGURES_ID: {
			segment = url.getPathSegments().get(1);
			// Parsing to long before building the clause keeps the SQL text numeric; a digit
			// string too long for a long throws NumberFormatException.
			rowId = Long.parseLong(segment);
			count = db.update(TABLE_NAME, values, FigureConstants._ID + "="
					+ rowId, null);
			break;
		}
		default: {
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		}
		
		infoLog("*** 通知变更 rowId: " + rowId + " url " + url);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	static {
		// Registers both patterns once at class load; NO_MATCH makes any other Uri reach the
		// default branches.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "figures", FIGURES);
		URI_MATCHER.addURI(AUTHORITY, "figures/#", FIGURES_ID);
	}

	/**
	 * Gets _ID ("_id") from BaseColumns; the private constructor prevents instances.
	 */
	public static final class FigureConstants implements BaseColumns {
		private FigureConstants() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.figure";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.figure";
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		
		public static final String FID = "fid";
		public static final String CDATE = "create_time";
		public static final String UPDATE = "update_time";	
		public static final String PICWIDTH = "picwidth";
		public static final String PICHEIGHT = "picheight";
		public static final String PICNUM = "picnum";
		public static final String PICURL = "picurl";
		public static final String REVPIC = "revpic";
		public static final String CONTENT = "content";
		public static final String CATTEXT = "cattext";
		public static final String AUTHERACC = "auacc";
		public static final String AUTHERID = "auid";
		public static final String AUTHNICK = "aunick";
		public static final String AUAVATAR = "auavatar";
		public static final String VOTECOUNT = "vote_count";
		public static final String COMCOUNT = "com_count";
		public static final String FAVCOUNT = "fav_count";
		
		public static final String IMG_URL = "img_url";
		public static final String IMG_HEIGHT = "img_height";
		
		public static final int TYPE_TEXT = 1;
		public static final int TYPE_IMG = 2;
		public static final int TYPE_EMO = 3;
		public static final int TYPE_VOICE = 4;
		public static final int TYPE_FILE = 5;

		public static final String TYPE = "type";
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;

		public static final int DS_NEW = 0;
		public static final int DS_SENT_OR_READ = 1;
		public static final int DS_ACKED = 2;

		/**
		 * Returns a new list on each call; insert iterates it but defaults only PICNUM.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(FID);
			tmpList.add(CDATE);
			tmpList.add(UPDATE);
			tmpList.add(CONTENT);
			tmpList.add(AUTHERID);
			tmpList.add(AUTHNICK);
			tmpList.add(AUAVATAR);
			tmpList.add(PICNUM);
			tmpList.add(PICWIDTH);
			tmpList.add(PICHEIGHT);
			tmpList.add(VOTECOUNT);
			tmpList.add(COMCOUNT);
			tmpList.add(FAVCOUNT);
			return tmpList;
		}
	}
}
