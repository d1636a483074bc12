/*
 * Stores game download records in one SQLite table and maps rows to and from GPDownloadItemInput
 * objects. Every DAO method gets the database from one shared AppStorageSqliteHelper instance,
 * which creates the table and steps the schema from version to version. The public methods are
 * synchronized on the DAO object, so calls through one instance run one at a time. Writes key rows
 * by game id, lookups by game id or package name return the row with the latest download date, and
 * failures are logged and returned as -1, false or null rather than thrown.
 */
package com.bridetra.platform.single.gameplus.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the Context that is passed to the shared helper; the helper is a static singleton, so
 * all instances of this class use the same database.
 */
public class AppDaoImpl implements AppDao{
	private Logger log = Logger.getLogger(AppDaoImpl.class.getSimpleName());
	
	private static final String DATABASE_NAME = "gp_app.db";

	/**
	 * Used by every method except queryByPackageName and takeLocalPathAndDelete, which take their
	 * own Context argument.
	 */
	private Context context;
	
	public AppDaoImpl(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Upserts by game id. If a row with that id exists, the result is the affected row count from
	 * updateDownloadGame, not a row id. Otherwise it inserts a new row and returns its row id. A
	 * null input or any exception returns -1.
	 */
	@Override
	public synchronized long addDownloadGame(GPDownloadItemInput dlInfo)
	{
		if (dlInfo == null) {
			log.info("app == null");
			return -1;
		}
		// Both calls lock the same object, so this nested call re-enters the lock held by this
		// thread.
		if (isGameExist(dlInfo.getGameId())) {
			log.info("下载文件已经存在:"+dlInfo.getGameId()+"  "+dlInfo.getDisplayName());
			return updateDownloadGame(dlInfo);
		}
		
		log.info("下载文件不存在:"+dlInfo.getGameId()+"  "+dlInfo.getDisplayName());
		
		long rowId;

		SQLiteDatabase db;		
		// getInstance returns null for a null context; the resulting NullPointerException is
		// caught below and gives -1.
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(context);
		try {
			db = helper.getWritableDatabase();
			
			ContentValues cv = new ContentValues();
	        cv.put(COL_GAME_ID, dlInfo.getGameId());
	        cv.put(COL_DISPLAY_NAME, dlInfo.getDisplayName());
	        cv.put(COL_ICON_URL, dlInfo.getIconUrl());
	        cv.put(COL_DOWNLOAD_URL, dlInfo.getDownloadUrl());
	        cv.put(COL_PACKAGE_NAME, dlInfo.getPackageName());
	        cv.put(COL_LOCAL_PATH, dlInfo.getLocalPath());
	        cv.put(COL_SAVE_NAME, dlInfo.getSaveName());
	        cv.put(COL_SIZE, dlInfo.getSize());
	        cv.put(COL_VERSION, dlInfo.getVersion());
	        cv.put(COL_VERSION_INT, dlInfo.getVersionInt());
	        cv.put(COL_CURRENT, dlInfo.getCurrent());
	        cv.put(COL_TOTAL, dlInfo.getTotal());
	        cv.put(COL_DL_STATE, dlInfo.getDlState());
	        // The download date is always the time of the write, never taken from the input, so
	        // newer writes sort first in the DESC lookups.
	        cv.put(COL_DOWNLOAD_DATE, System.currentTimeMillis());
	        cv.put(COL_PROMOTION, dlInfo.getPromotion());	        
	        cv.put(COL_BGURL, dlInfo.getBgurl());	        
	        cv.put(COL_AUTOINSTALL, dlInfo.getAutoinstall());
	        cv.put(COL_REPLACE_OTHER, dlInfo.getReplace_other());
	        cv.put(COL_ISCELLULARABLE, dlInfo.getIscellularable());
	        cv.put(COL_PUSHICON, dlInfo.getPushicon());
	        cv.put(COL_PUSHBG, dlInfo.getPushbg());
	        cv.put(COL_DOWNLOADMANAGERFLAG, dlInfo.getDlMag());
	        cv.put(COL_MD5, dlInfo.getMd5());
			// SQLiteDatabase.insert returns -1 when the insert fails, so callers get the same -1
			// as for a null input or an exception.
			rowId = db.insert(TABLE_NAME, null, cv);		
			log.debug("[AppDaoImpl#addDownloadGame]rowId:"+rowId);
			cv.clear();
			log.debug("addDownloadGame db,rowId:"+rowId);
		} catch(Exception e){
			e.printStackTrace();
			return -1;
		}
		return rowId;
	}
	
	/**
	 * Overwrites every column except _id and game_id for all rows with the given game id. It
	 * returns the number of rows changed, which is 0 when none match, or -1 on a null input or an
	 * exception.
	 */
	@Override
	public synchronized long updateDownloadGame(GPDownloadItemInput dlInfo)
	{
		long ret = -1;
		if(dlInfo == null){
			return ret;
		}
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(context);
		try{
			SQLiteDatabase db = helper.getWritableDatabase();			
			ContentValues cv = new ContentValues();		
			cv.put(COL_AUTOINSTALL, dlInfo.getAutoinstall());
			cv.put(COL_BGURL, dlInfo.getBgurl());
			cv.put(COL_CURRENT, dlInfo.getCurrent());
			cv.put(COL_DOWNLOAD_DATE, System.currentTimeMillis());
			cv.put(COL_DOWNLOAD_URL, dlInfo.getDownloadUrl());
			cv.put(COL_DISPLAY_NAME, dlInfo.getDisplayName());
			cv.put(COL_ICON_URL, dlInfo.getIconUrl());
			cv.put(COL_ISCELLULARABLE, dlInfo.getIscellularable());
			cv.put(COL_LOCAL_PATH, dlInfo.getLocalPath());
			cv.put(COL_PACKAGE_NAME, dlInfo.getPackageName());
			cv.put(COL_PROMOTION, dlInfo.getPromotion());
			cv.put(COL_REPLACE_OTHER, dlInfo.getReplace_other());
			cv.put(COL_SAVE_NAME, dlInfo.getSaveName());
			cv.put(COL_SIZE, dlInfo.getSize());
			cv.put(COL_DL_STATE, dlInfo.getDlState());
			cv.put(COL_TOTAL, dlInfo.getTotal());
			cv.put(COL_VERSION, dlInfo.getVersion());
			cv.put(COL_VERSION_INT, dlInfo.getVersionInt());
			cv.put(COL_PUSHICON, dlInfo.getPushicon());
			cv.put(COL_PUSHBG, dlInfo.getPushbg());
			cv.put(COL_DOWNLOADMANAGERFLAG, dlInfo.getDlMag());
			cv.put(COL_MD5, dlInfo.getMd5());

	        // Every row sharing this game id is overwritten, not only the newest one.
	        ret = db.update(TABLE_NAME, cv, COL_GAME_ID+"=?", new String[]{dlInfo.getGameId()});
	        cv.clear();
		}catch(Exception e){
			e.printStackTrace();
			log.info("更新数据库出错！"+e.toString());
		}
		
		return ret;
	}
	
	/**
	 * True only when the query returns at least one row. Any exception, including one caused by a
	 * null context, is logged and reported as false.
	 */
	@Override
	public synchronized boolean isGameExist(String game_id) {
		boolean ret = false;
		Cursor cursor = null;
		SQLiteDatabase db;
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(context);
		try {
			db = helper.getReadableDatabase();
			// The DESC ordering has no effect on the result, since only the presence of a first
			// row is checked.
			cursor = db.query(TABLE_NAME, FIELD,
					COL_GAME_ID+"=? ",
					new String[]{game_id}, null,
					null, COL_DOWNLOAD_DATE+ " DESC");
			ret = cursor.moveToFirst();
		} catch (Exception e) {
			log.info("检查是否存在下载记录失败！"+e.toString());
		} finally {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the rows whose download-manager flag equals flag, newest first. The list is empty,
	 * not null, when nothing matches. It is null when the helper is missing or the query fails.
	 */
	@Override
	public synchronized List<GPDownloadItemInput> queryDownloadListByFlag(int flag){
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(context);
		List<GPDownloadItemInput> list = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			list = queryListFromDatabase(db, flag);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return list;
	}
	
	/**
	 * Returns the newest row for this game id, or null when no row matches, the helper is missing
	 * or the lookup fails.
	 */
	@Override
	public synchronized GPDownloadItemInput queryByGameId(String gameId) {
		String selection = COL_GAME_ID + "=? ";
		String[] selectionArgs = {gameId};
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(context);
		if(helper == null){
			return null;
		}
		return queryOne(helper, selection, selectionArgs);
		
	}

	/**
	 * Same lookup as queryByGameId but keyed on package name, using the passed Context to obtain
	 * the helper. That Context only matters if the shared helper has not been created yet.
	 */
	@Override
	public synchronized GPDownloadItemInput queryByPackageName(Context ctx, String packageName) {
		String selection = COL_PACKAGE_NAME+ "=? ";
		String[] selectionArgs = {packageName};
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(ctx);
		if(helper == null){
			return null;
		}
		return queryOne(helper, selection, selectionArgs);
		
	}

	/**
	 * Reads only the newest matching row, ordered by download date DESC. Closing the cursor in
	 * finally also covers the early return for an empty result.
	 */
	private synchronized GPDownloadItemInput queryOne(AppStorageSqliteHelper helper,String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try{
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, FIELD,
					selection,
					selectionArgs, null,
					null, COL_DOWNLOAD_DATE+" DESC");
			if(cursor.getCount()==0){
				return null;
			}else{
				// The cursor starts before the first row, so this move is needed before
				// GameCursorMapper reads any column.
				cursor.moveToFirst();
				return GameCursorMapper.fromCursor(cursor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * Returns the local path from one row with this package name and a download state of 1, then
	 * deletes every such row. It returns null when no row matches or on any failure. Because there
	 * is no ORDER BY, which row's path is returned is up to SQLite when several match.
	 */
	@Override
	public synchronized String takeLocalPathAndDelete(Context ctx, String packageName) {
		String ret = null;
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(ctx);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The state is bound as the string "1" and compared with an INTEGER column; SQLite
			// column affinity converts it so the match holds.
			cursor = db.query(TABLE_NAME, new String[]{COL_LOCAL_PATH},
					COL_PACKAGE_NAME+"=? and "+COL_DL_STATE+"=? ",
					new String[]{packageName, "1"}, null,
					null, null);			
			if(cursor.getCount()==0){				
				return null;
			}else{
				int localIdx = cursor.getColumnIndex(COL_LOCAL_PATH);
				cursor.moveToFirst();
				ret = cursor.getString(localIdx);
				// The delete uses the same selection as the query, so any duplicate rows for the
				// package are removed along with the one whose path was read.
				db.delete(TABLE_NAME, COL_PACKAGE_NAME+"=? and "+COL_DL_STATE+"=? ",
						new String[]{packageName, "1"});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		} finally {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * Partially updates rows for a game id. Passing null for md5, Integer.MIN_VALUE for status or
	 * Long.MIN_VALUE for downloaded leaves that column unchanged. For example (id, null, 2,
	 * Long.MIN_VALUE) writes only the download state, 2.
	 */
	@Override
	public synchronized void updateGameDownloadInfo(String gameId, String md5, int status, long downloaded) {
		AppStorageSqliteHelper helper = AppStorageSqliteHelper.getInstance(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			if (md5 != null) {
				cv.put(COL_MD5, md5);
			}
			if (status != Integer.MIN_VALUE) {
				cv.put(COL_DL_STATE, status);
			}
			
			if(downloaded != Long.MIN_VALUE)
				cv.put(COL_CURRENT, downloaded);
			
			// String.valueOf turns a null gameId into the text "null", so a null id matches only
			// rows whose game_id is that literal string.
			int i = db.update(TABLE_NAME, cv, COL_GAME_ID+"=?" ,
					new String[]{String.valueOf(gameId)});
			log.warn("updateGameDownloadInfo  gameId = " + gameId + " status = " + status+" i = "+i);
			cv.clear();
		} catch (Exception e) {
			log.warn("updateGameDownloadInfo  e = " + e.toString());
			e.printStackTrace();
		} finally {
			// The database is closed after each call. Later calls obtain it again from the shared
			// helper's getReadableDatabase or getWritableDatabase.
			if(db!=null&&db.isOpen()){
				db.close();
			}
		}
	}
	/**
	 * Owns the schema of gp_app.db. It is shared as a process-wide singleton through getInstance.
	 */
	public static class AppStorageSqliteHelper extends SQLiteOpenHelper{
		
		/**
		 * Full current schema. current, total, autoinstall, replace_other, iscellularable and
		 * downloadmanagerflag have defaults, which apply when an insert leaves them out.
		 */
		private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+
                TABLE_NAME+" ("+
                COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                COL_GAME_ID + " TEXT ,"+
                COL_DISPLAY_NAME + " TEXT,"+
                COL_ICON_URL + " TEXT,"+
                COL_DOWNLOAD_URL + " TEXT,"+
                COL_PACKAGE_NAME + " TEXT,"+
                COL_LOCAL_PATH + " TEXT,"+
                COL_SAVE_NAME + " TEXT,"+
                COL_SIZE + " INTEGER,"+
                COL_VERSION + " TEXT,"+
                COL_VERSION_INT + " INTEGER,"+
                COL_CURRENT + " INTEGER DEFAULT 0,"+
                COL_TOTAL + " INTEGER DEFAULT 0,"+
                COL_DL_STATE + " INTEGER,"+                                                                       
                COL_DOWNLOAD_DATE + " INTEGER,"+
                COL_PROMOTION + " TEXT,"+
                COL_BGURL + " TEXT,"+
                COL_AUTOINSTALL + " INTEGER DEFAULT 1,"+
                COL_REPLACE_OTHER + " INTEGER DEFAULT 0,"+
                COL_ISCELLULARABLE + " INTEGER DEFAULT 0,"+
                COL_PUSHICON + " TEXT,"+
                COL_PUSHBG + " TEXT,"+
                COL_DOWNLOADMANAGERFLAG + " INTEGER DEFAULT 0,"+
                COL_MD5 + " TEXT "+")";
	   
	 
		/**
		 * Schema version passed to SQLiteOpenHelper. Raising it triggers onUpgrade, which needs a
		 * matching case in upgradeToVersion.
		 */
		private static final int V3 = 3;
		
		private Logger logger = Logger.getLogger(AppStorageSqliteHelper.class.getSimpleName());
		
		/**
		 * Set by getInstance or newInstance. Both are static synchronized, so they lock the class
		 * and not the DAO.
		 */
		static AppStorageSqliteHelper instance;
		
		public AppStorageSqliteHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, V3);
		}
		
		/**
		 * Returns null for a null context. Otherwise the first context passed creates the helper,
		 * and later contexts are ignored.
		 */
		public synchronized static AppStorageSqliteHelper getInstance(Context ctx) {
			if(ctx == null){
				return null;
			}
			
			if(instance == null){
				instance = new AppStorageSqliteHelper(ctx);
			}
			return instance;
		}
		
		/**
		 * Replaces the shared helper unconditionally. Callers that already hold the previous one
		 * keep using it.
		 */
		synchronized static AppStorageSqliteHelper newInstance(Context ctx){
			instance =  new AppStorageSqliteHelper(ctx);
			return instance;
		}
		
		/**
		 * Runs only when the database file has no version yet. A SQLException is logged and not
		 * rethrown, so the transaction ends without being marked successful.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			logger.info("AppStorgeSqliteHelper onCreate");
			db.beginTransaction();
			try {
				db.execSQL(CREATE_TABLE_SQL);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("Error creating tables", e.getMessage());
			}finally{
				db.endTransaction();
			}
		}
		
		/**
		 * Applies each version step in turn. From 2 to 3 it runs only the column-adding step. From
		 * 1 to 3 it runs the version 2 step, then the jump to V3 plus the loop increment ends the
		 * loop.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			int fromVersion = oldVersion > newVersion ? 0 : oldVersion;
			for (int ver = fromVersion + 1; ver <= newVersion; ver++) {
				upgradeToVersion(db, ver);
				// The version 2 step creates the table with the version 3 columns already.
				if (ver == 2) {
					ver = V3;
				}
			}
		}
		
		private void createTable(SQLiteDatabase db){
			db.execSQL(CREATE_TABLE_SQL);
		}
		
		/**
		 * Steps 4 and 5 do nothing, and any other target throws IllegalStateException, which
		 * propagates out of onUpgrade.
		 */
		private void upgradeToVersion(SQLiteDatabase db, int version) {
			switch (version) {
			// Version 2 only creates the table; CREATE_TABLE_SQL already has the version 3 columns,
			// so onUpgrade skips the version 3 step after it.
			case 2:
				createTable(db);
				break;
			case 3:
				upgradeFromV2ToV3(db);
				break;
			case 4:
				break;
			case 5:
				break;
			default:
				throw new IllegalStateException("Don't know how to upgrade to " + version);
			}
		}
		
		/**
		 * Adds the two columns that version 2 tables lack. They are declared with no type and no
		 * default, unlike in CREATE_TABLE_SQL.
		 */
		private void upgradeFromV2ToV3(SQLiteDatabase db) {
			logger.info("AppStorgeSqliteHelper upgradeDBFromV2ToV3");
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE gp_download_list ADD COLUMN "+ 
			                COL_DOWNLOADMANAGERFLAG );
				db.execSQL("ALTER TABLE gp_download_list ADD COLUMN "+ 
								COL_MD5 );
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("Error upgrade tables", e.getMessage());
				// Rethrowing makes the database open fail rather than leave a half-upgraded schema
				// marked as version 3.
				throw e;
			}finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Column names shared by the queries and CREATE_TABLE_SQL; renaming one here changes both the
	 * schema and every query.
	 */
	private static final String TABLE_NAME = "gp_download_list";
	/**
	 * _id appears only in the table definition; no projection in this class reads it.
	 */
	private static final String COL_ID = "_id";
	private static final String COL_GAME_ID = "game_id";
	private static final String COL_DISPLAY_NAME = "display_name";
	private static final String COL_ICON_URL = "icon_url";
	private static final String COL_DOWNLOAD_URL = "download_url";
	private static final String COL_PACKAGE_NAME = "package_name";
	private static final String COL_LOCAL_PATH = "local_path";
	private static final String COL_SAVE_NAME = "save_name";
	private static final String COL_SIZE = "size";
	private static final String COL_VERSION = "version";
	private static final String COL_VERSION_INT = "version_int";
	private static final String COL_CURRENT = "current";
	private static final String COL_TOTAL = "total";
	private static final String COL_DL_STATE = "dl_state";
	private static final String COL_DOWNLOAD_DATE = "download_date";
	private static final String COL_PROMOTION = "promotion";
	private static final String COL_BGURL = "bgurl";
	private static final String COL_AUTOINSTALL = "autoinstall";
	private static final String COL_REPLACE_OTHER = "replace_other";
	private static final String COL_ISCELLULARABLE = "iscellularable";
	private static final String COL_PUSHICON = "pushicon";
	private static final String COL_PUSHBG = "pushbg";
	private static final String COL_DOWNLOADMANAGERFLAG = "downloadmanagerflag";
	private static final String COL_MD5 = "md5";
	
	/**
	 * Projection used by isGameExist and queryOne. It holds the same 23 columns as
	 * queryListFromDatabase's own array, and GameCursorMapper needs each of them to be present.
	 */
	static final String FIELD[] = new String[]{COL_CURRENT, COL_PACKAGE_NAME, COL_GAME_ID, COL_DISPLAY_NAME, COL_ICON_URL, COL_VERSION,
		COL_VERSION_INT, COL_LOCAL_PATH, COL_SIZE, COL_DOWNLOAD_URL, COL_SAVE_NAME, COL_DL_STATE,
		COL_TOTAL, COL_DOWNLOAD_DATE, COL_PROMOTION, COL_BGURL, COL_AUTOINSTALL, COL_REPLACE_OTHER, COL_ISCELLULARABLE, COL_PUSHICON, COL_PUSHBG, COL_DOWNLOADMANAGERFLAG,
		COL_MD5};
	
	
	
	/**
	 * Maps every row with the given download-manager flag into a new list, newest first. Any
	 * exception discards a partly built list and returns null.
	 */
	private synchronized List<GPDownloadItemInput> queryListFromDatabase(SQLiteDatabase db,
			int flag) {
		String[] columns = {COL_CURRENT, COL_PACKAGE_NAME, COL_GAME_ID, COL_DISPLAY_NAME, COL_ICON_URL, COL_VERSION,
							COL_VERSION_INT, COL_LOCAL_PATH, COL_SIZE, COL_DOWNLOAD_URL, COL_SAVE_NAME, COL_DL_STATE,
							COL_TOTAL, COL_DOWNLOAD_DATE, COL_PROMOTION,  COL_BGURL, COL_AUTOINSTALL, COL_REPLACE_OTHER,
							COL_ISCELLULARABLE, COL_PUSHICON, COL_PUSHBG, COL_DOWNLOADMANAGERFLAG, COL_MD5};
		List<GPDownloadItemInput> list = null;
		Cursor cursor = null;
		try {
			// flag is an int, so concatenating it into the selection gives a plain number, such as
			// downloadmanagerflag=1 for flag 1.
			cursor = db.query(TABLE_NAME, columns, COL_DOWNLOADMANAGERFLAG+"="+flag, null, null, null, COL_DOWNLOAD_DATE+" DESC");
			int idx_current = cursor.getColumnIndex(COL_CURRENT);
			int idx_download_url = cursor.getColumnIndex(COL_DOWNLOAD_URL);
			int idx_game_id = cursor.getColumnIndex(COL_GAME_ID);
			int idx_display_name = cursor.getColumnIndex(COL_DISPLAY_NAME);
			int idx_icon_url = cursor.getColumnIndex(COL_ICON_URL);
			int idx_local_path = cursor.getColumnIndex(COL_LOCAL_PATH);
			int idx_save_name = cursor.getColumnIndex(COL_SAVE_NAME);
			int idx_package_name = cursor.getColumnIndex(COL_PACKAGE_NAME);
			int idx_dl_state = cursor.getColumnIndex(COL_DL_STATE);				
			int idx_size = cursor.getColumnIndex(COL_SIZE);
			int idx_total = cursor.getColumnIndex(COL_TOTAL);
			int idx_version = cursor.getColumnIndex(COL_VERSION);
			int idx_version_int = cursor.getColumnIndex(COL_VERSION_INT);
			int idx_bgurl = cursor.getColumnIndex(COL_BGURL);
			int idx_promotion = cursor.getColumnIndex(COL_PROMOTION);
			int idx_autoinstall = cursor.getColumnIndex(COL_AUTOINSTALL);
			int idx_replace_other = cursor.getColumnIndex(COL_REPLACE_OTHER);
			int idx_iscellularable = cursor.getColumnIndex(COL_ISCELLULARABLE);
			int idx_pushicon = cursor.getColumnIndex(COL_PUSHICON);
			int idx_pushbg = cursor.getColumnIndex(COL_PUSHBG);
			int idx_downloadmanagerflag = cursor.getColumnIndex(COL_DOWNLOADMANAGERFLAG);
			int idx_md5 = cursor.getColumnIndex(COL_MD5);
			// Column indexes are looked up once before the loop. A column missing from the
			// projection would give -1, and reading it would throw inside the try.
			list = new ArrayList<GPDownloadItemInput>(cursor.getCount());
			// moveToNext starts from before the first row, so no moveToFirst is needed. An empty
			// cursor leaves the list empty.
			while(cursor.moveToNext()){
				String icon_url = cursor.getString(idx_icon_url);
				String game_id = cursor.getString(idx_game_id);
				String package_name = cursor.getString(idx_package_name);
				String display_name = cursor.getString(idx_display_name);
				String save_name = cursor.getString(idx_save_name);
				String local_path = cursor.getString(idx_local_path);
				int version_int = cursor.getInt(idx_version_int);
				String version = cursor.getString(idx_version);
				String download_url = cursor.getString(idx_download_url);
				// size, current and total are read with getLong, so values above the int range are
				// kept in full.
				long size = cursor.getLong(idx_size);
				int dl_state = cursor.getInt(idx_dl_state);
				long current = cursor.getLong(idx_current);
				long total = cursor.getLong(idx_total);
				String bgurl = cursor.getString(idx_bgurl);
				String promotion = cursor.getString(idx_promotion);
				int  autoinstall = cursor.getInt(idx_autoinstall);
				int  replace_other = cursor.getInt(idx_replace_other);
				int  iscellularable = cursor.getInt(idx_iscellularable);
				String pushicon = cursor.getString(idx_pushicon);
				String pushbg = cursor.getString(idx_pushbg);
				int dlMag = cursor.getInt(idx_downloadmanagerflag);
				String md5 = cursor.getString(idx_md5);
				// The constructor takes its arguments in a different order from the projection;
				// keep this order when adding fields.
				GPDownloadItemInput game = new GPDownloadItemInput(icon_url, game_id, package_name, display_name, save_name, local_path,
						version_int, version,download_url, size, 
						dl_state, current, total, promotion, bgurl, autoinstall, 
						replace_other, iscellularable, pushicon, pushbg, dlMag, md5);
				list.add(game);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Turns the cursor's current row into a GPDownloadItemInput. It keeps its own copies of the
	 * column names, which must stay equal to the outer constants.
	 */
	static class GameCursorMapper{
		private static final String COL_ID = "_id";
		private static final String COL_GAME_ID = "game_id";
		private static final String COL_DISPLAY_NAME = "display_name";
		private static final String COL_ICON_URL = "icon_url";
		private static final String COL_DOWNLOAD_URL = "download_url";
		private static final String COL_PACKAGE_NAME = "package_name";
		private static final String COL_LOCAL_PATH = "local_path";
		private static final String COL_SAVE_NAME = "save_name";
		private static final String COL_SIZE = "size";
		private static final String COL_VERSION = "version";
		private static final String COL_VERSION_INT = "version_int";
		private static final String COL_CURRENT = "current";
		private static final String COL_TOTAL = "total";
		private static final String COL_DL_STATE = "dl_state";
		private static final String COL_DOWNLOAD_DATE = "download_date";
		private static final String COL_PROMOTION = "promotion";
		private static final String COL_BGURL = "bgurl";
		private static final String COL_AUTOINSTALL = "autoinstall";
		private static final String COL_REPLACE_OTHER = "replace_other";
		private static final String COL_ISCELLULARABLE = "iscellularable";
		private static final String COL_PUSHICON = "pushicon";
		private static final String COL_PUSHBG = "pushbg";
		private static final String COL_DOWNLOADMANAGERFLAG = "downloadmanagerflag";
		private static final String COL_MD5 = "md5";
		
		/**
		 * Reads only the current row, so the caller must have moved the cursor onto a row. It
		 * needs every column of FIELD in the cursor's projection.
		 */
		private static GPDownloadItemInput fromCursor(Cursor cursor) {
			int idx_current = cursor.getColumnIndex(COL_CURRENT);
			int idx_download_url = cursor.getColumnIndex(COL_DOWNLOAD_URL);
			int idx_game_id = cursor.getColumnIndex(COL_GAME_ID);
			int idx_display_name = cursor.getColumnIndex(COL_DISPLAY_NAME);
			int idx_icon_url = cursor.getColumnIndex(COL_ICON_URL);
			int idx_local_path = cursor.getColumnIndex(COL_LOCAL_PATH);
			int idx_save_name = cursor.getColumnIndex(COL_SAVE_NAME);
			int idx_package_name = cursor.getColumnIndex(COL_PACKAGE_NAME);
			int idx_dl_state = cursor.getColumnIndex(COL_DL_STATE);				
			int idx_size = cursor.getColumnIndex(COL_SIZE);
			int idx_total = cursor.getColumnIndex(COL_TOTAL);
			int idx_version = cursor.getColumnIndex(COL_VERSION);
			int idx_version_int = cursor.getColumnIndex(COL_VERSION_INT);
			int idx_bgurl = cursor.getColumnIndex(COL_BGURL);
			int idx_promotion = cursor.getColumnIndex(COL_PROMOTION);
			int idx_autoinstall = cursor.getColumnIndex(COL_AUTOINSTALL);
			int idx_replace_other = cursor.getColumnIndex(COL_REPLACE_OTHER);
			int idx_iscellularable = cursor.getColumnIndex(COL_ISCELLULARABLE);
			int idx_pushicon = cursor.getColumnIndex(COL_PUSHICON);
			int idx_pushbg = cursor.getColumnIndex(COL_PUSHBG);
			int idx_downloadmanagerflag = cursor.getColumnIndex(COL_DOWNLOADMANAGERFLAG);
			int idx_md5 = cursor.getColumnIndex(COL_MD5);

			String icon_url = cursor.getString(idx_icon_url);
			String game_id = cursor.getString(idx_game_id);
			String package_name = cursor.getString(idx_package_name);
			String display_name = cursor.getString(idx_display_name);
			String save_name = cursor.getString(idx_save_name);
			String local_path = cursor.getString(idx_local_path);
			int version_int = cursor.getInt(idx_version_int);
			String version = cursor.getString(idx_version);
			String download_url = cursor.getString(idx_download_url);
			long size = cursor.getLong(idx_size);
			int dl_state = cursor.getInt(idx_dl_state);
			long current = cursor.getLong(idx_current);
			long total = cursor.getLong(idx_total);
			String bgurl = cursor.getString(idx_bgurl);
			String promotion = cursor.getString(idx_promotion);
			int  autoinstall = cursor.getInt(idx_autoinstall);
			int  replace_other = cursor.getInt(idx_replace_other);
			int  iscellularable = cursor.getInt(idx_iscellularable);
			String pushicon = cursor.getString(idx_pushicon);
			String pushbg = cursor.getString(idx_pushbg);
			int dlMag = cursor.getInt(idx_downloadmanagerflag);
			String md5 = cursor.getString(idx_md5);
			// Argument order matches the constructor call in queryListFromDatabase.
			return new GPDownloadItemInput(icon_url, game_id, package_name, display_name, save_name, local_path,
					version_int, version,download_url, size, 
					dl_state, current, total, promotion, bgurl, autoinstall, 
					replace_other, iscellularable, pushicon, pushbg, dlMag, md5);
		}
	}

}
