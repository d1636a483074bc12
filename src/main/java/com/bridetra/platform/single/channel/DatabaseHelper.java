/*
 * Creates and opens the SQLite file holding the local orders and the daily pay tallies; callers
 * reach it through the inherited getReadableDatabase or getWritableDatabase, which run onCreate
 * only when the file is new.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local order records (order_info) and the daily SMS pay totals per device
 * (pay_money_udid_day), per SIM (pay_money_sim_day) and the daily pay counts (pay_number_day).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dk_order.db";

    public DatabaseHelper(Context context) {
        // Schema version 1 goes to the helper; onUpgrade is called only when this number is raised
        // above the one stored in the file.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but _id is TEXT, so prices, money and counts come back as strings; only
        // order_info has a key, and the three tally tables can hold several rows for one day.
        db.execSQL("CREATE TABLE IF NOT EXISTS order_info ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'orderid' TEXT,'desc' TEXT,'channel' TEXT,'itemid' TEXT,'itemname' TEXT,'price' TEXT,"
                + "'status' TEXT,'order_time' TEXT,'create_time' TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_money_udid_day ('date' TEXT,'udid' TEXT,'operator' TEXT,"
                + "'channel' TEXT,'pay_money' TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_money_sim_day ('date' TEXT,'phone' TEXT,'operator' TEXT,"
                + "'pay_channel' TEXT,'pay_money' TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_number_day ('date' TEXT,'operator' TEXT,'pay_channel' TEXT,"
                + "'pay_number' TEXT,'billing_item' TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
