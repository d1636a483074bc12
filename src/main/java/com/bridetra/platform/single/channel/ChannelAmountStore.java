/*
 * Stores billing command rows in the SQLite table channel_amount, one set per mobile operator, and
 * copies per-channel daily limits and refresh markers into preferences. Each public method creates
 * a fresh helper with open, gets a database, runs one query or batch of writes, then closes the
 * cursor, the database and the helper in finally, so no connection outlives a call. Reads turn
 * each row into a PayChannelConfig through its cursor constructor and filter it in Java.
 * saveAmounts and updateAmounts first run clearTable, then insert every row through insertRow
 * inside one transaction. Exceptions are printed and swallowed, so callers see null, an empty list
 * or partial data instead of an error.
 */
package com.bridetra.platform.single.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bridetra.platform.single.pojos.PayChannelConfig;
import com.bridetra.platform.single.pojos.SMSAmountsItem;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ChannelUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.SqlBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 计费指令
 */
public class ChannelAmountStore {
	/**
	 * Single shared instance, created lazily under the class lock in getInstance.
	 */
	private static ChannelAmountStore instance;
	ChannelDatabaseHelper dbHelper;
	/**
	 * The seven placeholders line up with bind indexes 1 to 7 in insertRow; head_dest is not among
	 * them, so rows written through insertRow leave it unset.
	 */
	private static final String insertSql="insert into channel_amount ('channel','amount','operator','isvalid','valid_start','valid_end','create_time') values (?,?,?,?,?,?,?);";
	private Context context = null;
	private Logger logger = Logger.getLogger(ChannelAmountStore.class.getName());
	private String tableName="channel_amount";
	private ChannelAmountStore(Context context) {
		this.context = context;
	}
	/**
	 * Builds a new helper on every call; each method pairs it with close in its finally block.
	 */
	public void open(){
		dbHelper = new ChannelDatabaseHelper(context);
	}
	public void close(){
		dbHelper.close();
	}
	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static synchronized ChannelAmountStore getInstance(Context context) { 
		if (instance == null) {
			instance = new ChannelAmountStore(context);
		}
		return instance;
	}
	
	/**
	 * Overwrites ca for every valid row of Constants.OPERATOR, so it returns the last row in
	 * cursor order, or null when there are none or the query fails; rows A then B give B.
	 */
	public synchronized PayChannelConfig findFirstValid(){
			open();
		SQLiteDatabase db = null;
		Cursor c = null;
		PayChannelConfig ca=null;
		try{
			db = dbHelper.getReadableDatabase();
			if(db!=null)
				{
				c = db.query(tableName, new String[]{"channel","amount","isvalid","valid_start","valid_end"}, "isvalid =\'1\' and operator=?", new String[]{""+Constants.OPERATOR}, "", "", "");
				}
			if (c != null) {
				// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
				// runs.
				c.moveToFirst();
				while(!c.isAfterLast()){
					ca = new PayChannelConfig(c);
					c.moveToNext();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
			if (db != null) {
				db.close();
			}
			close();
		}
		return ca;
	}
	/**
	 * Matches channel yeepay regardless of isvalid or operator and, like findFirstValid, returns
	 * the last matching row.
	 */
	public synchronized PayChannelConfig findYeepay(){
		open();
		SQLiteDatabase db = null;
		Cursor c = null;
		PayChannelConfig ca=null;
		try{
			db = dbHelper.getReadableDatabase();
			if(db!=null)
				{
				c = db.query(tableName, new String[]{"operator","channel","amount","isvalid","valid_start","valid_end"}, "channel='yeepay'", null, "", "", "");
				}
			if (c != null) {
				c.moveToFirst();
				while(!c.isAfterLast()){
					ca = new PayChannelConfig(c);
					c.moveToNext();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
			if (db != null) {
				db.close();
			}
			close();
		}
		return ca;
	}
	
	/**
	 * Old rows are deleted only when PHONE_MNC is cm, cu or ct, and only for that operator;
	 * otherwise new rows are appended. Inserts use ContentValues, so head_dest is stored but
	 * valid_start, valid_end and create_time are not. No transaction wraps the loop, so rows
	 * inserted before an exception stay.
	 */
	public void replaceAmounts(List<PayChannelConfig> amounts,int generation){
		open();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		PreferenceUtil preference = PreferenceUtil.getInstance(context);
		String appkey = ChannelUtil.getAppKey(context);
		try{
			if("cm".equals(DKSingleSDKSettings.PHONE_MNC)||"cu".equals(DKSingleSDKSettings.PHONE_MNC)||"ct".equals(DKSingleSDKSettings.PHONE_MNC)){
				logger.debug("delete the old JFDM");
				db.delete(tableName, "operator=?", new String[]{DKSingleSDKSettings.PHONE_MNC});
			}
			logger.debug("添加新的计费指令,"+amounts.size());
			for(PayChannelConfig ca:amounts){
				String key = AppInfoUtil.buildKey(appkey, ca.channelName);
				// Integer.valueOf throws on a non-numeric dayMax; the catch below then ends the
				// loop, skipping the remaining rows.
				if(ca.dayMax!=null&&!"".equals(ca.dayMax)){
					preference.put(key, Integer.valueOf(ca.dayMax));
				}
				ContentValues values = new ContentValues();
				values.put("amount", ca.amounts);
				values.put("channel", ca.channelName);
				values.put("head_dest", ca.headDest);
				values.put("isvalid", ca.valid);
				values.put("operator", ca.operator);
				db.insert(tableName, null, values);
				// Written once per row, so an empty list updates neither the refresh time nor the
				// version.
				preference.put("refresh_paychannel_amount",AppInfoUtil.getCurrentTime());
				preference.putInt("paychannel_configuration_version", generation);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			db.close();
		}
	}
	public synchronized void saveAmounts(ArrayList<PayChannelConfig> amounts,int generation){
		clearTable();
		open();
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			// With a null list no transaction starts, which is why endTransaction below is guarded
			// by the same null check.
			if(amounts!=null&&db!=null){
				PreferenceUtil preference = PreferenceUtil.getInstance(context);
				String appkey = ChannelUtil.getAppKey(context);
				db.beginTransaction();
				for(PayChannelConfig ca:amounts){
					String key = AppInfoUtil.buildKey(appkey, ca.channelName);
					if(ca.dayMax!=null&&!"".equals(ca.dayMax)){
						preference.put(key, Integer.valueOf(ca.dayMax));
					}
					insertRow(db, ca);
				}
				// The refresh time and version are written only after every row was inserted
				// without an exception.
				db.setTransactionSuccessful();
				preference.put("refresh_paychannel_amount",AppInfoUtil.getCurrentTime());
				preference.putInt("paychannel_configuration_version", generation);
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				// Without setTransactionSuccessful, endTransaction rolls back every inserted row;
				// the deletion done by clearTable ran on its own connection and is not undone.
				if(amounts!=null)
				db.endTransaction();
				db.close();
			}
			close();
		}
	}
	
	/**
	 * Reads valid rows for the current operator and returns the first cm row whose channel is hfb;
	 * without one it returns the last row read, or null if there are none.
	 */
	public synchronized PayChannelConfig findHfbItem(){
		open();
		SQLiteDatabase db = null;
		Cursor c = null;
		PayChannelConfig ca=null;
		try{
			db = dbHelper.getReadableDatabase();
			if(db!=null)
				{
				c = db.query(tableName, new String[]{"operator","channel","amount","isvalid","valid_start","valid_end"}, "isvalid =\'1\' and operator=\'" + DKSingleSDKSettings.PHONE_MNC + "\'", null, "", "", "");
				}
			if (c != null) {
				c.moveToFirst();
				// stops at the first China Mobile "hfb" row, otherwise ends on the last row
				while(!c.isAfterLast()){
					ca = new PayChannelConfig(c);
					if(ca.operator.equals("cm")&&ca.channelName.equals("hfb")){
						break;
					}
					c.moveToNext();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
			if (db != null) {
				db.close();
			}
			close();
		}
		return ca;
	}
	/**
	 * Collects valid rows for the current operator whose amountMap has an entry for channel with
	 * both a non-empty dest and a non-empty code.
	 */
	public synchronized List<PayChannelConfig> getSmsAmounts(String channel){
		open();
		List<PayChannelConfig> cas=new ArrayList<PayChannelConfig>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = dbHelper.getReadableDatabase();
			if(db!=null)
				{
				c = db.query(tableName, new String[]{"operator","channel","amount","isvalid","valid_start","valid_end","head_dest"}, "isvalid =\'1\' and operator=\'"+DKSingleSDKSettings.PHONE_MNC+"\'", null, "", "", "");
				}
			if (c != null) {
				c.moveToFirst();
				while(!c.isAfterLast()){
					PayChannelConfig ca = new PayChannelConfig(c);
					logger.debug("camapsize="+ca.amountMap.size());
					if(ca.amountMap.get(channel)!=null){
						SMSAmountsItem item=ca.amountMap.get(channel);
						if(!TextUtils.isEmpty(item.getDest())){
							if(!TextUtils.isEmpty(item.getCode()))
						cas.add(ca);
						}
					}
					c.moveToNext();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
			if (db != null) {
				db.close();
			}
			close();
		}
		return cas;
	}
	/**
	 * Lists each operator once, newest row first by _id, among valid cm, cu and ct rows whose
	 * amountMap contains channel; rows (3, cu), (2, cm), (1, cu) give [cu, cm, other].
	 */
	public synchronized ArrayList<String> getChannels(String channel){
		ArrayList<String> operaters=new ArrayList<String>();
		open();
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = dbHelper.getReadableDatabase();
			if(db!=null)
				{
				c = db.query(tableName, new String[]{"operator","channel","amount","isvalid","valid_start","valid_end"}, "isvalid =\'1\' and operator in ('cm' ,'cu','ct')", null, "", "", "_id desc");	
				}
			if (c != null) {
				c.moveToFirst();
				while(!c.isAfterLast()){
					PayChannelConfig ca = new PayChannelConfig(c);
					if(ca.amountMap.containsKey(channel)&&!operaters.contains(ca.operator)){
							operaters.add(ca.operator);
					}
					c.moveToNext();
				}
				// other is appended after the loop whenever the query returned a cursor, even when
				// no row matched.
				operaters.add("other");
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
			if (db != null) {
				db.close();
			}
			close();
		}
		return operaters;
	}
	/**
	 * Like saveAmounts, but stores dayMax as a string under appkey_channelName and does not write
	 * the configuration version.
	 */
	public synchronized void updateAmounts(ArrayList<PayChannelConfig> amounts){
		clearTable();
		open();
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			if(amounts!=null&&db!=null){
				PreferenceUtil preference = PreferenceUtil.getInstance(context);
				String appkey = ChannelUtil.getAppKey(context);
				db.beginTransaction();
				for(PayChannelConfig ca:amounts){
					StringBuffer sb = new StringBuffer();
						sb.append(appkey);
						sb.append("_");
						sb.append(ca.channelName);
					
					if(ca.dayMax!=null&&!"".equals(ca.dayMax)){
						preference.put(sb.toString(),ca.dayMax);
					}else{
						// A missing or empty dayMax is stored as 50.
						preference.put(sb.toString(), String.valueOf(50));
					}
						StringBuffer sb2 = new StringBuffer();
						sb2.append(appkey);
						sb2.append("_");
						sb2.append("prefix");
						insertRow(db, ca);
				}
				db.setTransactionSuccessful();
				preference.put("refresh_paychannel_amount",AppInfoUtil.getCurrentTime());
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				if(amounts!=null)
				db.endTransaction();
				db.close();
			}

			close();
		}
	}
	/**
	 * Inserts one row in its own transaction, so an exception rolls that row back.
	 */
	public  synchronized int insertAmount(PayChannelConfig ca){
		open();
		SQLiteDatabase db = null;
		int count=0;
		try {
			db = dbHelper.getWritableDatabase();
			if(db!=null){
				db.beginTransaction();
				insertRow(db,ca);
				db.setTransactionSuccessful();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null){
				db.endTransaction();
				// Closes only a database that is still open after the transaction ends.
				if(db.isOpen()){
			           db.close();	
				}

			}
			close();
		}
		return count;
	}
	/**
	 * The caller owns db and any transaction around it; the statement is compiled and closed on
	 * each call. Returns the row id from executeInsert, or 0 when db is null; create_time is the
	 * current time in milliseconds as text.
	 */
	public synchronized long insertRow(SQLiteDatabase db,PayChannelConfig ca) {
		long i=0;
		if(db!=null){
			SQLiteStatement statement = db.compileStatement(insertSql);
			SqlBinder.bind(statement, 1, ca.channelName);
			SqlBinder.bind(statement, 2, ca.amounts);
			SqlBinder.bind(statement, 3, ca.operator);
			SqlBinder.bind(statement, 4, ca.valid);
			SqlBinder.bind(statement, 5, ca.validStart);
			SqlBinder.bind(statement, 6, ca.validEnd);
			SqlBinder.bind(statement, 7, ""+System.currentTimeMillis());
			i=statement.executeInsert();
			statement.close();
		}

		return i;
	}						


	/**
	 * For a cm, cu or ct operator it deletes that operator's rows and the cmt rows; for any other
	 * value it deletes with no operator filter. It opens and closes its own connection, so its
	 * deletes commit before the caller's transaction begins.
	 */
	private void clearTable() {
		open();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null){
				if("cm".equals(DKSingleSDKSettings.PHONE_MNC)||"cu".equals(DKSingleSDKSettings.PHONE_MNC)||"ct".equals(DKSingleSDKSettings.PHONE_MNC)){
					db.delete(this.tableName, "operator=?", new String[]{DKSingleSDKSettings.PHONE_MNC});
					db.delete(this.tableName, "operator=?", new String[]{"cmt"});
				}else{
				 db.delete(tableName, "", null);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}  finally {
			if (db != null)
				db.close();
			close();
		}
	}
}
