/*
 * Stores favorites in one SQLite table and serves it through an Android content provider, either
 * as the whole collection or as one row whose numeric id is the last path segment. The static
 * UriMatcher built in the static initializer maps each incoming Uri to one of two codes, and each
 * CRUD method switches on that code before using the database from the helper created in onCreate.
 * insert fills missing columns with 0 or an empty string before writing, and insert, update and
 * delete notify observers of the affected Uri so cursors returned by query can refresh. The nested
 * constants class supplies column names, MIME types, the default sort order and the column list
 * insert checks.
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

public class FavoritesProvider extends ContentProvider {
	private static final String TAG = "FavoritesProvider";
	public static final String AUTHORITY = "com.selrelio.xx.provider.Favorites";
	private static final UriMatcher URI_MATCHER;
	public static final String TABLE_NAME = "favorites";
	/**
	 * Match codes returned by URI_MATCHER: "favorites" gives 1, and "favorites/<digits>" gives 2.
	 */
	private static final int FAVARITES = 1;
	private static final int FAVARITES_ID = 2;
	private static void infoLog(String data) {
		L.i(TAG, data);
	}
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
	/**
	 * Static and assigned only in onCreate, so every CRUD method depends on onCreate having run
	 * first; each provider onCreate replaces the shared helper.
	 */
	private static SQLiteOpenHelper mOpenHelper;
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String segment;

		switch (URI_MATCHER.match(url)) {
		case FAVARITES:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case FAVARITES_ID:
			segment = url.getPathSegments().get(1);
			count = db.delete(TABLE_NAME, TextUtils.isEmpty(where) ? "_id="
					+ segment : "_id=" + segment + " AND (" + where + ")",
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		case FAVARITES:
			return FavoritesConstants.CONTENT_TYPE;
		case FAVARITES_ID:
			return FavoritesConstants.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Validate the requested uri
		if (URI_MATCHER.match(url) != FAVARITES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		// Compares strings by reference with ==, which matches because getRequiredColumns adds
		// these same constant objects. Missing integer-like columns receive 0 and text-like ones
		// an empty string.
		for (String colName : FavoritesConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				// 以下判断是为了 保证 数据不出现 null 的情况。
				if(colName == FavoritesConstants.VOICELEN) 	{ values.put(colName, 0);	}
				if(colName == FavoritesConstants.DATE) 	{ values.put(colName, 0);	}
				if(colName == FavoritesConstants.CATEGORY ||colName == FavoritesConstants.DIRECTION ||colName == FavoritesConstants.FI_ID
						||colName == FavoritesConstants.FI_PICNUM){	values.put(colName, 0);				}
				if(colName == FavoritesConstants.FI_READED 	||colName == FavoritesConstants.FI_PICNUM) 	{ values.put(colName, 0); }
				if(colName == FavoritesConstants.FI_UACC 	||colName == FavoritesConstants.JID ||colName == FavoritesConstants.JNICK||colName == FavoritesConstants.MESSAGE
						||colName == FavoritesConstants.IMG_URL||colName == FavoritesConstants.PACKET_ID||colName == FavoritesConstants.IMG_URL||colName == FavoritesConstants.FI_UNICK
						||colName == FavoritesConstants.FI_UAVATAR||colName == FavoritesConstants.FI_INFO||colName == FavoritesConstants.FI_CATTEXT||colName == FavoritesConstants.FI_REVPIC
						||colName == FavoritesConstants.FI_PICURL ||colName == FavoritesConstants.FI_PICHEIGHT||colName == FavoritesConstants.FI_VOTENUM||colName == FavoritesConstants.FI_COMNUM
						||colName == FavoritesConstants.FI_FAVNUM	) 	{ values.put(colName, ""); 	}
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// DATE is the null-column hack, which SQLiteDatabase uses only when values is empty so
		// that a row can still be inserted.
		long rowId = db.insert(TABLE_NAME, FavoritesConstants.DATE, values);
		// SQLiteDatabase.insert returns -1 on failure, so any non-negative id counts as success.
		if (rowId >= 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first getWritableDatabase or
		// getReadableDatabase call. Returning true reports the provider as loaded.
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	private static class ChatDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "favorites.db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older
		 * file.
		 */
		private static final int DATABASE_VERSION = 27;

		public ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			infoLog("创建新的数据表  收藏夹");
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ FavoritesConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ FavoritesConstants.DATE + " INTEGER,"
					+ FavoritesConstants.GROUP + " INTEGER,"
					+ FavoritesConstants.FI_READED + " INTEGER,"
					+ FavoritesConstants.FI_ID + " INTEGER,"
					+ FavoritesConstants.FI_UACC + " TEXT,"
					+ FavoritesConstants.FI_UNICK + " TEXT,"
					+ FavoritesConstants.FI_UAVATAR + " TEXT,"			
					+ FavoritesConstants.FI_INFO + " TEXT,"
					+ FavoritesConstants.FI_REVPIC + " TEXT,"
					+ FavoritesConstants.FI_CATTEXT + " TEXT,"
					+ FavoritesConstants.FI_PICURL + " TEXT,"
					+ FavoritesConstants.FI_PICNUM + " INTEGER,"
					+ FavoritesConstants.FI_PICHEIGHT + " TEXT,"
					+ FavoritesConstants.FI_VOTENUM + " TEXT,"
					+ FavoritesConstants.FI_FAVNUM + " TEXT,"
					+ FavoritesConstants.FI_COMNUM + " TEXT,"
					+ FavoritesConstants.CATEGORY + " INTEGER,"
					+ FavoritesConstants.IMG_URL + " TEXT,"
					+ FavoritesConstants.VOICELEN + " INTEGER,"
					+ FavoritesConstants.DIRECTION + " INTEGER,"
					+ FavoritesConstants.JID + " TEXT,"
					+ FavoritesConstants.JNICK + " TEXT,"

					+ FavoritesConstants.MESSAGE + " TEXT,"
					+ FavoritesConstants.PACKET_ID + " TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			infoLog("数据库升级: from " + oldVersion + " to " + newVersion);
			// Any version change drops the table and recreates it, so every stored favorite is
			// lost.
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
		case FAVARITES:
			qBuilder.setTables(TABLE_NAME);
			break;
		case FAVARITES_ID:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere(FavoritesConstants._ID + "=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = FavoritesConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				null, null, orderBy);

		if (ret == null) {
			infoLog("FavProvider.query: failed");
		} else {
			 // Registers the cursor on the requested Uri so that the notifyChange calls in insert,
			 // update and delete reach it.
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
		case FAVARITES: {
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		}
		case FAVARITES_ID: {
			segment = url.getPathSegments().get(1);
			// The "#" pattern guarantees digits, but a digit string beyond the long range makes
			// parseLong throw NumberFormatException.
			rowId = Long.parseLong(segment);
			count = db.update(TABLE_NAME, values, FavoritesConstants._ID + "="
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
		// Runs once at class load, before any Uri is matched; NO_MATCH makes unregistered Uris
		// fall into each switch's default branch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "favorites", FAVARITES);
		URI_MATCHER.addURI(AUTHORITY, "favorites/#", FAVARITES_ID);
	}

	/**
	 * Inherits _ID ("_id") from BaseColumns; the private constructor keeps the class a pure holder
	 * of constants.
	 */
	public static final class FavoritesConstants implements BaseColumns {
		private FavoritesConstants() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.favorites";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.favorites";
		/**
		 * Raw ORDER BY text used by query when the caller gives no sort order.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		
		public static final String DATE = "date";
		public static final String GROUP = "fav_group";
		
		public static final String FI_ID = "figureid";
		public static final String FI_UACC = "uacc";
		public static final String FI_UNICK = "unick";
		public static final String FI_UAVATAR = "uavatar";
		public static final String FI_INFO = "fig_content";
		public static final String FI_CATTEXT = "fig_cattext";
		public static final String FI_REVPIC = "pic_review";
		public static final String FI_PICURL = "pic_url";
		public static final String FI_PICNUM = "pic_num";
		public static final String FI_PICHEIGHT = "pic_height";
		public static final String FI_VOTENUM = "vote_count";
		public static final String FI_FAVNUM = "fav_count";
		public static final String FI_COMNUM = "com_count";
		public static final String FI_READED = "fig_readed";
		
		public static final String CATEGORY = "category";
		public static final String IMG_URL = "img_url";

		public static final String VOICELEN = "voicelen";

		public static final String DELIVERY_STATUS = "read";

		public static final String IMG_Status = "img_status";
		public static final String IMG_Pro = "img_pro";

		public static final String DIRECTION = "from_me";

		public static final String JID = "jid";
		public static final String JNICK = "jnick";
		
		public static final int TYPE_TEXT = 1;
		public static final int TYPE_IMG = 2;
		public static final int TYPE_EMO = 3;
		public static final int TYPE_VOICE = 4;
		public static final int TYPE_FILE = 5;

		public static final String MESSAGE = "message";
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;

		public static final int DS_NEW = 0;
		public static final int DS_SENT_OR_READ = 1;
		public static final int DS_ACKED = 2;

		public static final String PACKET_ID = "pid";

		/**
		 * Builds a new list on each call, so a caller may modify it without affecting later calls;
		 * insert walks it to find columns that need defaults.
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
