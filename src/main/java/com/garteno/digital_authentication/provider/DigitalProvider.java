/*
 * A ContentProvider over one SQLCipher table, tb_digital_login, whose rows hold a domain, user id,
 * token key, type and used flag. In each CRUD method, uri codes pick the branch: 1 is the whole
 * table, 2 is one row whose r_db_id is the last path segment. Each method loads the SQLCipher
 * native libraries and opens the database with databaseKey before using it. An insert carrying the
 * INSERT_OR_UPDATE_DIGITAL query parameter goes through insertOrUpdate instead, which runs one
 * transaction that updates the row matching domain, user id and type, or inserts a new row. Writes
 * notify observers of the request uri.
 */
package com.garteno.digital_authentication.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.miraria.encryptutils.aes.AES;

import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class DigitalProvider extends ContentProvider {

	//=============================================================================================
	// 상수 설정.
	//=============================================================================================

	//DB Key.
	private static final String databaseKey = AES.b("FC1243A888B73D8E06D02752B99041FDE11C2FB8E0C32AA4A84EAA18F91BF904CAA2F41FC130BDBAC60DA5788AE0E9C39010C885C25097C245331BD269CA731D");

	/**
	 * Built on the first getContentUri call and reused after that.
	 */
	private static Uri tableUri = null;
	/**
	 * Created lazily, under the class lock, in getUriMatcher.
	 */
	private static UriMatcher uriMatcher = null;

	/**
	 * Maps each column to itself and is given to the query builder, which builds query projections
	 * from these six column names.
	 */
	private static HashMap<String, String> projectionMap = new HashMap<String, String>();
	static{

		projectionMap.put("r_db_id", "r_db_id");
		projectionMap.put("r_domain", "r_domain");
		projectionMap.put("r_user_id", "r_user_id");
		projectionMap.put("r_token_key", "r_token_key");
		projectionMap.put("r_digital_type", "r_digital_type");
		projectionMap.put("r_used", "r_used");

	}

	//=============================================================================================
	// ContentProvider 관련 함수.
	//=============================================================================================

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{

		// SQLCipher needs its native libraries loaded before a database is opened, so each entry
		// point calls this first.
		SQLiteDatabase.loadLibs(getContext());
		SQLiteDatabase database = databaseHelper.getWritableDatabase(databaseKey);

		int count = 0;	
		String finalWhere = null;

		// Code 2 pins r_db_id to the escaped last segment and ANDs the caller's where in
		// parentheses. Example: .../tb_digital_login/7 with where "r_used = 1" becomes r_db_id =
		// '7' AND (r_used = 1).
		switch (getUriMatcher(getContext()).match(uri))
		{
		case 1:
			count = database.delete("tb_digital_login", where, whereArgs);
			break;
		case 2:
			String id = uri.getLastPathSegment();
			finalWhere = "r_db_id = " + DatabaseUtils.sqlEscapeString(id) +(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = database.delete("tb_digital_login", finalWhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Sent even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public String getType(Uri uri)
	{

		switch (getUriMatcher(getContext()).match(uri))
		{
		case 1:
			// MIME types come from BiometricCredential, one for the table uri and one for a
			// single-row uri.
			return BiometricCredential.getDirType(getContext());
		case 2:
			return BiometricCredential.getItemType(getContext());
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{

		// Any non-empty value switches to the upsert path. That path skips the uri match and
		// returns the request uri, not a row uri.
		String isInsertOrUpdated = uri.getQueryParameter("INSERT_OR_UPDATE_DIGITAL");
		if(!TextUtils.isEmpty(isInsertOrUpdated)){
			return insertOrUpdate(uri,values);
		}else{
			SQLiteDatabase.loadLibs(getContext());
			SQLiteDatabase database = databaseHelper.getWritableDatabase(databaseKey);
			long rowId = -1;
			if(getUriMatcher(getContext()).match(uri) == 1){
				try{
					// A failed insert is caught here, which leaves rowId at -1, so the method
					// returns null.
					rowId = database.insertOrThrow("tb_digital_login", null, values);
				}catch(SQLException e){  
					e.printStackTrace();
				}					
			}else{
				// Row uris (code 2) and unknown uris return null without sending a notification.
				return null;
			}
			// Sent even when the insert failed.
			getContext().getContentResolver().notifyChange(uri, null);
			if (rowId >= 0){
				// Example: row id 5 gives .../tb_digital_login/5.
				return ContentUris.withAppendedId(uri, rowId);
			}else{
				return null;
			}
		}
	}

	@Override
	public boolean onCreate()
	{
		// Only builds the helper; each operation opens the database when it needs it.
		databaseHelper = new DatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String order)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = null;

		// Both codes use the projection map, and code 2 adds the same r_db_id filter that delete
		// builds; the caller's order is passed through unchanged.
		switch (getUriMatcher(getContext()).match(uri))
		{
		case 1:  
			qb.setTables("tb_digital_login");
			qb.setProjectionMap(projectionMap);
			orderBy = order;
			break;
		case 2:
			qb.setTables("tb_digital_login");
			qb.setProjectionMap(projectionMap);
			String id = uri.getLastPathSegment();
			orderBy = order;
			selection = "r_db_id = " + DatabaseUtils.sqlEscapeString(id) +(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""); 
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase.loadLibs(getContext());
		// The helper overrides this call to return the handle set by its onOpen, when there is
		// one.
		SQLiteDatabase database = databaseHelper.getReadableDatabase(databaseKey);
		Cursor c = qb.query(database,projection,selection,selectionArgs,null,null,orderBy);
		// Lets the returned cursor observe notifyChange calls made for this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Follows delete: the same uri codes, the same r_db_id filter and the same notification, with
	 * values written as given.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs)
	{
		SQLiteDatabase.loadLibs(getContext());
		SQLiteDatabase database = databaseHelper.getWritableDatabase(databaseKey);
		int count = 0;
		String finalWhere = null;

		switch (getUriMatcher(getContext()).match(uri))
		{
		case 1:
			count = database.update("tb_digital_login", values, where, whereArgs);
			break;
		case 2:
			String id = uri.getLastPathSegment();
			finalWhere = "r_db_id = " + DatabaseUtils.sqlEscapeString(id)+(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
			count = database.update("tb_digital_login", values, finalWhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}



	//=============================================================================================
	// 멤버변수.
	//=============================================================================================

	private DatabaseHelper databaseHelper;

	//=============================================================================================
	// getter.
	//=============================================================================================

	public static String getAuthority(Context context){
		// Example: a base authority "x" gives "x.digital_login". The uri matcher and the content
		// uri are both built from this value.
		StringBuilder bld = new StringBuilder();
		bld.append(AuthorityHelper.getBaseAuthority(context));
		bld.append(".digital_login");
		return bld.toString();
	}

	public static Uri getContentUri(Context context)
	{
		// After the first call, the Context passed to later calls is not read.
		if(tableUri == null){
			StringBuilder bld = new StringBuilder();
			bld.append("content://");
			bld.append(getAuthority(context));
			bld.append("/");
			bld.append("tb_digital_login");
			tableUri = Uri.parse(bld.toString());
		}


		return tableUri;
	}

	/**
	 * Synchronized so that only one thread builds and registers the matcher; "*" matches any
	 * single path segment after the table name.
	 */
	public static synchronized UriMatcher getUriMatcher(Context context) {
		if (uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(getAuthority(context), "tb_digital_login", 1);
			uriMatcher.addURI(getAuthority(context), "tb_digital_login/*", 2);
		}
		return uriMatcher;
	}

	//=============================================================================================
	// 기타 함수.
	//=============================================================================================

	private Uri insertOrUpdate(Uri uri,ContentValues values){
		// Looks up a row by the three key columns in values, then updates it or inserts a new row
		// inside one transaction. All given values, including the key columns, are written.
		SQLiteDatabase.loadLibs(getContext());
		SQLiteDatabase database = databaseHelper.getWritableDatabase(databaseKey);
		long loginId = -1;
		boolean isSuccessful = false;

		String domain = values.getAsString("r_domain");
		String userId = values.getAsString("r_user_id");
		// r_digital_type must be present; unboxing a missing value throws before the transaction begins.
		int digitalType = values.getAsInteger("r_digital_type");

		beginTransaction(database);
		try{
			loginId = findLoginId(database, domain, userId, digitalType);

			if( loginId < 0 ){
				database.insertOrThrow("tb_digital_login", null, values);
			}else{
				// loginId is a long read from the database, so it is concatenated directly, e.g.
				// r_db_id = 12.
				database.update("tb_digital_login", values, "r_db_id = " + loginId , null); 
			}
			// Reached only when neither write threw; if one throws, isSuccessful stays false and
			// endTransaction rolls back.
			isSuccessful = markTransactionSuccessful(database);		
		}finally{			
			endTransaction(database, isSuccessful);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	
	// Returns the r_db_id of the matching row, or -1 if there is none.
	private long findLoginId(SQLiteDatabase database, String domain, String userId, int digitalType){
		// The type is bound as a string, e.g. 2 becomes "2", and the INTEGER affinity of
		// r_digital_type makes SQLite compare it as a number; if several rows match, only the
		// first one returned is used.
		String sql = "SELECT * FROM tb_digital_login WHERE r_domain= ? AND r_user_id= ? AND r_digital_type= ?";
		Cursor c = null;
		try{
			c = database.rawQuery(sql, new String[] { domain, userId, digitalType + "" });
			if (c == null || !c.moveToFirst())
				return -1;

			return c.getLong(c.getColumnIndex("r_db_id"));
		}finally{
			if (c != null)
				c.close();
		}
	}

	/**
	 * API 11 and later use the library's transaction calls. Older levels issue BEGIN IMMEDIATE,
	 * which takes the write lock at once, and later issue COMMIT or ROLLBACK.
	 */
	private void beginTransaction(SQLiteDatabase database){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			database.beginTransaction();
		else
			database.execSQL("BEGIN IMMEDIATE");
	}

	/**
	 * The returned true is what endTransaction uses to choose COMMIT on older levels.
	 */
	private boolean markTransactionSuccessful(SQLiteDatabase database){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			database.setTransactionSuccessful();

		return true;
	}

	private void endTransaction(SQLiteDatabase database, boolean success){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			database.endTransaction();
		else
			database.execSQL(success ? "COMMIT" : "ROLLBACK");
	}
	//=============================================================================================
	// DatabaseHelper.
	// 데이터 베이스의 생성, 오픈 및 업데이트를 관리한다.
	//=============================================================================================
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Raising this makes onUpgrade drop and recreate the table, which empties it.
		 */
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "AuthenticationModule.db";

		/**
		 * Set by onOpen and returned by getReadableDatabase once it is set.
		 */
		private SQLiteDatabase database;
		private Context context;

		/**
		 * Run in order by onUpgrade: drop first, then create.
		 */
		private static final String[] schemaSql = new String[] {
			"DROP TABLE IF EXISTS tb_digital_login",
			"CREATE TABLE tb_digital_login ( r_db_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,r_domain TEXT,r_user_id TEXT,r_token_key TEXT,r_digital_type INTEGER,r_used INTEGER DEFAULT 0)"
		};

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// The same table as the CREATE in schemaSql; IF NOT EXISTS since onUpgrade runs that one first.
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_digital_login ( r_db_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,r_domain TEXT,r_user_id TEXT,r_token_key TEXT,r_digital_type INTEGER,r_used INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// oldVersion and newVersion are not checked, so any upgrade rebuilds the table empty.
			for (String sql : schemaSql)
				db.execSQL(sql);

			onCreate(db);
		}

		@Override
		public synchronized void close()
		{
			// Exceptions here are ignored, so the helper still clears the field and closes its own
			// database.
			try
			{
				database.close();
			}
			catch (Exception exception)
			{ }

			database = null;

			super.close();
		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
			// Opens the file at the app's database path for DATABASE_NAME with databaseKey.
			database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME).getPath(),
					databaseKey, null);
		}

		@Override
		public synchronized SQLiteDatabase getReadableDatabase(char[] databasePassword)
		{
			// Only reads are redirected; getWritableDatabase is not overridden, so writes use the
			// helper's own handle.
			return (database != null) ? database : super.getReadableDatabase(databasePassword);
		}
	}
}
