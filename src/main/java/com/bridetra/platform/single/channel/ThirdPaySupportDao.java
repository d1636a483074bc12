/*
 * Stores which third-party pay channels are enabled in the thirdpay_support SQLite table, along
 * with per-channel discounts and a yeepay list and version code. One lazily created instance
 * serves all callers. Each public method opens a fresh SupportDbHelper, does its work, and closes
 * both the database and the helper in finally, so no connection outlives a call. Reads start from
 * PayChannels.channelNames and remove the channels the table marks unsupported. Saves wipe the
 * table and write one row per channel in a single transaction. The static versionCode is shared
 * state: it is read back from the yeepay row and incremented when a save has no version of its
 * own.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.pojos.PayChannelConfig;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.SqlBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPaySupportDao{
	
	private Context context = null;
	/**
	 * Replaced by openDbHelper on every call and closed by closeDbHelper, so it is only usable
	 * between those two calls.
	 */
	SupportDbHelper dbHelper;
	
	/**
	 * Static, so every caller sees the same value; set by getYeepayInfo from the yeepay row and by
	 * saveSupportChannels when it derives a new version.
	 */
	public static String versionCode;
	
	private static ThirdPaySupportDao instance;
	/**
	 * Both discounts stay null until getSupportedChannels finds a supported alipay or tencentmm
	 * row.
	 */
	private String alipayDiscount;
	private String tencentDiscount;
	private Logger logger = Logger.getLogger(getClass().getName());
	
	private ThirdPaySupportDao(Context context) {
		super();
		this.context = context;
	}

	
	public String getAlipayDiscount() {
		return alipayDiscount;
	}

	public String getTencentDiscount() {
		return tencentDiscount;
	}

	public void openDbHelper(){
		dbHelper = new SupportDbHelper(context);
	}
	
	public void closeDbHelper(){
		dbHelper.close();
	}
	
	/**
	 * Synchronized lazy singleton: the context passed on the first call is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public synchronized static ThirdPaySupportDao getInstance(Context context){
		if(instance == null){
			instance = new ThirdPaySupportDao(context);
		}
		
		return instance;
	}
	
	
	/**
	 * Reads the yeepay row first so the static versionCode matches the table, then returns "0"
	 * while nothing has set it.
	 */
	public String getVersionCode(){
		getYeepayInfo();
		return versionCode == null ? "0" : versionCode;
	}
	
	
	/**
	 * 从apk中获取所有支付渠道，去掉数据库中标记为不支持的，并从数据库中读取支持渠道的discount值
	 */
	public synchronized List<String> getSupportedChannels(){
		//从apk中获取所有支付渠道
		List<String> channelList = new ArrayList<String>();
		// Every known channel counts as supported unless a table row marks it unsupported;
		// channels with no row stay in the list.
		for(String channel:PayChannels.channelNames){
			channelList.add(channel);
		}
		
		
		openDbHelper();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			if(db != null){
				//获取不支持的支付方式
				cursor = db.query(
						"thirdpay_support",
						new String[]{"channelname"},
						"issupport='0'", null, 
						"", "", "");
				// moveToFirst on an empty cursor leaves isAfterLast true, so when there are no
				// rows nothing is removed.
				if(cursor != null){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String channelName = cursor.getString(0);
						// Names that are not in the list are skipped; remove receives the String
						// as an object, not as an index.
						if(channelList.contains(channelName)){
							//从列表中删除不支持的channel
							channelList.remove(channelName);
						}
						cursor.moveToNext();
					}
					cursor.close();
					cursor = null;
				}
				
				//获取支持的支付方式
				cursor = db.query(
						"thirdpay_support",
						new String[]{"channelname","discount"},
						"issupport='1'", null, 
						"", "", "");
				// Only the alipay and tencentmm discounts are cached and other supported rows are
				// ignored; when several rows match, the last one read wins.
				if(cursor != null){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String channelName = cursor.getString(0);
						if("alipay".equals(channelName)){
							alipayDiscount = cursor.getString(1);
							logger.debug("lumi,从数据库获取alipay_discount：" + alipayDiscount);
						}if("tencentmm".equals(channelName)){
							tencentDiscount = cursor.getString(1);
							logger.debug("lumi, 从数据库获取tencentmm_discount" + tencentDiscount);
						}
						cursor.moveToNext();
					}
				}
				
				
				
			}
		}catch(Exception e){
			// On any failure the method returns the list as filtered up to that point, so a read
			// error can leave every channel in the list.
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null)db.close();
			closeDbHelper();
		}
		
		return channelList;
		
	}

	/**
	 * Returns a config built from the yeepay row, or null when there is no such row or the query
	 * fails; if several yeepay rows exist, the last one read sets both versionCode and the
	 * returned config.
	 */
	public synchronized PayChannelConfig getYeepayInfo() {
		openDbHelper();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		PayChannelConfig yeepayConfig = null;
		try {
			db = dbHelper.getReadableDatabase();
			if(db != null){
				cursor = db.query(
						"thirdpay_support",
						new String[]{"yeepaylist","versioncode"},
						"channelname='yeepay'", null, 
						"", "", "");
				if(cursor != null){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						//先赋值versionCode
						versionCode = cursor.getString(1);
						yeepayConfig = new PayChannelConfig(cursor,true);
						cursor.moveToNext();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null)db.close();
			closeDbHelper();
		}
		
		
		return yeepayConfig;
	}
	
	
	/**
	 * 先清空，然后再保存
	 * @param channelMap
	 * @param yeepayList
	 */
	public synchronized void saveSupportChannels(Map<String,Boolean> channelMap,String yeepayList,String versionCode,String alipayDiscount,String tencentDiscount){
		// The clear opens and closes its own helper, so it completes before the insert transaction
		// begins; a null or empty map therefore leaves the table empty.
		clearSupportTable();
		
		
		openDbHelper();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(channelMap != null && !channelMap.isEmpty() && db != null){
				db.beginTransaction();
				
				//再保存
				if((versionCode == null || versionCode.equals(""))&& ThirdPaySupportDao.versionCode != null){
					versionCode = String.valueOf(Integer.parseInt(ThirdPaySupportDao.versionCode) + 1);
					ThirdPaySupportDao.versionCode = versionCode;
				}
				for(String channelName : channelMap.keySet()){
					// Only the yeepay row carries yeepayList; every other row stores null in that
					// column.
					if("yeepay".equals(channelName)){
						insertSupport(db,versionCode,yeepayList, channelName, channelMap.get(channelName)?"1":"0",alipayDiscount, tencentDiscount);
					}else{
						insertSupport(db,versionCode,null, channelName, channelMap.get(channelName)?"1":"0",alipayDiscount, tencentDiscount);
					}
				}
				db.setTransactionSuccessful();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(db != null){
				// endTransaction runs under the same map condition that began the transaction;
				// without setTransactionSuccessful, as after an exception, it rolls back.
				if(channelMap != null && !channelMap.isEmpty())db.endTransaction();
				db.close();
			}
			closeDbHelper();
		}
		
	}
	
	/**
	 * Inserts one row with the current time in milliseconds as time_stamp and returns the new row
	 * id, or 0 when db is null. Parameter 6 is bound only for alipay and tencentmm, so other rows
	 * get NULL, which SQLite uses for an unbound parameter.
	 */
	private synchronized long insertSupport(SQLiteDatabase db,String versionCode,String yeepayList,String channelName,String paySupport,String alipayDiscount,String tencentDiscount){
		long rowId = 0;
		if(db!=null){
			String stmtString = "insert into thirdpay_support ('versioncode','yeepaylist','channelname','issupport','time_stamp','discount') values (?,?,?,?,?,?);";
			SQLiteStatement statement = db.compileStatement(stmtString);
			SqlBinder.bind(statement, 1, versionCode);
			SqlBinder.bind(statement, 2, yeepayList);
			SqlBinder.bind(statement, 3, channelName);
			SqlBinder.bind(statement, 4, paySupport);
			SqlBinder.bind(statement, 5, String.valueOf(System.currentTimeMillis()));
			
			if("alipay".equals(channelName)){
				SqlBinder.bind(statement, 6, alipayDiscount);
			}if("tencentmm".equals(channelName)){
				SqlBinder.bind(statement, 6, tencentDiscount);
			}
			
			rowId = statement.executeInsert();
			statement.close();
		}
		
		return rowId;
	}
	
	
	/**
	 * Removes the channel rows ahead of a save; errors are printed and not rethrown, so the save
	 * continues after a failed clear.
	 */
	private void clearSupportTable(){
		openDbHelper();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete("thirdpay_support", "", null);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(db != null)db.close();
			closeDbHelper();
		}
		
	}
	
}
